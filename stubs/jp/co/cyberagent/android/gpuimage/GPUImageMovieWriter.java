/*
 * Stand-in for the movie writer filter of the GPUImage variant that the app uses (stubs/): no
 * frames are encoded; startRecording creates the file at path and stopRecording closes it.
 */
package jp.co.cyberagent.android.gpuimage;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageMovieWriter extends GPUImageFilter {
    private FileOutputStream output;

    public void startRecording(String path, int width, int height, int degrees) {
        try {
            output = new FileOutputStream(path);
            Log.i("GPUImageMovieWriter", "recording " + width + "x" + height + " at " + degrees + " degrees to " + path);
        } catch (IOException e) {
            Log.e("GPUImageMovieWriter", "cannot create " + path, e);
        }
    }

    public void stopRecording() {
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                Log.e("GPUImageMovieWriter", "cannot close the recording", e);
            }
            output = null;
        }
    }
}
