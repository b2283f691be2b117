package quanolia.starlocator.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import quanolia.starlocator.NVApplication;
import quanolia.starlocator.R;

/**
 * Manager class which holds data about photo and video files
 */
public class FileManager {

    /**
     * Entries keep directory listing order followed by later additions, so the last entry is the
     * most recently added file.
     */
    private ArrayList<String> arrFiles = new ArrayList<>();
    private static FileManager instance = null;

    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    public String getFilesPath() {
        return NVApplication.getContext().getApplicationContext().getFilesDir().toString();
    }

    public static String createFileNameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        return url.replaceAll("[^a-zA-Z0-9]", "");
    }

    public void initPhotosPaths() {
        // The list is cleared first, so rescanning replaces entries instead of duplicating them.
        arrFiles.clear();

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                NVApplication.getContext().getString(R.string.folder_name));

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        // listFiles returns null when the path is not a readable directory, for example if mkdirs
        // failed; the list then stays empty.
        File[] files = mediaStorageDir.listFiles();
        if (files != null) {
            for (File f : files) {
                arrFiles.add(f.getAbsolutePath());
            }
        }
    }

    public void addPhoto(File file) {
        Log.d("FileManager", "uri = " + file.toString());
        // Stores File.toString, which is the path as the File was constructed, whereas addVideo
        // stores the absolute path.
        arrFiles.add(file.toString());
    }

    public void addVideo(File file) {
        Log.d("FileManager", "uri = " + file.getAbsolutePath());
        arrFiles.add(file.getAbsolutePath());
    }

    public void deleteFile(int pos) {
        arrFiles.remove(pos);
    }

    public String getLastPhotoUri() {
        // On an empty list the emptiness check returns null before index -1 is ever used.
        return getUriForPosition(arrFiles.size() - 1);
    }

    public String getUriForPosition(int pos) {
        if (arrFiles.isEmpty()) {
            return null;
        }
        // A non-empty list with pos out of range throws IndexOutOfBoundsException.
        return "file:///" + arrFiles.get(pos);
    }

    public String getPath(int pos) {
        if (arrFiles.isEmpty()) {
            return null;
        }
        return arrFiles.get(pos);
    }

    public static boolean isPhoto(String fileUri) {
        // The suffix test is case-sensitive and needs no dot, so "photo.JPG" is false.
        return fileUri.endsWith("jpg") || fileUri.endsWith("png") || fileUri.endsWith("jpeg");
    }

    public int getFilesCount() {
        return arrFiles.size();
    }

}
