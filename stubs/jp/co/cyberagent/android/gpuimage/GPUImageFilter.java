/*
 * Stand-in for the GPUImage renderer's filter (stubs/): no OpenGL runs here. It keeps the values
 * handed to its uniforms, so a test can read what a filter was given.
 */
package jp.co.cyberagent.android.gpuimage;

import java.util.HashMap;
import java.util.Map;

public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    private final Map<String, Integer> uniformLocations = new HashMap<String, Integer>();
    private final Map<Integer, Object> uniformValues = new HashMap<Integer, Object>();
    private boolean initialized;

    public GPUImageFilter() {
    }

    /**
     * The real renderer compiles the shaders into the filter's program; no shader runs here.
     */
    public GPUImageFilter(String vertexShader, String fragmentShader) {
    }

    /**
     * Called by the view when the filter is set, as the renderer does on its GL thread.
     */
    public final void init() {
        onInit();
        initialized = true;
        onInitialized();
    }

    public void onInit() {
    }

    public void onInitialized() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Stands for glGetUniformLocation on the filter's program: one location per uniform name.
     */
    protected int getUniformLocation(String name) {
        Integer location = uniformLocations.get(name);
        if (location == null) {
            // Every name gets a new location, counting up from 0, where GL gives -1 for a name the
            // program lacks.
            location = uniformLocations.size();
            uniformLocations.put(name, location);
        }
        return location;
    }

    protected void setFloat(int location, float value) {
        // Stored at once, where GPUImage queues the GL call until the next draw.
        uniformValues.put(location, value);
    }

    protected void setFloatVec4(int location, float[] value) {
        uniformValues.put(location, value.clone());
    }

    /**
     * For tests: the value last handed to the named uniform, or null.
     */
    public Object getUniform(String name) {
        Integer location = uniformLocations.get(name);
        return location == null ? null : uniformValues.get(location);
    }
}
