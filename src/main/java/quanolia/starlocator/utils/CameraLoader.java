/*
 * Wraps the legacy android.hardware.Camera API for one selected camera id and hands the open
 * camera to a GPUImageView for its preview. setGpuImageView must be called before openCamera,
 * because openCamera passes the camera to that view. The camera handle, the current id and the
 * per-camera white balance map are shared state. switchCamera releases the camera, advances the id
 * and reopens. saveState and restoreState persist the id and the white balance for ids 0 and 1
 * through UserDefaults. The focus and capability helpers act on whichever camera is open at the
 * time.
 */
package quanolia.starlocator.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CameraLoader {

    /**
     * White balance value stored per camera id, filled here only by restoreState for ids 0 and 1;
     * an empty string means no white balance is applied on open.
     */
    private final HashMap<Integer, String> currentWhiteBalances = new HashMap<>();

    private int currentCameraId;
    private Camera camera;
    private Activity activity;
    private GPUImageView gpuImageView;

    /**
     * Read once at construction and used by switchCamera as the modulus when cycling ids.
     */
    public final int NumberOfCameras;

    public CameraLoader(Activity activity) {
        this.activity = activity;
        NumberOfCameras = Camera.getNumberOfCameras();
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Each step has its own try, so a failure clearing the preview callback still lets release
     * run. Setting the field to null afterwards makes the capability checks report false and makes
     * a repeat call do nothing.
     */
    public void releaseCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera = null;
        }
    }

    // switch to the next available camera
    public void switchCamera() {
        // With zero or one camera nothing happens, and the current camera stays open.
        if (NumberOfCameras > 1) {
            releaseCamera();
            // Cycles through ids; with 2 cameras, id 1 becomes (1 + 1) % 2 = 0.
            currentCameraId = (currentCameraId + 1) % NumberOfCameras;
            openCamera();
        }
    }

    // open camera
    public void openCamera() {
        // On failure a toast is shown and the method returns before any parameters are set or the
        // view is bound; the assignment never happens, so the field keeps its previous value.
        try {
            camera = Camera.open(currentCameraId);
        } catch (Exception e) {
            Toast.makeText(activity, "Unable to open the camera", Toast.LENGTH_LONG).show();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Continuous picture focus is set only when the device reports a focus mode list that
        // contains it.
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // The saved value is applied only when the device lists supported white balance modes and
        // a non-empty value is stored for this id.
        if (supportWhiteBalance() && currentWhiteBalances.get(currentCameraId) != null &&
                !currentWhiteBalances.get(currentCameraId).isEmpty()) {
            parameters.setWhiteBalance(currentWhiteBalances.get(currentCameraId));
        }
        // Focus and white balance changes are pushed to the device in a single setParameters call.
        camera.setParameters(parameters);

        int orientation = getCameraDisplayOrientation(activity, currentCameraId);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(currentCameraId, info);
        // A front-facing camera is flagged for horizontal flip so its preview is mirrored.
        boolean flipHorizontal = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        gpuImageView.getGPUImage().setUpCamera(camera, orientation, flipHorizontal, false);
    }

    /**
     * Combines the screen rotation with the sensor mounting angle. Example: a back camera mounted
     * at 90 with the display at ROTATION_90 gives (90 - 90 + 360) % 360 = 0. A front camera at 270
     * with the same rotation gives (270 + 90) % 360 = 0. A rotation outside the four cases leaves
     * degrees at 0.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int degrees = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
        } else {  // back-facing
            // Adding 360 keeps the result non-negative; for example, 90 - 270 = -180 becomes 180.
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }

    /**
     * Switches to continuous video focus when it is supported and clears any focus areas. Any
     * exception, such as one thrown when no camera is open, is printed and ignored.
     */
    public void changeToVideo() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            // Focus areas are reset only on devices that support at least one area; null leaves
            // the choice to the camera driver.
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(null);
            }
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of changeToVideo, but it selects continuous picture focus.
     */
    public void changeToPhoto() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(null);
            }
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // check is device support white balance
    public boolean supportWhiteBalance() {
        // Returns true only when a camera is open and it reports a non-empty list of white balance
        // modes; an exception while reading parameters yields false.
        boolean isWhiteBalance = false;
        if (camera != null) {
            try {
                Camera.Parameters param = camera.getParameters();
                List<String> whiteBalance = param.getSupportedWhiteBalance();
                if (whiteBalance != null && whiteBalance.size() > 0) {
                    isWhiteBalance = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isWhiteBalance;
    }

    // check is device support exposure compensation
    public boolean supportExposure() {
        // Exposure counts as supported only when both the minimum and maximum compensation are
        // nonzero.
        boolean isSupportExposure = false;
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.getMinExposureCompensation() != 0
                        && parameters.getMaxExposureCompensation() != 0) {
                    isSupportExposure = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return isSupportExposure;
    }

    /**
     * Only ids 0 and 1 are saved. When a map entry is missing its value is null, and
     * UserDefaults.putString then leaves the previously stored string untouched.
     */
    public void saveState(Context context) {
        UserDefaults.putString(context, "currentWhiteBalanceCam0", currentWhiteBalances.get(0));
        UserDefaults.putString(context, "currentWhiteBalanceCam1", currentWhiteBalances.get(1));
        UserDefaults.putInt(context, "currentCameraId", currentCameraId);
    }

    /**
     * Missing keys restore as empty strings, meaning no white balance, and as camera id 0. The
     * restored id takes effect at the next openCamera.
     */
    public void restoreState(Context context) {
        currentWhiteBalances.put(0, UserDefaults.getString(context, "currentWhiteBalanceCam0", ""));
        currentWhiteBalances.put(1, UserDefaults.getString(context, "currentWhiteBalanceCam1", ""));
        currentCameraId = UserDefaults.getInt(context, "currentCameraId", 0);
    }
}
