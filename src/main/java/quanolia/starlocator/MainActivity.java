/*
 * Runs the camera screen: a live preview drawn through a GPUImage filter chain (digital scale,
 * exposure, an optional colour tint, then a movie writer), with zoom, exposure, colour effect,
 * torch, focus, photo capture, video recording and ads. onCreate binds the views and restores
 * saved settings. Each onResume checks camera permission, builds a new GPUImageView, opens the
 * camera through cameraLoader and rebuilds the filter chain, and onPause undoes all of that and
 * saves the settings. Zoom is split between the camera's own zoom steps and a digital transform
 * for the rest. Accelerometer motion marks a refocus as pending, and a 500 ms timer performs it
 * once the phone has been still for a second.
 */
package quanolia.starlocator;

import android.Manifest;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import quanolia.starlocator.utils.CameraLoader;
import quanolia.starlocator.utils.FileManager;
import quanolia.starlocator.utils.GPUImageMonochromeFilter;
import quanolia.starlocator.utils.UserDefaults;
import quanolia.starlocator.widgets.MyProgressBar;
import quanolia.starlocator.widgets.RollerView;
import quanolia.starlocator.widgets.Typefaces;
import quanolia.starlocator.widgets.VerticalSeekBar;

/**
 * The SeekBar.OnSeekBarChangeListener methods of the class itself are empty; the exposure bar gets
 * its own anonymous listener, while onClick and onSensorChanged carry the real button and
 * accelerometer handling.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener {
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Exposure range shared by exposureTo and the vertical seek bar; the span of 7 maps onto seek
     * bar progress 0..100.
     */
    private static final float MAX_EXP = 5;
    private static final float MIN_EXP = -2;
    /**
     * Minimum gap in milliseconds between two interstitial ads; lastAdShown starts at onCreate
     * time, so the first interstitial can appear at the earliest a minute after the screen is
     * created.
     */
    private static final long AdInterval = 60*1000;
    /**
     * Upper bound for currentZoom, which never drops below 1; whatever exceeds the camera's
     * largest zoom ratio is made up by digital scaling.
     */
    private static final float TOTAL_ZOOM = 45;
    /**
     * Static, so it lasts for the whole process: once any MainActivity instance has shown the
     * custom ad activity, it is not shown again until the process restarts.
     */
    private static boolean pagerAdWasShown = false;

    private SensorManager mSensorManager;
    /**
     * Both filters are recreated each time the effect chain is rebuilt; exposureFilter stays null
     * until the first updateEffect, which the exposure bar listener checks for.
     */
    private GPUImageTransformFilter scaleFilter;
    private GPUImageExposureFilter exposureFilter;

    private View layInfo;
    private TextView txtDuration;
    private TextView pleaseWaitTextView;
    private TextView imageProcessingTextView;
    private View processingLayout;
    private MyProgressBar myProgressBar;
    private GPUImageView mGPUImageView;
    private RelativeLayout layRoot;
    private Sensor mAccel;

    private ToggleButton compassButton;
    private ToggleButton focusButton;
    private View btnEffect;
    /**
     * Indexed by currentEffect 0..3, as are offLights and onLights: standard, red, green, yellow.
     */
    private ImageView[] lightsImageViews = new ImageView[4];
    @DrawableRes private int[] offLights = new int[4];
    @DrawableRes private int[] onLights = new int[4];

    private ImageView flashImageView;

    private TextView txtInfo;

    private int screenWidth;
    private int screenHeight;
    private boolean hasFlash;
    private boolean isFlashOn;
    /**
     * Set while a camera switch animation runs, so repeated taps are ignored until the switch has
     * finished or failed.
     */
    private boolean isFlipping;

    /**
     * Rotation bucket passed to video recording and photo saving, kept up to date by
     * myOrientationEventListener.
     */
    private int screenDegree = 0;
    /**
     * Elapsed recording seconds, incremented on the video timer's thread and formatted on the UI
     * thread.
     */
    private long duration = 0;
    private View compassLayout;
    private TextView txtZoom;
    private Timer timerVideo;
    private boolean mInitialized;
    /**
     * Previous accelerometer reading; mInitialized records whether it has been seeded by a first
     * event.
     */
    private float mLastX = 0, mLastY = 0, mLastZ = 0;
    /**
     * currentZoom is the total zoom shown to the user; currentScale is the part of it applied
     * digitally by scaleFilter.
     */
    private float currentExp = 0, currentZoom = 1, currentScale = 1;
    /**
     * Polls for a pending refocus every 500 ms; it exists only between onResume and onPause.
     */
    private Timer timer;
    /**
     * Time of the most recent motion that asked for a refocus; autoFocus waits until more than
     * 1000 ms have passed since then.
     */
    private long lastNeedFocus;
    private long lastCapture;
    private boolean needFocus;

    private Handler focusHandler = new Handler();
    /**
     * Hides the focus indicator. It is posted with a 1 s delay after each focus result and removed
     * before each new tap focus, so an older pending hide cannot clear the new indicator.
     */
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            imgFocus.setVisibility(View.GONE);
        }
    };
    private ImageView btnCapture;
    private ImageView btnRecord;

    private boolean isRecording;
    private ImageView imgGallery;
    private float startX;
    private View viewAnim;
    private ImageView imgFocus;

    private OrientationEventListener myOrientationEventListener;
    private CameraLoader cameraLoader;
    private TimerTask tTask;
    private ImageView btnSwitchCamera;
    /**
     * Always the last stage of the filter chain; each effect change builds a new one and replaces
     * this field.
     */
    private GPUImageMovieWriter mMovieWriter;
    private File recordFile;
    private boolean autoFocusEnabled;
    private boolean compassEnabled;
    private int currentEffect;
    private VerticalSeekBar exposureSeekBar;
    private InterstitialAd mInterstitialAd;
    private long lastAdShown;
    private ImageView imgAnim;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title and status bar are
        // removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        initScreenSize();
        lastAdShown = System.currentTimeMillis();
        layInfo = findViewById(R.id.layInfo);
        txtInfo = findViewById(R.id.txtInfo);
        txtZoom = findViewById(R.id.txtZoom);
        imageProcessingTextView = findViewById(R.id.imageProcessingTextView);
        pleaseWaitTextView = findViewById(R.id.pleaseWaitTextView);
        focusButton = findViewById(R.id.focusButton);
        btnEffect = findViewById(R.id.btnEffect);
        compassButton = findViewById(R.id.compassButton);
        compassLayout = findViewById(R.id.compassLayout);
        txtDuration = findViewById(R.id.txtDuration);
        viewAnim = findViewById(R.id.viewAnim);
        layRoot = findViewById(R.id.layRoot);
        imgFocus = findViewById(R.id.imgFocus);
        flashImageView = findViewById(R.id.flashImageView);
        btnCapture = findViewById(R.id.btnCapture);
        btnRecord = findViewById(R.id.btnRecord);
        imgGallery = findViewById(R.id.imgGallery);
        imgAnim = findViewById(R.id.imgAnim);
        processingLayout = findViewById(R.id.processingLayout);
        myProgressBar = findViewById(R.id.myProgressBar);
        // The light views and both drawable arrays share their indices with currentEffect, which
        // updateLights relies on.
        lightsImageViews[0] = findViewById(R.id.standardLight);
        lightsImageViews[1] = findViewById(R.id.redLight);
        lightsImageViews[2] = findViewById(R.id.greenLight);
        lightsImageViews[3] = findViewById(R.id.yellowLight);
        offLights[0] = R.drawable.standard_light_off;
        offLights[1] = R.drawable.red_light_off;
        offLights[2] = R.drawable.green_light_off;
        offLights[3] = R.drawable.yellow_light_off;
        onLights[0] = R.drawable.standard_light_on;
        onLights[1] = R.drawable.red_light_on;
        onLights[2] = R.drawable.green_light_on;
        onLights[3] = R.drawable.yellow_light_on;

        imageProcessingTextView.setTypeface(Typefaces.get(this, "Digital.ttf"));
        pleaseWaitTextView.setTypeface(Typefaces.get(this, "Digital.ttf"));

        focusButton.setOnClickListener(this);
        btnEffect.setOnClickListener(this);
        compassButton.setOnClickListener(this);
        flashImageView.setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        imgGallery.setOnClickListener(this);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        cameraLoader = new CameraLoader(this);
        btnSwitchCamera = findViewById(R.id.btnSwitchCamera);
        btnSwitchCamera.setOnClickListener(this);

        // The switch button is hidden on devices with fewer than two cameras.
        if (cameraLoader.NumberOfCameras < 2) {
            btnSwitchCamera.setVisibility(View.INVISIBLE);
        }
        // Buckets raw device orientation into screenDegree: 45..134 gives 90, 225..314 gives 270,
        // and every other known angle, including 135..224, gives 0. For example, 100 maps to 90
        // and 180 maps to 0.
        myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override public void onOrientationChanged(int orientation) {
                // When the orientation is unknown, for instance with the device lying flat, the
                // last screenDegree is kept.
                if (orientation == ORIENTATION_UNKNOWN)
                    return;
                if (orientation < 315 && orientation >= 45) {
                    if (orientation >= 45 && orientation < 135) {
                        screenDegree = 90;
                    } else if (orientation >= 135 && orientation < 225) {
                        screenDegree = 0;
                    } else if (orientation >= 225 && orientation < 315) {
                        screenDegree = 270;
                    }
                } else {
                    screenDegree = 0;
                }
            }
        };
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // Recording is hidden on platforms older than JELLY_BEAN_MR2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            btnRecord.setVisibility(View.GONE);
        }
        timerVideo = new Timer();

        // Horizontal drags on the roller change zoom by one hundredth per pixel moved: a 50 px
        // drag adds 0.5 to currentZoom through zoomIn.
        final RollerView roller = findViewById(R.id.roll);
        roller.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startX = event.getX();
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        float endX = event.getX();
                        float stepX = endX - startX;
                        // startX is reset on every move, so each event adds only its own distance
                        // rather than the distance from the initial touch.
                        startX = event.getX();

                        // Moves under one pixel are ignored and reported as unconsumed.
                        if (Math.abs(stepX) < 1) return false;
                        zoomIn(stepX);
                        // The roller is redrawn only while zoom is strictly inside 1..TOTAL_ZOOM,
                        // so it stops turning once zoomIn clamps at either end.
                        if (currentZoom > 1 && currentZoom < TOTAL_ZOOM) {
                            roller.setStep(stepX);
                            roller.invalidate();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        exposureSeekBar = findViewById(R.id.exposureSeekBar);
        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (exposureFilter != null) {
                    // Maps progress 0..100 linearly onto -2..5; progress 50 gives -2 + 7 * 50 /
                    // 100 = 1.5. The null check skips the call caused by updateExposureSeekBar in
                    // the first onResume, before updateEffect has built a filter.
                    currentExp = MIN_EXP + ((MAX_EXP - MIN_EXP) * progress / 100f);
                    exposureTo(currentExp);
                }
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Persisted settings are restored here and the toggle views synced to them; effect and
        // exposure reach the filter chain only in onResume.
        currentZoom = UserDefaults.getFloat(this, "currentZoom", 1);
        currentScale = UserDefaults.getFloat(this, "currentScale", 1);
        autoFocusEnabled = UserDefaults.getBoolean(this, "autoFocusEnabled", true);
        compassEnabled = UserDefaults.getBoolean(this, "compassEnabled", true);
        currentEffect = UserDefaults.getInt(this, "currentEffect", 0);
        currentExp = UserDefaults.getFloat(this, "currentExp", 0.0f);
        focusButton.setChecked(autoFocusEnabled);
        compassButton.setChecked(compassEnabled);
        updateCompassView();
        updateLights();
        initAdMob();
        // Receives NVApplication.SHOW_AD local broadcasts for the lifetime of the activity; it is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(showAdReceiver,
                new IntentFilter(NVApplication.SHOW_AD));
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(showAdReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // timerVideo is created once in onCreate and cancelled only here, since a cancelled
        // java.util.Timer cannot schedule further tasks.
        timerVideo.cancel();
    }

    /**
     * Persists the values restored in onCreate under the same keys, plus the camera state through
     * cameraLoader; onPause calls it last.
     */
    private void saveUserDefaults() {
        UserDefaults.putFloat(this, "currentZoom", currentZoom);
        UserDefaults.putFloat(this, "currentScale", currentScale);
        UserDefaults.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        UserDefaults.putBoolean(this, "compassEnabled", compassEnabled);
        UserDefaults.putInt(this, "currentEffect", currentEffect);
        UserDefaults.putFloat(this, "currentExp", currentExp);
        cameraLoader.saveState(this);
    }

    private void updateExposureSeekBar() {
        // Inverse of the listener's mapping: currentExp 1.5 gives (1.5 + 2) / 7 * 100 = 50. The
        // cast truncates, so a value between steps lands on the lower step.
        int relativeProgress = (int) ((currentExp - MIN_EXP) / Math.abs(MAX_EXP - MIN_EXP) * 100);
        exposureSeekBar.setProgress(relativeProgress);
    }

    private void updateCompassView() {
        if (compassEnabled) compassLayout.setVisibility(View.VISIBLE);
        else compassLayout.setVisibility(View.GONE);
    }

    /**
     * Lights the view whose index matches currentEffect and dims the other three.
     */
    private void updateLights() {
        for (int i = 0; i < 4; i++) {
            if (currentEffect == i) lightsImageViews[i].setImageResource(onLights[i]);
            else lightsImageViews[i].setImageResource(offLights[i]);
        }
    }

    /**
     * Rebuilds the whole filter chain for currentEffect; a value outside 0..3 leaves the current
     * filter in place.
     */
    private void updateEffect() {
        switch (currentEffect) {
            case 0:
                setStandardFilter();
                break;
            case 1:
                setRedFilter();
                break;
            case 2:
                setGreenFilter();
                break;
            case 3:
                setYellowFilter();
                break;
        }
    }

    /**
     * Creates a fresh GPUImageView at child index 0 of layRoot, so it sits behind every control;
     * onPause removes it and each onResume calls this again.
     */
    void initGpuImageView() {
        mGPUImageView = new GPUImageView(this);
        layRoot.addView(mGPUImageView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cameraLoader.setGpuImageView(mGPUImageView);
        mGPUImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                // Tap to focus works only while automatic refocus is off, and only on the initial
                // touch down.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !autoFocusEnabled) {
                    float rawX = motionEvent.getRawX();
                    float rawY = motionEvent.getRawY();
                    float touchX = motionEvent.getX();
                    float touchY = motionEvent.getY();
                    float touchMajor = motionEvent.getTouchMajor();
                    float touchMinor = motionEvent.getTouchMinor();

                    // Focus rectangle centred on the touch and sized by the contact ellipse:
                    // touchX 200 with touchMajor 40 gives left 180 and right 220.
                    Rect touchRect = new Rect(
                            (int) (touchX - touchMajor / 2),
                            (int) (touchY - touchMinor / 2),
                            (int) (touchX + touchMajor / 2),
                            (int) (touchY + touchMinor / 2));
                    touchFocus(touchRect, new Point((int) rawX, (int) rawY));
                }
                // Returning false leaves the down event unconsumed, so the view stops sending this
                // listener the rest of that gesture.
                return false;
            }
        });
    }

    /**
     * Standard chain: transform for digital zoom, then exposure, then the movie writer placed
     * last. The new filters start at their defaults, so zoomTo and exposureTo push the saved zoom
     * and exposure into them.
     */
    private void setStandardFilter() {
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
        filters.add(scaleFilter = new GPUImageTransformFilter());
        filters.add(exposureFilter = new GPUImageExposureFilter(0));
        filters.add(mMovieWriter = new GPUImageMovieWriter());

        mGPUImageView.setFilter(new GPUImageFilterGroup(filters));
        zoomTo(currentZoom);
        exposureTo(currentExp);
    }

    /**
     * Same chain as setStandardFilter with a GPUImageMonochromeFilter added between exposure and
     * the movie writer; the red, green and yellow effects differ only in the colour array given to
     * it.
     */
    private void setRedFilter() {
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
        filters.add(scaleFilter = new GPUImageTransformFilter());
        filters.add(exposureFilter = new GPUImageExposureFilter(0));
        filters.add(new GPUImageMonochromeFilter(1.0f, new float[]{1.0f, 0.0f, 0.0f, 1.0f}));
        filters.add(mMovieWriter = new GPUImageMovieWriter());

        mGPUImageView.setFilter(new GPUImageFilterGroup(filters));
        zoomTo(currentZoom);
        exposureTo(currentExp);
    }

    /**
     * Green variant of the tinted chain.
     */
    private void setGreenFilter() {
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
        filters.add(scaleFilter = new GPUImageTransformFilter());
        filters.add(exposureFilter = new GPUImageExposureFilter(0));
        filters.add(new GPUImageMonochromeFilter(1.0f, new float[]{101f / 255f, 1.0f, 0.0f, 1.0f}));
        filters.add(mMovieWriter = new GPUImageMovieWriter());

        mGPUImageView.setFilter(new GPUImageFilterGroup(filters));
        zoomTo(currentZoom);
        exposureTo(currentExp);
    }

    /**
     * Yellow variant of the tinted chain.
     */
    private void setYellowFilter() {
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
        filters.add(scaleFilter = new GPUImageTransformFilter());
        filters.add(exposureFilter = new GPUImageExposureFilter(0));
        filters.add(new GPUImageMonochromeFilter(1.0f, new float[]{1.0f, 210f / 255f, 0.0f, 1.0f}));
        filters.add(mMovieWriter = new GPUImageMovieWriter());

        mGPUImageView.setFilter(new GPUImageFilterGroup(filters));
        zoomTo(currentZoom);
        exposureTo(currentExp);
    }

    /**
     * Clamps to 1..TOTAL_ZOOM, so 60 becomes 45 and 0.5 becomes 1, then hands the full zoom to
     * currentScale for updateZoom to split between camera and digital scaling.
     */
    public void zoomTo(float zoom) {
        currentZoom = zoom;

        if (currentZoom > TOTAL_ZOOM) currentZoom = TOTAL_ZOOM;
        else if (currentZoom < 1) currentZoom = 1;

        currentScale = currentZoom;
        updateZoom();
    }

    /**
     * Clamps to MIN_EXP..MAX_EXP and applies the value to the current exposureFilter, which must
     * already have been built by one of the set*Filter methods.
     */
    public void exposureTo(float exp) {
        currentExp = exp;
        if (currentExp > MAX_EXP) currentExp = MAX_EXP;
        else if (currentExp < MIN_EXP) currentExp = MIN_EXP;

        exposureFilter.setExposure(currentExp);
    }

    /**
     * The torch is turned off and recording stopped while the camera is still held, and only then
     * is the camera released. The GPUImageView is paused and removed so onResume can build a new
     * one, and settings are saved last.
     */
    @Override protected void onPause() {
        super.onPause();
        turnOffFlash();
        mSensorManager.unregisterListener(this);
        stopTimer();
        stopRecording();
        cameraLoader.releaseCamera();
        if (mGPUImageView != null) {
            mGPUImageView.onPause();
            layRoot.removeView(mGPUImageView);
        }
        myOrientationEventListener.disable();
        saveUserDefaults();
    }

    @Override protected void onResume() {
        super.onResume();
        // The camera state saved in onPause is restored before the permission check.
        cameraLoader.restoreState(this);
        imgFocus.setVisibility(View.GONE);


        // Without camera permission the screen hands over to PermissionsActivity and finishes, and
        // none of the camera setup below runs.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_DENIED) {
            Intent intent = new Intent(this, PermissionsActivity.class);
            startActivity(intent);
            finish();
        } else {
            // A failure while building the view or opening the camera shows a toast, reports the
            // exception and skips the rest of the resume: no filter chain, focus timer, sensor
            // listener or orientation listener.
            try {
                initGpuImageView();
                cameraLoader.openCamera();
            } catch (Exception e) {
                Toast.makeText(this, "Failed to open the camera", Toast.LENGTH_LONG).show();
                Crashlytics.logException(e);
                return;
            }
            // The seek bar is set before updateEffect, so on the first resume its listener finds
            // no exposureFilter; updateEffect then builds the chain and applies zoom and exposure
            // itself.
            updateExposureSeekBar();
            updateEffect();
            startTimer();
            mSensorManager.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_UI);
            FileManager.getInstance().initPhotosPaths();
            displayImage(false);

            if (myOrientationEventListener.canDetectOrientation()) {
                myOrientationEventListener.enable();
            }

            // Counter for the custom ad activity, default 3 and decremented each time that
            // activity is shown; together with pagerAdWasShown it allows at most one showing per
            // process and three overall.
            final int remained = UserDefaults.getInt(this, "AdActivityRemained", 3);
            if (remained > 0) {
                // A single 10 s countdown; onTick does nothing because the tick interval equals
                // the total time.
                new CountDownTimer(10000, 10000) {
                    @Override public void onTick(long millisUntilFinished) {

                    }

                    @Override public void onFinish() {
                        if (!NVApplication.isAnyActivityVisible()) //If no activity is visible, do not show ads
                            return;
                        if (!MainActivity.pagerAdWasShown) {

                            Answers.getInstance().logCustom(new CustomEvent("Custom Ad Shown"));
                            MainActivity.pagerAdWasShown = true;

                            // The counter is decremented before the ad activity is launched.
                            UserDefaults.putInt(MainActivity.this, "AdActivityRemained", remained - 1);
                            AdActivity.showAd(MainActivity.this);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Loads the newest photo known to FileManager into the gallery thumbnail, or clears it when
     * there is none. With anim true, viewAnim fades to full alpha in 200 ms and is then snapped
     * back to 0, a brief flash over the preview.
     */
    private void displayImage(boolean anim) {
        String uri = FileManager.getInstance().getLastPhotoUri();
        if (uri == null) {
            imgGallery.setImageResource(android.R.color.transparent);
        } else {
            // Glide is not started for an activity that is finishing.
            if (!isFinishing()) {
                Glide.with(this).load(uri).into(imgGallery);
            }
        }
        if (anim) {
            viewAnim.animate().alpha(1).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {

                }

                @Override public void onAnimationEnd(Animator animation) {
                    viewAnim.setAlpha(0);
                }

                @Override public void onAnimationCancel(Animator animation) {

                }

                @Override public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgGallery:
                Answers.getInstance().logCustom(new CustomEvent("GALLERY"));
                Intent gIntent = new Intent(this, GalleryActivity.class);
                startActivity(gIntent);
                break;
            case R.id.btnSwitchCamera:
                // Ignored while a switch is already running or when no camera is open. The torch
                // is turned off first, since it belongs to the camera being replaced.
                if (isFlipping || getCamera() == null) return;
                isFlipping = true;
                if (isFlashOn) turnOffFlash();

                final Animation animationFlip = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_animation);
                animationFlip.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {

                    }

                    @Override public void onAnimationEnd(Animation animation) {
                        // The switch runs 100 ms after the rotate animation ends; zoom is then
                        // re-applied to the new camera and the seek bar refreshed. isFlipping is
                        // cleared even when the switch throws.
                        btnSwitchCamera.postDelayed(new Runnable() {
                            @Override public void run() {
                                try {
                                    cameraLoader.switchCamera();
                                    updateZoom();
                                    updateExposureSeekBar();
                                } catch (Exception e) {
                                    Toast.makeText(MainActivity.this, "Unable to open the camera", Toast.LENGTH_LONG).show();
                                }
                                isFlipping = false;
                            }
                        }, 100);
                    }

                    @Override public void onAnimationRepeat(Animation animation) {

                    }
                });
                btnSwitchCamera.startAnimation(animationFlip);
                break;
            case R.id.btnCapture:
                // cameraLoader is put into photo or video mode before each action.
                cameraLoader.changeToPhoto();
                capture();
                break;
            case R.id.btnRecord:
                cameraLoader.changeToVideo();
                toggleRecording();
                break;
            case R.id.btnEffect:
                // Effect changes are refused while recording, because each one builds a new
                // mMovieWriter and stopRecording calls whichever writer the field holds at that
                // moment.
                if (!isRecording) {
                    // Cycles 0, 1, 2, 3 and back to 0.
                    currentEffect = (currentEffect + 1) % 4;
                    updateLights();
                    updateEffect();
                }
                break;
            case R.id.flashImageView:
                if (!hasFlash) {
                    Toast.makeText(NVApplication.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                }
                else {
                    if (isFlashOn) {
                        turnOffFlash();
                    } else {
                        turnOnFlash();
                    }
                }
                break;
            case R.id.focusButton:
                // Turning automatic refocus off enables tap to focus in the listener set by
                // initGpuImageView, and onSensorChanged then stops asking for refocus.
                autoFocusEnabled = !autoFocusEnabled;
                focusButton.setChecked(autoFocusEnabled);
                break;
            case R.id.compassButton:
                compassEnabled = !compassEnabled;
                compassButton.setChecked(compassEnabled);
                updateCompassView();
                break;
        }
    }

    /**
     * Switches the current camera to torch mode; isFlashOn and the icon change only if
     * setParameters succeeds, and nothing happens when the torch is already on.
     */
    private void turnOnFlash() {
        if (!isFlashOn) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(parameters);
                isFlashOn = true;
                toggleButtonImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of turnOnFlash; onPause and the camera switch call it, so the torch is off before the
     * camera is released or replaced.
     */
    private void turnOffFlash() {
        if (isFlashOn) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(parameters);
                isFlashOn = false;
                toggleButtonImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void toggleButtonImage() {
        if (isFlashOn) flashImageView.setImageResource(R.drawable.ic_flash_on);
        else flashImageView.setImageResource(R.drawable.ic_flash);
    }


    /**
     * Restarts the per-second recording clock: any earlier task is cancelled, and the new one
     * first runs after 1 s and then every second. Each tick increments duration on the timer's
     * thread, then formats it and toggles imgAnim on the UI thread, which blinks the indicator.
     */
    void startVideoTimer() {
        if (tTask != null) tTask.cancel();
        tTask = new TimerTask() {
            @Override public void run() {
                duration++;
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override public void run() {

                        // duration 3725 gives hours 1, minutes 2 and seconds 5, shown as 01:02:05.
                        long hours = duration / 3600;
                        long minutes = (duration - hours * 3600) / 60;
                        long seconds = duration - (hours * 3600 + minutes * 60);
                        String mZero;
                        String sZero;
                        if (minutes < 10) mZero = String.format(Locale.US, "0%d", minutes);
                        else mZero = String.valueOf(minutes);
                        if (seconds < 10) sZero = String.format(Locale.US, "0%d", seconds);
                        else sZero = String.valueOf(seconds);
                        if (hours == 0)
                            txtDuration.setText("00" + ":" + mZero + ":" + sZero);
                        else txtDuration.setText("0" + hours + ":" + mZero + ":" + sZero);

                        // Blink the recording indicator
                        if (imgAnim.getVisibility() != View.VISIBLE)
                            imgAnim.setVisibility(View.VISIBLE);
                        else
                            imgAnim.setVisibility(View.GONE);
                    }
                });

            }
        };

        // Uses the long-lived timerVideo, so only tasks are replaced between recordings.
        timerVideo.schedule(tTask, 1000, 1000);
    }

    /**
     * Resets the clock display and leaves the indicator visible; does nothing if no task is
     * running.
     */
    void stopVideoTimer() {
        if (tTask != null) {
            duration = 0;
            txtDuration.setText("00:00:00");
            imgAnim.setVisibility(View.VISIBLE);
            tTask.cancel();
            tTask = null;
        }
    }

    /**
     * Requests storage permission and returns when it is missing, leaving
     * onRequestPermissionsResult to retry. While recording the picture is taken without focusing.
     * Otherwise continuous-picture mode shoots at once, other modes run one autofocus pass and
     * shoot whatever its result, and any exception shoots directly.
     */
    private void capture() {
        if (!checkPermissionsForCapture()) return;
        if (getCamera() != null) {
            Answers.getInstance().logCustom(new CustomEvent("PHOTO"));
            lastCapture = System.currentTimeMillis();
            if (isRecording) takePicture();
            else {
                try {
                    if (getCamera().getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                        takePicture();
                    else
                        getCamera().autoFocus(new Camera.AutoFocusCallback() {
                            @Override public void onAutoFocus(boolean success, Camera camera) {
                                takePicture();
                            }
                        });
                } catch (Exception e) {
                    takePicture();
                }
            }
        }
    }


    /**
     * Needs storage and audio permission, no recording in progress and an open camera. If the
     * output folder cannot be made, a toast is shown instead of recording. The writer is given the
     * screen size and the orientation bucket at this moment, and gallery and camera switch stay
     * disabled until stopRecording.
     */
    private void startRecording() {
        if (!checkPermissionsForRecord()) return;
        if (isRecording || getCamera() == null) return;
        recordFile = getOutputMediaFile(MEDIA_TYPE_VIDEO, 0);
        Answers.getInstance().logCustom(new CustomEvent("VIDEO")
                .putCustomAttribute("SUCCESS", Boolean.toString(recordFile != null)));
        if (recordFile == null) {
            Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
        } else {
            isRecording = true;
            mMovieWriter.startRecording(recordFile.getAbsolutePath(), screenWidth, screenHeight, screenDegree);
            imgGallery.setEnabled(false);
            btnSwitchCamera.setEnabled(false);
            startVideoTimer();
        }
    }

    /**
     * Does nothing unless recording, which lets onPause call it unconditionally. The thumbnail is
     * refreshed twice: at once with the flash animation, and again 1 s later without it.
     */
    private void stopRecording() {
        if (isRecording) {
            isRecording = false;
            mMovieWriter.stopRecording();
            FileManager.getInstance().addVideo(recordFile);

            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    displayImage(false);
                }
            }, 1000);
            displayImage(true);
            stopVideoTimer();

            imgGallery.setEnabled(true);
            btnSwitchCamera.setEnabled(true);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, getString(R.string.app_name));
            values.put(MediaStore.Video.Media.DESCRIPTION, getString(R.string.app_name));
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            // BUCKET_ID is the String hash of the lower-cased full path.
            values.put(MediaStore.Video.VideoColumns.BUCKET_ID, recordFile.toString().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, recordFile.getName().toLowerCase(Locale.US));
            values.put(MediaStore.Video.Media.DATA, recordFile.getAbsolutePath());
            addToGallery(recordFile, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }

    }

    private void toggleRecording() {
        if (isRecording) stopRecording();
        else startRecording();
    }

    /**
     * Saves through mGPUImageView as <current millis>.jpg in the app's folder, rotated by the
     * current screenDegree; the listener records the file in FileManager, refreshes the thumbnail
     * with the flash and adds the image to MediaStore.
     */
    private void takePicture() {
        mGPUImageView.saveToPictures(getString(R.string.folder_name), System.currentTimeMillis() + ".jpg",
                screenDegree, new GPUImageView.OnPictureSavedListener() {
            @Override public void onPictureSaved(File file) {
                FileManager.getInstance().addPhoto(file);
                displayImage(true);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.ImageColumns.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
                values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                addToGallery(file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        });
    }

    /**
     * Tries a direct MediaStore insert first; only if that throws is the media scanner asked to
     * index the file. The scan callback is empty, so its outcome is not tracked.
     */
    private void addToGallery(File file, Uri table, ContentValues values) {
        boolean gallerySucceeded = true;
        try {
            getContentResolver().insert(table, values);
        } catch (Exception e) {
            gallerySucceeded = false;
        }

        // Fall back to the media scanner when the direct insert fails
        if (!gallerySucceeded) {
            try {
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()},
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override public void onScanCompleted(String path, Uri uri) {

                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a path in the app's folder under the public Pictures directory, named IMG_ or VID_
     * plus a yyyyMMdd_HHmmss stamp. A non-zero photoCounter is appended straight after the stamp,
     * so counter 2 gives ..._HHmmss2. Returns null when the folder cannot be created or the type
     * is neither constant; the file itself is not created here.
     */
    private File getOutputMediaFile(int type, int photoCounter) {
        File mediaFile = null;
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.folder_name));

        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            if (photoCounter != 0) timeStamp += "" + photoCounter;

            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            } else if (type == MEDIA_TYPE_VIDEO) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
            }
        }
        return mediaFile;
    }

    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Adds step / 100 to the zoom and clamps to 1..TOTAL_ZOOM: at zoom 44.8 a 50 px drag gives
     * 45.3, clamped to 45.
     */
    public void zoomIn(float step) {
        currentZoom = currentZoom + step / 100;

        if (currentZoom > TOTAL_ZOOM) currentZoom = TOTAL_ZOOM;
        else if (currentZoom < 1) currentZoom = 1;

        currentScale = currentZoom;
        updateZoom();
    }

    /**
     * Splits currentZoom between the camera and the digital transform, with ratios in hundredths.
     * Below the last camera ratio the camera takes the lower bracketing ratio and currentScale is
     * 1; at the last ratio the remainder goes to scaleFilter. With ratios 100, 150, 200, 400 and
     * zoom 5 the camera sits at 4.0 and currentScale is 5 / 4 = 1.25.
     */
    private void updateZoom() {
        // Any failure here, including having no open camera, leaves currentScale as it was, and
        // the transform below is still applied.
        try {
            Camera.Parameters parameters = getCamera().getParameters();
            if (parameters.isZoomSupported()) {
                List<Integer> zoomRatios = parameters.getZoomRatios();


                // A missing or empty list is treated as a single 1x ratio, so index 0 is also the
                // last index and the whole zoom is applied digitally.
                if (zoomRatios == null || zoomRatios.size() == 0)
                {
                    zoomRatios = new ArrayList<Integer>();
                    zoomRatios.add(100);
                }

                int currentZoomIndex = getCurrentZoomIndex(zoomRatios);
                int lastZoomIndex = parameters.getZoom();
                // Parameters are written back only when the zoom index actually changes.
                if (lastZoomIndex != currentZoomIndex) {
                    parameters.setZoom(currentZoomIndex);
                    getCamera().setParameters(parameters);
                }

                // Beyond the camera's maximum zoom, scale the image digitally
                if (currentZoomIndex < zoomRatios.size() - 1)
                    currentScale = 1;
                else {
                    float cameraZoom = zoomRatios.get(currentZoomIndex) / 100f;
                    currentScale = currentZoom / cameraZoom;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uniform scale on all three axes, applied to the transform filter at the head of the
        // chain.
        final float[] transform3D = new float[16];
        Matrix.setIdentityM(transform3D, 0);
        Matrix.scaleM(transform3D, 0, currentScale, currentScale, currentScale);
        scaleFilter.setTransform3D(transform3D);

        // A leading space under 10x keeps the label the same width, as in " 5.000 X ZOOM" and
        // "12.000 X ZOOM".
        if (currentZoom < 10) {
            txtZoom.setText(String.format(Locale.US, " %.3f X ZOOM", currentZoom));
        } else {
            txtZoom.setText(String.format(Locale.US, "%.3f X ZOOM", currentZoom));
        }
    }

    /**
     * Returns the lower index of the first adjacent pair whose ratios bracket currentZoom. With
     * 100, 150, 200, 400, zoom 1.8 returns 1 and exactly 4.0 returns 2, because the pair 200..400
     * matches first; when no pair brackets the zoom, the last index is returned.
     */
    private int getCurrentZoomIndex(List<Integer> zoomRatios) {
        for (int i = 0; i < zoomRatios.size() - 1; i++) {
            double a = zoomRatios.get(i) / 100.0;
            double b = zoomRatios.get(i + 1) / 100.0;
            if (a <= currentZoom && currentZoom <= b)
                return i;
        }
        return zoomRatios.size() - 1;
    }

    private Camera getCamera() {
        return cameraLoader.getCamera();
    }

    /**
     * Asks for a refocus when any axis changes by more than 0.5 between consecutive readings while
     * automatic refocus is on. The first event seeds the previous values, so it never triggers
     * one.
     */
    @Override public void onSensorChanged(SensorEvent sensorEvent) {
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];
        if (!mInitialized) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mInitialized = true;
        }
        float deltaX = Math.abs(mLastX - x);
        float deltaY = Math.abs(mLastY - y);
        float deltaZ = Math.abs(mLastZ - z);
        if (autoFocusEnabled && (deltaX > .5 || deltaY > .5 || deltaZ > .5)) {
            needFocus();
        }
        mLastX = x;
        mLastY = y;
        mLastZ = z;

    }

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Every 500 ms, on the UI thread, runs autoFocus when a refocus is pending and more than 1000
     * ms have passed since the last request. Each new motion refreshes lastNeedFocus, so focusing
     * waits until the phone has been still for about a second. A second call while the timer
     * exists does nothing.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override public void run() {

                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            long now = new Date().getTime();
                            if (needFocus && now - lastNeedFocus > 1000) autoFocus();
                        }
                    });
                }
            }, 0, 500);
        }
    }

    /**
     * The focus progress is hidden here as well, because no further poll will run to finish a
     * pending refocus.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;

            processingLayout.setVisibility(View.INVISIBLE);
            myProgressBar.stop();
        }
    }

    /**
     * Marks a refocus as pending, shows the progress indicator and restarts the one-second quiet
     * period.
     */
    private void needFocus() {
        needFocus = true;

        processingLayout.setVisibility(View.VISIBLE);
        myProgressBar.start();
        lastNeedFocus = new Date().getTime();
    }

    /**
     * Only AUTO and MACRO focus modes run an autofocus pass and clear needFocus; the callback
     * hides the progress and shows a success or failure icon for 1 s. In any other mode the
     * progress is hidden but needFocus stays set, so the timer keeps calling here every 500 ms.
     */
    private void autoFocus() {
        if (getCamera() != null) {
            try {
                String focusMode = getCamera().getParameters().getFocusMode();
                if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override public void onAutoFocus(boolean success, Camera camera) {
                            processingLayout.setVisibility(View.INVISIBLE);
                            myProgressBar.stop();
                            imgFocus.setImageResource(success ? R.drawable.focus_succeed : R.drawable.focus_failed);
                            focusHandler.postDelayed(focusRunnable, 1000);
                        }
                    });
                    // Cleared right after the pass starts, so the next timer poll does not start
                    // another one.
                    needFocus = false;
                } else {
                    processingLayout.setVisibility(View.INVISIBLE);
                    myProgressBar.stop();
                }
            } catch (Exception e) {
                processingLayout.setVisibility(View.INVISIBLE);
                myProgressBar.stop();
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets a single focus area of weight 1000 around the tap, switches to FOCUS_MODE_AUTO and
     * places the indicator at the touch point. The focus pass itself comes from needFocus at the
     * end, which the 500 ms timer turns into autoFocus about a second later. When the camera
     * supports no focus areas, only that delayed pass runs.
     */
    private void touchFocus(Rect touchFocusArea, final Point touchPoint) {
        if (getCamera() != null) {
            try {
                focusHandler.removeCallbacks(focusRunnable);
                imgFocus.setImageResource(R.drawable.focus);
                Camera.Parameters params = getCamera().getParameters();
                if (params.getMaxNumFocusAreas() != 0) {
                    // Map view coordinates to the camera's -1000..1000 focus space
                    final Rect targetFocusRect = new Rect();
                    // Camera focus areas use -1000..1000 on both axes. Integer maths: on a 1080 px
                    // wide view, left 540 gives 540 * 2000 / 1080 - 1000 = 0, the centre. A touch
                    // near an edge is cut back to that range.
                    targetFocusRect.set(
                            touchFocusArea.left * 2000 / mGPUImageView.getWidth() - 1000,
                            touchFocusArea.top * 2000 / mGPUImageView.getHeight() - 1000,
                            touchFocusArea.right * 2000 / mGPUImageView.getWidth() - 1000,
                            touchFocusArea.bottom * 2000 / mGPUImageView.getHeight() - 1000);
                    // Clips the rectangle to the valid range; Rect.intersect changes nothing when
                    // there is no overlap at all.
                    targetFocusRect.intersect(-1000, -1000, 1000, 1000);


                    List<Camera.Area> focusList = new ArrayList<Camera.Area>();
                    Camera.Area focusArea = new Camera.Area(targetFocusRect, 1000);
                    focusList.add(focusArea);

                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    params.setFocusAreas(focusList);

                    getCamera().setParameters(params);

                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The margins subtract half the indicator's size so it is centred on the raw
                    // screen point.
                    rl.setMargins(touchPoint.x - imgFocus.getWidth() / 2, touchPoint.y - imgFocus.getHeight() / 2, 0, 0);
                    imgFocus.setVisibility(View.VISIBLE);
                    imgFocus.setLayoutParams(rl);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the failed icon is shown and hidden after 1 s, and needFocus below
                // still runs.
                imgFocus.setImageResource(R.drawable.focus_failed);
                focusHandler.postDelayed(focusRunnable, 1000);
            }

            needFocus();
        }
    }

    /**
     * Screen size in pixels, later passed to the movie writer as the recording size.
     */
    public void initScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Returns false and starts an asynchronous request with code 100 when storage write permission
     * is missing; the answer arrives in onRequestPermissionsResult.
     */
    private boolean checkPermissionsForCapture() {
        boolean result = true;
        int check = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (check != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            result = false;
        }
        return result;
    }

    /**
     * Same for storage and microphone together, using request code 200.
     */
    private boolean checkPermissionsForRecord() {
        boolean result = true;
        int check1 = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int check2 = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO);
        if (check1 != PackageManager.PERMISSION_GRANTED || check2 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 200);
            result = false;
        }
        return result;
    }

    /**
     * isOK is true unless some requested permission was refused; an empty grantResults also leaves
     * it true. On success the pending capture or recording is retried after 1 s if the preview
     * exists, and on refusal layInfo shows the reason and the settings button.
     */
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean isOK = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                isOK = false;
                break;
            }
        }
        switch (requestCode) {
            case 100: {
                if (isOK) {
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            if (mGPUImageView != null) {
                                capture();
                            }
                        }
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.capture_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 200: {
                if (isOK) {
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            if (mGPUImageView != null) {
                                toggleRecording();
                            }
                        }
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.record_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    /**
     * Hides the info panel and opens this app's system settings page, where the refused permission
     * can be granted; it takes a View so it can serve as a click handler.
     */
    public void btnTurnOn_Click(View v) {
        layInfo.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Back first dismisses the info panel and leaves the screen only when the panel is not
     * showing.
     */
    @Override public void onBackPressed() {
        if (layInfo.getVisibility() == View.VISIBLE) layInfo.setVisibility(View.GONE);
        else super.onBackPressed();
    }

    /**
     * Creates the interstitial and starts loading it. After an ad closes, another is loaded at
     * once; after a load failure, loading is retried in 10 s.
     */
    private void initAdMob() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override public void onAdClosed() {
                loadAds();
            }

            @Override public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        loadAds();
                    }
                }, 10000);
            }
        });
        loadAds();
    }

    /**
     * Shows a loaded ad only when more than AdInterval has passed since the last one, and
     * otherwise makes sure a load is under way; either step happens only while some activity is
     * visible.
     */
    private void showInterstitial() {
        if (!NVApplication.isAnyActivityVisible()) //If no activity is visible, do not show ads
            return;

        long now = System.currentTimeMillis();
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && now - lastAdShown > AdInterval) {
            lastAdShown = System.currentTimeMillis();
            mInterstitialAd.show();
        } else {
            if (!NVApplication.isAnyActivityVisible()) //If no activity is visible, do not load ads
                return;

            loadAds();
        }
    }

    private void loadAds() {
        // Loads only when the ad exists and is neither loading nor loaded, so repeated calls never
        // stack requests.
        if (!(mInterstitialAd != null && !mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()))
            return;

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Each SHOW_AD broadcast only asks for an ad; showInterstitial decides whether one appears.
     */
    BroadcastReceiver showAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.showInterstitial();
        }
    };
}
