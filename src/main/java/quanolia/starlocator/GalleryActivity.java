/*
 * Shows the files FileManager lists as swipeable pages. Photos are drawn by Glide, and videos sit
 * behind a play button that hands the file to another app. The FileManager singleton is the shared
 * state: the adapter asks it for the count and for each page's path. Deleting removes the file on
 * disk and its entry in the list before the adapter is told to rebuild. The empty text and the
 * delete button follow the count after creation and after every delete, and finishing the screen
 * sends the SHOW_AD local broadcast.
 */
package quanolia.starlocator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

import quanolia.starlocator.utils.FileManager;

/**
 * Pages through the photos and videos that FileManager lists, opening on the last one. Closing it
 * asks the camera screen for an interstitial.
 */
public class GalleryActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private View btnDelete;
    private View txtEmpty;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        viewPager = findViewById(R.id.viewPager);
        btnDelete = findViewById(R.id.btnDelete);
        txtEmpty = findViewById(R.id.txtEmpty);
        viewPager.setAdapter(new GalleryAdapter());
        // Opens on the last entry; with three files that is position 2.
        viewPager.setCurrentItem(FileManager.getInstance().getFilesCount() - 1, false);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                deleteCurrent();
            }
        });
        updateEmpty();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the system destroys the screen only to recreate it, as on
        // rotation, so only a real close asks for an ad.
        if (isFinishing()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        }
    }

    /**
     * Deletes the shown file from storage and from the list; the pager then shows the next one.
     */
    private void deleteCurrent() {
        FileManager fileManager = FileManager.getInstance();
        int position = viewPager.getCurrentItem();
        // The path must be read before deleteFile, since afterwards this position names the next
        // entry.
        new File(fileManager.getPath(position)).delete();
        fileManager.deleteFile(position);
        // Together with POSITION_NONE in getItemPosition this drops every page and rebuilds the
        // visible ones from the shortened list.
        viewPager.getAdapter().notifyDataSetChanged();
        updateEmpty();
    }

    private void updateEmpty() {
        // An empty list shows the text and hides the delete button, so the button cannot be tapped
        // with no file at the current position.
        boolean empty = FileManager.getInstance().getFilesCount() == 0;
        txtEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        btnDelete.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private class GalleryAdapter extends PagerAdapter {
        @Override public int getCount() {
            return FileManager.getInstance().getFilesCount();
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Every page is rebuilt after a delete, as positions move.
         */
        @Override public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(GalleryActivity.this).inflate(R.layout.gallery_page, container, false);
            final String path = FileManager.getInstance().getPath(position);
            View btnPlay = page.findViewById(R.id.btnPlay);
            if (FileManager.isPhoto(path)) {
                btnPlay.setVisibility(View.GONE);
                Glide.with(GalleryActivity.this).load(FileManager.getInstance().getUriForPosition(position))
                        .into((ImageView) page.findViewById(R.id.imgPhoto));
            } else {
                // The path is final so the listener can use it when tapped; the video opens as a
                // file URI of type video/mp4 in whichever app handles ACTION_VIEW.
                btnPlay.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(path)), "video/mp4");
                        startActivity(intent);
                    }
                });
            }
            // instantiateItem must add the page itself, and the returned page is the key that
            // isViewFromObject matches.
            container.addView(page);
            return page;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
