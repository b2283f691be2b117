/*
 * Runs the app's launcher activity once on StandInDevice with permissions granted, so the app can
 * be seen without a phone. The launch intent comes from the package manager, so the activity named
 * in the manifest is used. The main looper is then drained, the view tree under the content view
 * is printed and the whole decor view is drawn into a PNG. NATIVE graphics mode lets the drawing
 * produce real pixels, and the target folder must exist for the file to be written.
 */
package quanolia.starlocator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): launches the manifest's launcher activity on the stand-in device, prints
 * what the screen shows and saves a picture of it to target/screen.png. Run with
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test public void start() throws Exception {
        StandInDevice.setUp(true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class named in the launch component is loaded and checked to be an Activity by
        // asSubclass; passing launch gives it the intent a launcher would.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Runs work posted during setup, such as the stub interstitial's onAdLoaded, before the
        // screen is printed.
        shadowOf(activity.getMainLooper()).idle();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity, activity.getWindow().getDecorView().findViewById(android.R.id.content), "");

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture of the screen: target/screen.png");
    }

    private static void print(Activity activity, View view, String indent) {
        // Views without an id print an empty name; the others print their resource entry name,
        // such as btnSettings.
        String name = view.getId() == View.NO_ID ? "" : activity.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // An image made from a resource prints its entry name in brackets; without a positive
            // resource id it prints nothing.
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            text = image > 0 ? " [" + activity.getResources().getResourceEntryName(image) + "]" : "";
        }
        String state = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + view.getClass().getSimpleName() + " " + name + text + state);
        // Children of a gone or invisible group are skipped, so a hidden subtree shows as one
        // line; each level indents two more spaces.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(activity, ((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
