/*
 * Stand-in for the GPUImage renderer's exposure filter (stubs/): keeps the exposure it is given.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {
    private float exposure;

    public GPUImageExposureFilter(float exposure) {
        this.exposure = exposure;
    }

    /**
     * Only stores the value; GPUImage also passes it to the shader's uniform.
     */
    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public float getExposure() {
        return exposure;
    }
}
