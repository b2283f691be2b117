/*
 * Keeps the application context in a static field for code that has none of its own. It also
 * counts resumed activities through lifecycle callbacks, so other code can tell whether any screen
 * of the app is in the foreground. The counter changes only in the paired resume and pause
 * callbacks, so it falls back to zero once every screen is paused.
 */
package quanolia.starlocator;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * The application: keeps its context for the utils and counts the app's activities in the
 * foreground, so ads are shown only while one of them is visible.
 */
public class NVApplication extends Application {
    /**
     * Local broadcast action that asks the camera screen to show an interstitial.
     */
    public static final String SHOW_AD = "quanolia.starlocator.SHOW_AD";

    private static Context context;
    /**
     * Number of the app's activities between onResume and onPause.
     */
    private static int visibleActivities = 0;

    @Override public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Static fields outlive an Application instance when one process creates several, as test
        // runs do, so the count restarts at zero.
        visibleActivities = 0;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override public void onActivityStarted(Activity activity) {
            }

            @Override public void onActivityResumed(Activity activity) {
                visibleActivities++;
            }

            @Override public void onActivityPaused(Activity activity) {
                visibleActivities--;
            }

            @Override public void onActivityStopped(Activity activity) {
            }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Between one screen's pause and the next one's resume this is briefly false.
     */
    public static boolean isAnyActivityVisible() {
        return visibleActivities > 0;
    }
}
