/*
 * Shows the app's own full-screen ad until its close button finishes it; showAd is the only way
 * in.
 */
package quanolia.starlocator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The app's own full-screen ad, closed by its button.
 */
public class AdActivity extends AppCompatActivity {

    /**
     * The intent carries no FLAG_ACTIVITY_NEW_TASK, so the context passed should be an Activity.
     */
    public static void showAd(Context context) {
        context.startActivity(new Intent(context, AdActivity.class));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // finish() returns to whichever screen started the ad.
                finish();
            }
        });
    }
}
