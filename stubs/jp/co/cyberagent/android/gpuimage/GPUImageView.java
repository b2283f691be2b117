/*
 * Stand-in for the GPUImage renderer's view (stubs/): a plain view that holds the renderer and its
 * filter. saveToPictures writes a JPEG of what the view draws, turned by degrees.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageView extends FrameLayout {
    private final GPUImage gpuImage = new GPUImage();
    private GPUImageFilter filter;

    public interface OnPictureSavedListener {
        void onPictureSaved(File file);
    }

    public GPUImageView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        // The library hands the filter to GPUImage and requests a render; this stub only
        // initialises it.
        filter.init();
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /**
     * The real view pauses its GL surface here; this one draws no frames, so there is nothing to
     * pause.
     */
    public void onPause() {
    }

    public void saveToPictures(final String folderName, final String fileName, int degrees,
                               final OnPictureSavedListener listener) {
        Bitmap drawn = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        // Draws the view onto a Canvas, not the library's read-back of the rendered GL frame.
        draw(new Canvas(drawn));
        Matrix rotation = new Matrix();
        rotation.postRotate(degrees);
        final Bitmap picture = Bitmap.createBitmap(drawn, 0, 0, drawn.getWidth(), drawn.getHeight(), rotation, true);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override public void run() {
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
                final File file = new File(folder, fileName);
                try {
                    folder.mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    Log.e("GPUImageView", "cannot save " + file, e);
                    return;
                }
                // No media scan runs before the callback, unlike the library.
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        listener.onPictureSaved(file);
                    }
                });
            }
        }).start();
    }
}
