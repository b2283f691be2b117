/*
 * Stand-in for the GPUImage renderer (stubs/): it takes the camera and starts its preview; no
 * frames are drawn.
 */
package jp.co.cyberagent.android.gpuimage;

import android.hardware.Camera;

public class GPUImage {
    private Camera camera;

    /**
     * Ignores rotation and flips, which GPUImage applies to its output.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        this.camera = camera;
        camera.startPreview();
    }

    public Camera getCamera() {
        return camera;
    }
}
