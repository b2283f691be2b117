package quanolia.starlocator;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launched without the camera permission, the app asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
    private ActivityController<PermissionsActivity> controller;
    private PermissionsActivity activity;

    @Before public void setUp() {
        StandInDevice.setUp(false);
    }

    /**
     * On a grant, the shadow application gets the permission before the answer arrives, so a later
     * check of the held permission agrees with grantResult; on a refusal the permission stays
     * missing.
     */
    private void launchAndAnswer(int grantResult) {
        controller = Robolectric.buildActivity(PermissionsActivity.class).setup();
        activity = controller.get();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // The request code is read back from the shadow, so the answer carries whatever code the
        // activity chose.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{grantResult});
    }

    /**
     * Passes only if MainActivity was the next activity started and this screen is finishing.
     */
    private void assertOpensMainActivity() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Started without the permission, MainActivity must hand over to this screen and finish
     * itself.
     */
    @Test public void cameraScreenWithoutPermissionOpensThisScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(PermissionsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test public void allowingOpensTheCameraScreen() {
        launchAndAnswer(PackageManager.PERMISSION_GRANTED);
        assertOpensMainActivity();
    }

    @Test public void refusingShowsWhyAndTheSettingsButtonUntilAllowedThere() {
        launchAndAnswer(PackageManager.PERMISSION_DENIED);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layReason).getVisibility());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnSettings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names this app's package, so settings opens this app's own details page.
        assertEquals("package:quanolia.starlocator", settings.getDataString());

        // Pausing, granting and resuming mirrors a user coming back from settings; the resume
        // alone must open MainActivity, with no new permission answer delivered.
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.resume();
        assertOpensMainActivity();
    }
}
