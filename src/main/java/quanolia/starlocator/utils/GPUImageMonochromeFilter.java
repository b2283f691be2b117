/*
 * A GPUImage fragment filter. The shader turns each pixel into its weighted luminance times
 * filterColor, keeps the source alpha, and mixes the result with the source pixel by intensity.
 * The constructor stores both values. onInit looks up the uniform locations once the program
 * exists, and onInitialized sends the values, so they take effect only after initialization.
 */
package quanolia.starlocator.utils;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Turns each pixel to its luminance tinted by a colour, mixed with the original by intensity.
 */
public class GPUImageMonochromeFilter extends GPUImageFilter {
    /**
     * The three weights add up to 1: with intensity 1 and filterColor (1, 0, 0, 1), a pixel (0.5,
     * 0.5, 0.5) has luminance 0.5 and becomes (0.5, 0, 0).
     */
    public static final String MONOCHROME_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float intensity;\n"
            + "uniform lowp vec4 filterColor;\n"
            + "void main() {\n"
            + "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float luminance = dot(source.rgb, vec3(0.2126, 0.7152, 0.0722));\n"
            + "    lowp vec4 tinted = vec4(luminance * filterColor.rgb, source.a);\n"
            + "    gl_FragColor = mix(source, tinted, intensity);\n"
            + "}";

    /**
     * 0 keeps the original picture, 1 shows only the tinted luminance.
     */
    private float intensity;
    /**
     * Red, green, blue and alpha, each 0..1.
     */
    private float[] color;
    private int intensityLocation;
    private int filterColorLocation;

    public GPUImageMonochromeFilter(float intensity, float[] color) {
        super(NO_FILTER_VERTEX_SHADER, MONOCHROME_FRAGMENT_SHADER);
        this.intensity = intensity;
        this.color = color;
    }

    @Override public void onInit() {
        super.onInit();
        intensityLocation = getUniformLocation("intensity");
        filterColorLocation = getUniformLocation("filterColor");
    }

    @Override public void onInitialized() {
        super.onInitialized();
        setFloat(intensityLocation, intensity);
        setFloatVec4(filterColorLocation, color);
    }
}
