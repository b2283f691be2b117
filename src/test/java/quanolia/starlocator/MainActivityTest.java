/*
 * Robolectric tests that launch MainActivity and check its features through its views, the
 * GPUImage preview and the shadow camera, sensors and content resolver. The main looper is run by
 * hand after each action, and waitFor polls it while work on other threads finishes. Several tests
 * end a session and launch again, or reach private fields by reflection, to check what is saved
 * between launches and how values are mapped. Many asserts give worked numbers for the screen's
 * mappings of zoom, exposure, orientation and recording time.
 */
package quanolia.starlocator;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FilenameFilter;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import quanolia.starlocator.utils.FileManager;
import quanolia.starlocator.utils.GPUImageMonochromeFilter;
import quanolia.starlocator.widgets.VerticalSeekBar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screen's features, run from its launch on the stand-in device.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before public void setUp() {
        StandInDevice.setUp(true);
    }

    @After public void tearDown() {
        // The null check covers a test that fails before launch; otherwise pause, stop and destroy
        // end the session in lifecycle order.
        if (controller != null) controller.pause().stop().destroy();
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // idle runs what launch posted to the main looper before any assert.
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // Compares drawables by the resource they were created from, which the shadow records.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private GPUImageView preview() {
        // The preview is the first child of layRoot, so it is drawn beneath the controls.
        return (GPUImageView) ((ViewGroup) activity.findViewById(R.id.layRoot)).getChildAt(0);
    }

    private List<GPUImageFilter> filters() {
        // The preview's filter is a group whose list shows the chain in order.
        return ((GPUImageFilterGroup) preview().getFilter()).getFilters();
    }

    private Camera camera() {
        return preview().getGPUImage().getCamera();
    }

    private void drag(View view, float fromX, float toX) {
        // Only x changes between down and move; y stays at 10 px.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, 10, 0));
        idle();
    }

    /**
     * Runs the main looper until the condition holds, for work done on other threads.
     */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 10 ms, about five seconds; the final assert reports a condition
        // that never came true.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }

    private File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.folder_name));
    }

    @Test public void opensCameraUnderTheControlsWithTheStandardChain() {
        launch();
        assertTrue(preview() instanceof GPUImageView);
        assertTrue(shadowOf(camera()).isPreviewing());
        // Camera 0 opens first and previews, with transform, exposure and movie writer in that
        // order.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        List<GPUImageFilter> filters = filters();
        assertEquals(3, filters.size());
        assertTrue(filters.get(0) instanceof GPUImageTransformFilter);
        assertTrue(filters.get(1) instanceof GPUImageExposureFilter);
        assertTrue(filters.get(2) instanceof GPUImageMovieWriter);
        // The zoom text pads the number to six characters, so 1 shows as " 1.000".
        assertEquals(" 1.000 X ZOOM", text(R.id.txtZoom));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSwitchCamera).getVisibility());
    }

    /**
     * Ratios 1, 1.5, 2, 3, 4: the camera takes the step whose interval holds the zoom, and the image
     * is scaled only beyond the last step.
     */
    @Test public void zoomFollowsTheRollerSplitBetweenCameraStepsAndScale() {
        launch();
        View roller = activity.findViewById(R.id.roll);
        // Each 100 px of drag adds 1 to the zoom: 200 px takes it from 1 to 3, with the camera on
        // step 2 and the image unscaled.
        drag(roller, 100, 300);
        assertEquals(" 3.000 X ZOOM", text(R.id.txtZoom));
        assertEquals(2, camera().getParameters().getZoom());
        assertEquals(1f, ((GPUImageTransformFilter) filters().get(0)).getTransform3D()[0], 0.0001f);

        // 1000 px more gives 13: the camera sits on its last step, ratio 4, and the image is
        // scaled by 13 / 4 = 3.25 to make up the rest.
        drag(roller, 0, 1000);
        assertEquals(4, camera().getParameters().getZoom());
        assertEquals(13 / 4f, ((GPUImageTransformFilter) filters().get(0)).getTransform3D()[0], 0.0001f);

        // 9000 px would pass 100, yet the zoom stops at 45, scaled by 45 / 4 = 11.25 beyond the
        // camera's 4.
        drag(roller, 0, 9000);
        assertEquals("45.000 X ZOOM", text(R.id.txtZoom));
        assertEquals(45 / 4f, ((GPUImageTransformFilter) filters().get(0)).getTransform3D()[0], 0.0001f);

        // Dragging back the same distance stops at 1, with the camera back on step 0.
        drag(roller, 9000, 0);
        assertEquals(" 1.000 X ZOOM", text(R.id.txtZoom));
        assertEquals(0, camera().getParameters().getZoom());
    }

    /**
     * Progress 0..100 maps onto -2..5; a saved exposure maps back onto the progress, truncated.
     */
    @Test public void exposureFollowsTheSeekBarBothWays() {
        launch();
        VerticalSeekBar seekBar = activity.findViewById(R.id.exposureSeekBar);
        // The saved exposure 0 gives (0 + 2) / 7 × 100 = 28.57, truncated to 28, while the filter
        // keeps 0 rather than the -0.04 that progress 28 would give.
        assertEquals(28, seekBar.getProgress());
        GPUImageExposureFilter exposure = (GPUImageExposureFilter) filters().get(1);
        assertEquals(0f, exposure.getExposure(), 0.0001f);

        // A touch at the top sets 100, exposure -2 + 7 = 5; at half height 50 gives -2 + 3.5 =
        // 1.5; at the bottom 0 gives -2.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
        assertEquals(100, seekBar.getProgress());
        assertEquals(5f, exposure.getExposure(), 0.0001f);
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, seekBar.getHeight() / 2f, 0));
        assertEquals(50, seekBar.getProgress());
        assertEquals(1.5f, exposure.getExposure(), 0.0001f);
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, seekBar.getHeight(), 0));
        assertEquals(-2f, exposure.getExposure(), 0.0001f);

        // After pause and resume the saved -2 comes back as progress (-2 + 2) / 7 × 100 = 0.
        controller.pause().resume();
        idle();
        assertEquals(0, seekBar.getProgress());
        assertEquals(-2f, ((GPUImageExposureFilter) filters().get(1)).getExposure(), 0.0001f);
    }

    @Test public void effectCyclesLightsAndMonochromeFilterButNotWhileRecording() {
        launch();
        assertEquals(R.drawable.standard_light_on, image(R.id.standardLight));
        assertEquals(R.drawable.red_light_off, image(R.id.redLight));

        // Each click moves standard, red, green, yellow and back to standard; a colour puts the
        // monochrome filter third in the chain with intensity 1.
        click(R.id.btnEffect);
        assertEquals(R.drawable.standard_light_off, image(R.id.standardLight));
        assertEquals(R.drawable.red_light_on, image(R.id.redLight));
        GPUImageFilter monochrome = filters().get(2);
        assertTrue(monochrome instanceof GPUImageMonochromeFilter);
        assertTrue(monochrome.isInitialized());
        assertEquals(1f, (Float) monochrome.getUniform("intensity"), 0);
        assertArrayEquals(new float[]{1, 0, 0, 1}, (float[]) monochrome.getUniform("filterColor"), 0);

        click(R.id.btnEffect);
        assertEquals(R.drawable.green_light_on, image(R.id.greenLight));
        click(R.id.btnEffect);
        assertEquals(R.drawable.yellow_light_on, image(R.id.yellowLight));
        // Yellow's green channel is 210 of 255.
        assertArrayEquals(new float[]{1, 210f / 255f, 0, 1}, (float[]) filters().get(2).getUniform("filterColor"), 0);

        // While recording, the effect button changes nothing; the second record click stops the
        // recording.
        click(R.id.btnRecord);
        click(R.id.btnEffect);
        assertEquals(R.drawable.yellow_light_on, image(R.id.yellowLight));
        click(R.id.btnRecord);

        // Back on standard, the monochrome filter is gone and the chain has three filters again.
        click(R.id.btnEffect);
        assertEquals(R.drawable.standard_light_on, image(R.id.standardLight));
        assertEquals(3, filters().size());
    }

    @Test public void photoIsSavedListedAndInsertedIntoTheGallery() throws Exception {
        launch();
        final int before = FileManager.getInstance().getFilesCount();
        click(R.id.btnCapture);
        // Capture first asks the camera to focus, and the test then reports success through the
        // focus callback.
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        // The count is polled until it grows by one, as the photo is saved away from the looper.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return FileManager.getInstance().getFilesCount() == before + 1;
            }
        });

        // The new photo is appended, at index before.
        File photo = new File(FileManager.getInstance().getPath(before));
        assertEquals(folder(), photo.getParentFile());
        assertTrue(photo.getName().endsWith(".jpg"));
        assertTrue(photo.length() > 0);
        assertEquals("file:///" + photo.getAbsolutePath(), FileManager.getInstance().getLastPhotoUri());
        // The first insert recorded by the shadow resolver carries the path in its _data column.
        assertEquals(photo.getAbsolutePath(), shadowOf(activity.getContentResolver())
                .getInsertStatements().get(0).getContentValues().getAsString("_data"));
    }

    /**
     * Refused storage, the info panel explains and its button opens the app's settings; back
     * closes the panel before it leaves. Recording without audio asks for both permissions.
     */
    @Test public void refusedPermissionsShowTheInfoPanelAndBackClosesItFirst() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        launch();
        // Record asks for its permissions under code 200, and capture asks under code 100.
        click(R.id.btnRecord);
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        click(R.id.btnCapture);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The result is fed straight in, as no system dialog runs; a refusal shows the info panel
        // with the capture text.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layInfo).getVisibility());
        assertEquals(activity.getString(R.string.capture_permission), text(R.id.txtInfo));

        // The first back only closes the panel, and the screen stays.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.layInfo).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        ((ViewGroup) activity.findViewById(R.id.layInfo)).getChildAt(1).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:quanolia.starlocator", settings.getDataString());
        assertEquals(View.GONE, activity.findViewById(R.id.layInfo).getVisibility());

        // With the panel closed, back finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test public void videoIsRecordedWithTimerAndListedOnStop() throws Exception {
        launch();
        // Starting a recording creates the .mp4 at once and disables the gallery thumbnail and the
        // camera switch.
        click(R.id.btnRecord);
        File[] videos = folder().listFiles(new FilenameFilter() {
            @Override public boolean accept(File dir, String name) {
                return name.endsWith(".mp4");
            }
        });
        assertEquals(1, videos.length);
        assertFalse(activity.findViewById(R.id.imgGallery).isEnabled());
        assertFalse(activity.findViewById(R.id.btnSwitchCamera).isEnabled());
        // The timer text is polled until it reads one second.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return "00:00:01".equals(text(R.id.txtDuration));
            }
        });
        // With duration set to 3724 s, the next tick shows 3725 s, that is 1 h, 2 min and 5 s.
        ReflectionHelpers.setField(activity, "duration", 3724);
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return "01:02:05".equals(text(R.id.txtDuration));
            }
        });

        // Stopping lists the recorded file last, resets the timer and enables the thumbnail again.
        click(R.id.btnRecord);
        assertEquals(videos[0].getAbsolutePath(), FileManager.getInstance().getPath(FileManager.getInstance().getFilesCount() - 1));
        assertEquals("00:00:00", text(R.id.txtDuration));
        assertTrue(activity.findViewById(R.id.imgGallery).isEnabled());
    }

    @Test public void pausingWhileRecordingStopsTheWholeRecording() {
        launch();
        click(R.id.btnRecord);
        // Pausing ends the recording as a stop would: the video is listed and the controls and
        // timer are reset.
        controller.pause().resume();
        idle();
        assertTrue(FileManager.getInstance().getPath(FileManager.getInstance().getFilesCount() - 1).endsWith(".mp4"));
        assertTrue(activity.findViewById(R.id.imgGallery).isEnabled());
        assertTrue(activity.findViewById(R.id.btnSwitchCamera).isEnabled());
        assertEquals("00:00:00", text(R.id.txtDuration));
    }

    @Test public void torchTurnsOnAndOff() {
        launch();
        // The first click sets torch mode and the lit icon, and the second turns the flash off.
        click(R.id.flashImageView);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_on, image(R.id.flashImageView));
        click(R.id.flashImageView);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash, image(R.id.flashImageView));
    }

    @Test public void torchWithoutFlashSaysSo() {
        // Without the flash feature, the click only shows a toast and the icon stays unlit.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        launch();
        click(R.id.flashImageView);
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_flash, image(R.id.flashImageView));
    }

    @Test public void switchCameraOpensTheOtherCameraAfterTheFlip() {
        launch();
        click(R.id.btnSwitchCamera);
        // One second lets the switch finish before camera 1 is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test public void switchCameraIsHiddenWithOneCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Only a back camera is registered, so the switch button is made invisible while keeping
        // its space.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        launch();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnSwitchCamera).getVisibility());
    }

    @Test public void movingThePhoneRunsAFocusPass() throws Exception {
        launch();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The first reading starts no focus pass; the second, 2 m/s² different on x, starts one.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.processingLayout).getVisibility());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{2, 0, 9.8f}).build());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.processingLayout).getVisibility());

        // The focus request comes from another thread, so it is polled.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return shadowOf(camera()).hasRequestedAutoFocus();
            }
        });
        // A failed focus hides the processing layout and shows the failed indicator.
        shadowOf(camera()).invokeAutoFocusCallback(false, camera());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.processingLayout).getVisibility());
        assertEquals(R.drawable.focus_failed, image(R.id.imgFocus));
    }

    @Test public void tapFocusSetsAnAutoFocusAreaAndShowsTheIndicator() {
        launch();
        click(R.id.focusButton);
        assertFalse(((ToggleButton) activity.findViewById(R.id.focusButton)).isChecked());
        // With the toggle unchecked, a tap at the preview's centre sets auto focus mode with one
        // focus area.
        preview().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                preview().getWidth() / 2f, preview().getHeight() / 2f, 0));
        idle();
        Camera.Parameters parameters = camera().getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
        assertEquals(1, parameters.getFocusAreas().size());
        // Camera focus areas span -1000..1000 on each axis, so the preview's centre lands near 0.
        assertTrue(Math.abs(parameters.getFocusAreas().get(0).rect.centerX()) <= 10);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgFocus).getVisibility());
        assertEquals(R.drawable.focus, image(R.id.imgFocus));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.processingLayout).getVisibility());
    }

    @Test public void compassButtonShowsAndHidesTheOverlay() {
        launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.compassLayout).getVisibility());
        click(R.id.compassButton);
        assertEquals(View.GONE, activity.findViewById(R.id.compassLayout).getVisibility());
        click(R.id.compassButton);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.compassLayout).getVisibility());
    }

    @Test public void settingsComeBackAfterLeaving() {
        launch();
        // Zoom 6 from 500 px, the red effect, the hidden compass, the unchecked focus toggle and
        // camera 1 are all set before the session ends.
        drag(activity.findViewById(R.id.roll), 0, 500);
        click(R.id.btnEffect);
        click(R.id.compassButton);
        click(R.id.focusButton);
        click(R.id.btnSwitchCamera);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().stop().destroy();
        // The white balance saved for camera 1 between sessions must reach its parameters on the
        // next launch.
        quanolia.starlocator.utils.UserDefaults.putString(RuntimeEnvironment.getApplication(), "currentWhiteBalanceCam1", "daylight");

        launch();
        assertEquals(" 6.000 X ZOOM", text(R.id.txtZoom));
        assertEquals(R.drawable.red_light_on, image(R.id.redLight));
        assertEquals(View.GONE, activity.findViewById(R.id.compassLayout).getVisibility());
        assertFalse(((ToggleButton) activity.findViewById(R.id.focusButton)).isChecked());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals("daylight", camera().getParameters().getWhiteBalance());
    }

    /**
     * 45..134 is 90, 225..314 is 270, anything else 0.
     */
    @Test public void orientationMapsToScreenDegrees() {
        launch();
        OrientationEventListener listener = ReflectionHelpers.getField(activity, "myOrientationEventListener");
        // Each pair is an angle and its expected screen degree, taken at both edges of every
        // range.
        int[][] cases = {{0, 0}, {44, 0}, {45, 90}, {134, 90}, {135, 0}, {224, 0}, {225, 270}, {314, 270}, {315, 0}};
        for (int[] c : cases) {
            listener.onOrientationChanged(c[0]);
            assertEquals("angle " + c[0], c[1], (int) ReflectionHelpers.getField(activity, "screenDegree"));
        }
    }

    /**
     * On a fresh start the thumbnail shows the last photo already in the folder.
     */
    @Test public void thumbnailShowsTheFolderAndOpensTheGallery() throws Exception {
        // Clearing the singleton makes the next launch build a new list, which must find 1.jpg.
        ReflectionHelpers.setStaticField(FileManager.class, "instance", null);
        assertTrue(folder().mkdirs() || folder().isDirectory());
        assertTrue(new File(folder(), "1.jpg").createNewFile());
        launch();
        // A set tag on the thumbnail is what shows the folder's photo was found.
        assertNotNull(activity.findViewById(R.id.imgGallery).getTag());
        click(R.id.imgGallery);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
    }
}
