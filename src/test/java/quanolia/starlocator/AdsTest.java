/*
 * Robolectric tests that launch MainActivity and drive the paused main looper by hand, so timed ad
 * logic runs only when idleFor advances the clock. Interstitials are counted from info logs under
 * the InterstitialAd tag that end in "shown". The own ad is seen as an AdActivity start recorded
 * by the shadow activity.
 */
package quanolia.starlocator;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import quanolia.starlocator.utils.UserDefaults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The interstitial on SHOW_AD and the app's own full-screen ad. The app's classes are
 * instrumented so that their clock is the looper's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "quanolia.starlocator")
public class AdsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before public void setUp() {
        StandInDevice.setUp(true);
        // Once a process: each test stands for a new process.
        ReflectionHelpers.setStaticField(MainActivity.class, "pagerAdWasShown", false);
    }

    @After public void tearDown() {
        // Each test leaves the screen resumed, so pausing here keeps NVApplication's count of
        // visible screens balanced.
        controller.pause().stop().destroy();
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // idleFor(0) runs what launch already posted without moving the clock.
        idleFor(0);
    }

    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private int interstitialsShown() {
        int shown = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
            if (item.type == Log.INFO && item.msg.endsWith("shown")) shown++;
        }
        return shown;
    }

    private void sendShowAd() {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        idleFor(0);
    }

    @Test public void ownAdShowsTenSecondsAfterResumeAndCountsDown() {
        launch();
        idleFor(9);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idleFor(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        // Showing the ad lowered the stored count from its default of 3 to 2.
        assertEquals(2, UserDefaults.getInt(activity, "AdActivityRemained", 3));
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        ad.findViewById(R.id.btnClose).performClick();
        assertTrue(ad.isFinishing());

        // A second resume within the same process starts no new ten-second wait.
        controller.pause().resume();
        idleFor(10);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test public void ownAdIsNotShownWhenNoneRemain() {
        // With zero ads left before launch, eleven seconds pass without an AdActivity.
        UserDefaults.putInt(RuntimeEnvironment.getApplication(), "AdActivityRemained", 0);
        launch();
        idleFor(11);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test public void interstitialShowsAtMostOnceAMinuteAndReloads() {
        launch();
        // Right after launch no interstitial is shown; after 61 seconds a request shows one, a
        // request straight after it shows none, and after another 61 seconds the reloaded ad shows
        // again.
        sendShowAd();
        assertEquals(0, interstitialsShown());
        idleFor(61);
        sendShowAd();
        assertEquals(1, interstitialsShown());
        sendShowAd();
        assertEquals(1, interstitialsShown());
        idleFor(61);
        sendShowAd();
        assertEquals(2, interstitialsShown());
    }

    @Test public void interstitialIsNotShownWithNoScreenInTheForeground() {
        launch();
        idleFor(61);
        // Pausing the only screen drops the visible count to zero, so the request is ignored even
        // though a minute has passed.
        controller.pause();
        sendShowAd();
        assertEquals(0, interstitialsShown());
        // Resumed again so that tearDown's pause keeps the count balanced.
        controller.resume();
    }
}
