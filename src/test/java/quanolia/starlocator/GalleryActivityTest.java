/*
 * Robolectric tests that create two empty photos and one empty video in the app's Pictures folder,
 * rebuild FileManager's list and open the gallery on them. They check the starting page, deletion
 * down to an empty gallery, the video page's play button and the ad request sent when the screen
 * closes.
 */
package quanolia.starlocator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import quanolia.starlocator.utils.FileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery over two photos and a video in the app's folder.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private ActivityController<GalleryActivity> controller;
    private GalleryActivity activity;
    private ViewPager pager;

    @Before public void setUp() throws Exception {
        StandInDevice.setUp(true);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.folder_name));
        // mkdirs is false when the folder already exists, so either result is accepted.
        assertTrue(folder.mkdirs() || folder.isDirectory());
        for (String name : new String[]{"IMG_1.jpg", "IMG_2.jpg", "VID_3.mp4"}) {
            // createNewFile is false for an existing file, so a file left over from another test
            // fails here.
            assertTrue(new File(folder, name).createNewFile());
        }
        // The list is rebuilt after the files exist, so the gallery sees all three.
        FileManager.getInstance().initPhotosPaths();
        controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.viewPager);
    }

    @Test public void pagesThroughTheFilesOpeningOnTheLast() {
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.txtEmpty).getVisibility());
    }

    @Test public void deleteRemovesTheShownFileAndItsPageUntilNoneAreLeft() {
        // Position 2 is where the gallery opened, so the first delete removes that file.
        File shown = new File(FileManager.getInstance().getPath(2));
        activity.findViewById(R.id.btnDelete).performClick();
        assertFalse(shown.exists());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, FileManager.getInstance().getFilesCount());

        // Two more deletes empty the list, after which the empty text shows and the delete button
        // is hidden.
        activity.findViewById(R.id.btnDelete).performClick();
        activity.findViewById(R.id.btnDelete).performClick();
        assertEquals(0, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtEmpty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnDelete).getVisibility());
    }

    @Test public void playButtonOpensTheVideo() {
        List<View> playButtons = new ArrayList<View>();
        // The pager builds only pages near the current one, so each position is visited and the
        // play buttons of all built pages are collected once each.
        for (int position = 0; position < 3; position++) {
            pager.setCurrentItem(position, false);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View play = ((ViewGroup) pager.getChildAt(i)).findViewById(R.id.btnPlay);
                if (play.getVisibility() == View.VISIBLE && !playButtons.contains(play)) playButtons.add(play);
            }
        }
        // Only the video page shows its play button.
        assertEquals(1, playButtons.size());
        playButtons.get(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/mp4", intent.getType());
        assertTrue(intent.getData().getPath().endsWith("VID_3.mp4"));
    }

    @Test public void closingAsksForAnInterstitial() {
        final List<Intent> received = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(NVApplication.SHOW_AD));
        // onBackPressed finishes the screen, so onDestroy sees isFinishing and sends SHOW_AD.
        activity.onBackPressed();
        controller.pause().stop().destroy();
        // LocalBroadcastManager delivers sendBroadcast through a main-thread handler, so the
        // looper must run before the receiver is called.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }
}
