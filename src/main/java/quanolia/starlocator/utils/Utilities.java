/*
 * Formats latitude and longitude as degree-minute-second strings with a hemisphere letter, and
 * converts between dp, sp and pixels.
 */
package quanolia.starlocator.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class Utilities {

    /**
     * Truncates instead of rounding. Example: -33.8688 gives 33 degrees, then 0.8688 * 60 = 52.128
     * gives 52 minutes, then 0.128 * 60 = 7.68 gives 7 seconds, so the result is 33°52'7" S.
     */
    public static String convertLatitudeToDMS(double decimalDegrees) {
        if (decimalDegrees == 0.0) {
            // An exact zero returns a zero-padded form with no hemisphere letter, unlike the
            // unpadded form returned for other values.
            return "00°" + "00'" + "00''";
        }
        boolean isNegative = decimalDegrees < 0.0;
        if (decimalDegrees < 0.0) {
            decimalDegrees *= -1;
        }
        int degrees = (int) decimalDegrees;
        double minute = Math.abs(decimalDegrees - degrees);
        minute *= 60;
        int iMinute = (int) minute;
        double second = Math.abs(minute - iMinute) * 60;
        int iSecond = (int) second;

        String dms;
        if(isNegative) {
            dms = String.format("%d°%d'%d\" S", degrees, iMinute, iSecond);
        }
        else {
            dms = String.format("%d°%d'%d\" N", degrees, iMinute, iSecond);
        }
        return dms;
    }


    /**
     * Same steps as the latitude version with W and E; for example, 151.2093 becomes 151°12'33" E.
     */
    public static String convertLongitudeToDMS(double decimalDegrees) {
        if(decimalDegrees == 0.0) {
            return "00°" + "00'" + "00''";
        }
        boolean isNegative = decimalDegrees < 0.0;
        if(decimalDegrees < 0.0) {
            decimalDegrees *= -1;
        }
        int degrees = (int) decimalDegrees;
        double minute = Math.abs(decimalDegrees - degrees);
        minute *= 60;
        int iMinute = (int) minute;
        double second = Math.abs(minute -iMinute) * 60;
        int iSecond = (int) second;

        String dms;
        if (isNegative) {
            dms = String.format("%d°%d'%d\" W", degrees, iMinute, iSecond);
        } else {
            dms = String.format("%d°%d'%d\" E", degrees, iMinute, iSecond);
        }

        return dms;
    }

    public static int dpToPx(float dp) {
        // Uses the system display metrics, not a context's. The cast truncates, so 10 dp at
        // density 2.75 gives 27 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    public static int spToPx(Context context, float sp) {
        // The sp conversion includes the user's font scale, not just screen density.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float pxToDp(int px) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Inverse of dpToPx, but the result is returned as an unrounded float.
        return px / density;
    }

}
