/*
 * Prepares Robolectric as a phone: two cameras registered with ShadowCamera and given parameters,
 * the flash feature, an accelerometer and, optionally, the camera, storage and audio permissions.
 * Tests call setUp before building any activity, so the cameras and their parameters exist before
 * app code opens them.
 */
package quanolia.starlocator;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: a device with a back camera that has a flash and zoom
 * ratios, a front camera and an accelerometer.
 */
public final class StandInDevice {
    private StandInDevice() {
    }

    /**
     * Sets up the device; the permissions are allowed as a user would when allowPermissions.
     */
    public static void setUp(boolean allowPermissions) {
        Application app = RuntimeEnvironment.getApplication();
        // Camera 0 faces back, is mounted at 90 degrees, and has five zoom ratios and four flash
        // modes; camera 1 faces front at 270 degrees with two ratios and only "off".
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90, "100,150,200,300,400", "auto,on,off,torch");
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270, "100,200", "off");
        // Code that asks the package manager for the flash feature gets true.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // With false, no permission is held, as on a fresh install.
        if (allowPermissions) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        }
    }

    private static void addCamera(int id, int facing, int orientation, String zoomRatios, String flashModes) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        // The shadow keeps each camera's parameters from its first opening on.
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("zoom-ratios", zoomRatios);
        // max-zoom is the last index into zoom-ratios: the five ratios of camera 0 give 4, and the
        // two of camera 1 give 1.
        parameters.set("max-zoom", zoomRatios.split(",").length - 1);
        // Zoom index 0 selects the first ratio, "100".
        parameters.set("zoom", 0);
        parameters.set("flash-mode-values", flashModes);
        parameters.set("flash-mode", "off");
        parameters.set("whitebalance-values", "auto,daylight,cloudy-daylight");
        parameters.set("whitebalance", "auto");
        // The parameters are saved into the shadow and the camera is released, leaving it free for
        // the code under test to open.
        camera.setParameters(parameters);
        camera.release();
    }
}
