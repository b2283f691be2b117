/*
 * Gatekeeper before the camera screen: it starts MainActivity and finishes itself as soon as the
 * camera permission is held. That check runs on every resume and in the permission result. If the
 * request is refused, it shows the reason panel. The panel's button opens this app's details page
 * in system settings, so the user can allow the camera there and come back.
 */
package quanolia.starlocator;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Asks for the camera permission; once it is allowed the camera screen opens. Refused, it says why
 * the camera is needed and offers the app's settings page.
 */
public class PermissionsActivity extends AppCompatActivity {
    private static final int CAMERA_REQUEST = 300;

    private View layReason;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        layReason = findViewById(R.id.layReason);
        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        // A saved state means the screen was recreated while a request was already under way, so
        // asking again is skipped; if the permission is already held, onResume opens the camera.
        if (savedInstanceState == null && !hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    /**
     * Covers coming back from the settings page with the permission allowed.
     */
    @Override protected void onResume() {
        super.onResume();
        if (hasCameraPermission()) openCamera();
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_REQUEST) return;
        // An empty grantResults, as when the request is interrupted, counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            layReason.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void openCamera() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
