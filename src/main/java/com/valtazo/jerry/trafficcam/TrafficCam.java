/*
 * Shows one camera. onCreate reads the camera name and area from the starting intent, fills the
 * two header texts, then starts a background load whose result onPostExecute either puts in the
 * image view or turns into a status message. The camera name in camLink is the state that the
 * picture load and the bookmark menu share. The menu holds a single item whose selection flips the
 * camera's bookmark in PreferenceUtils and reports which way it went.
 */
package com.valtazo.jerry.trafficcam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows the camera named by the extra CLcamLink, in the area CamArea, with its current picture
 * from the traffic-image server. A menu item toggles the camera's bookmark.
 */
public class TrafficCam extends ActionBarActivity {
    /**
     * The id of the only item this activity adds; selections with any other id go to the
     * superclass.
     */
    private static final int MENU_BOOKMARK = Menu.FIRST;

    String camLink;
    ImageView ivCam;
    TextView tvStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trafficcam);

        // Kept in a field because onOptionsItemSelected bookmarks this same name after onCreate
        // has returned.
        camLink = getIntent().getStringExtra("CLcamLink");
        ((TextView) findViewById(R.id.tvCamName)).setText(camLink);
        ((TextView) findViewById(R.id.tvCamArea)).setText(getIntent().getStringExtra("CamArea"));
        // Both views are looked up once here because onPostExecute writes to them later, after the
        // load ends.
        ivCam = (ImageView) findViewById(R.id.ivCam);
        tvStatus = (TextView) findViewById(R.id.tvStatus);

        // The picture's address is the server setting followed by the camera's info field.
        new LoadPicture().execute(getString(R.string.cam_server)
                + LocationInfo.get(getBaseContext()).getCameraInfo(camLink));
    }

    /**
     * Fetches the picture off the main thread. Null means it can't be had: server down, or no
     * picture under that name.
     */
    private class LoadPicture extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... address) {
            try {
                // A malformed address throws MalformedURLException, which is an IOException, so it
                // also ends as a null result.
                InputStream in = new URL(address[0]).openStream();
                try {
                    // decodeStream gives null for data that is not a picture, so that case also
                    // reaches the "not available" message.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    // The finally block closes the stream whether decoding returns or throws.
                    in.close();
                }
            } catch (IOException e) {
                Log.d("LoadPicture", address[0] + " " + e);
                return null;
            }
        }

        /**
         * Runs on the main thread after doInBackground, so it may touch the views.
         */
        @Override
        protected void onPostExecute(Bitmap picture) {
            if (picture != null) {
                ivCam.setImageBitmap(picture);
                // Clearing the status also ends the wait in TrafficCamTest.open, which polls while
                // the text starts with Loading.
                tvStatus.setText("");
            } else {
                tvStatus.setText("Picture not available");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Group 0, order 0; the icon is always the outline star, whether or not the camera is
        // already bookmarked.
        MenuItem itemAdd = menu.add(0, MENU_BOOKMARK, 0, "Bookmark");
        itemAdd.setIcon(android.R.drawable.star_big_off);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_BOOKMARK) {
            return super.onOptionsItemSelected(item);
        }
        // saveBookmark toggles: 1 when added, 0 when removed
        int result = PreferenceUtils.getInstance(this).saveBookmark(camLink);
        // Any result other than 1 is reported as a removal.
        Toast.makeText(this, result == 1 ? "Bookmark added" : "Bookmark removed", Toast.LENGTH_SHORT).show();
        return true;
    }
}
