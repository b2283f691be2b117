/*
 * Checks the util helpers through their static calls under Robolectric: coordinates as degrees,
 * minutes and seconds, dp, px and sp conversion at a fixed density, file names from URLs, photo
 * detection, and typed preference reads and writes through UserDefaults.
 */
package quanolia.starlocator.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Utilities, FileManager and UserDefaults as their callers use them.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test public void dmsStringsTruncateAndNameTheHemisphere() {
        // Worked through: 33.8688 gives 33 degrees, 0.8688 × 60 = 52.128 gives 52 minutes, and
        // 0.128 × 60 = 7.68 gives 7 seconds, not 8, so no rounding; a negative latitude gives S.
        assertEquals("33°52'7\" S", Utilities.convertLatitudeToDMS(-33.8688));
        assertEquals("51°30'26\" N", Utilities.convertLatitudeToDMS(51.5074));
        assertEquals("151°12'33\" E", Utilities.convertLongitudeToDMS(151.2093));
        // 0.1278 × 60 = 7.668 gives 7 minutes, and 0.668 × 60 = 40.08 gives 40 seconds; a negative
        // longitude gives W.
        assertEquals("0°7'40\" W", Utilities.convertLongitudeToDMS(-0.1278));
        // Zero takes a format of its own: zero-padded, with two quotes for seconds and no
        // hemisphere letter.
        assertEquals("00°00'00''", Utilities.convertLatitudeToDMS(0.0));
        assertEquals("00°00'00''", Utilities.convertLongitudeToDMS(0.0));
    }

    /**
     * hdpi is density 1.5, so 3 dp is 4.5 px, which the call returns as 4, and 3 px is 2 dp.
     */
    @Config(qualifiers = "hdpi")
    @Test public void unitsFollowTheDensityAndFontScale() {
        assertEquals(4, Utilities.dpToPx(3));
        assertEquals(2f, Utilities.pxToDp(3), 0.0001f);
        Context context = RuntimeEnvironment.getApplication();
        context.getResources().getConfiguration().fontScale = 2f;
        // updateConfiguration makes the display metrics take up the new font scale; without it the
        // scaled density would stay at 1.5.
        context.getResources().updateConfiguration(context.getResources().getConfiguration(), context.getResources().getDisplayMetrics());
        // Scaled density is 1.5 × 2 = 3, so 10 sp is 30 px.
        assertEquals(30, Utilities.spToPx(context, 10));
    }

    @Test public void fileNamesAndKinds() {
        // Only letters and digits of the URL are kept; colons, slashes and dots are dropped.
        assertEquals("httpsexamplecomaphotojpg", FileManager.createFileNameFromUrl("https://example.com/a/photo.jpg"));
        assertEquals("", FileManager.createFileNameFromUrl(null));
        assertTrue(FileManager.isPhoto("/p/IMG_1.jpg"));
        assertTrue(FileManager.isPhoto("/p/a.jpeg"));
        assertTrue(FileManager.isPhoto("/p/a.png"));
        assertFalse(FileManager.isPhoto("/p/VID_1.mp4"));
        // The extension match is case-sensitive, so ".JPG" is not a photo.
        assertFalse(FileManager.isPhoto("/p/IMG_1.JPG"));
    }

    @Test public void preferencesAreTypedAndNullKeepsTheEarlierString() {
        Context context = RuntimeEnvironment.getApplication();
        UserDefaults.putString(context, "s", "daylight");
        // Putting null leaves the earlier string stored.
        UserDefaults.putString(context, "s", null);
        assertEquals("daylight", UserDefaults.getString(context, "s", ""));
        UserDefaults.removeKey(context, "s");
        assertEquals("none", UserDefaults.getString(context, "s", "none"));

        UserDefaults.putBoolean(context, "b", false);
        UserDefaults.putInt(context, "i", 7);
        UserDefaults.putLong(context, "l", 1L << 40);
        UserDefaults.putFloat(context, "f", 2.5f);
        assertFalse(UserDefaults.getBoolean(context, "b", true));
        assertEquals(7, UserDefaults.getInt(context, "i", 0));
        assertEquals(1L << 40, UserDefaults.getLong(context, "l", 0));
        assertEquals(2.5f, UserDefaults.getFloat(context, "f", 0), 0);
        assertEquals(3, UserDefaults.getInt(context, "missing", 3));
        // Reading the float under "f" as an int must throw ClassCastException; the AssertionError
        // is not caught, so the test fails if the read succeeds.
        try {
            UserDefaults.getInt(context, "f", 0);
            throw new AssertionError("a float read as an int");
        } catch (ClassCastException expected) {
        }
    }
}
