/*
 * Stand-in for the GPUImage renderer's transform filter (stubs/): keeps the 4x4 matrix it is
 * given, starting at the identity.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.Matrix;

public class GPUImageTransformFilter extends GPUImageFilter {
    private float[] transform3D = new float[16];

    public GPUImageTransformFilter() {
        Matrix.setIdentityM(transform3D, 0);
    }

    public void setTransform3D(float[] transform3D) {
        // Stub keeps a copy and sets no shader uniform.
        this.transform3D = transform3D.clone();
    }

    public float[] getTransform3D() {
        return transform3D;
    }
}
