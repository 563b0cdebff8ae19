/*
 * Runs the app's main screen: an expandable list whose groups are bookmarked cameras followed by
 * region names, with each region's cameras as children, plus a banner ad and an interstitial.
 * onCreate sets up the views and ads once. onResume rebuilds the group list and the child map
 * through prepareData each time, installs a new adapter and listeners, and re-expands the region
 * the user last tapped. Tapping a camera, or expanding a bookmark group, starts TrafficCam with
 * the region in "CamArea" and the camera name in "CLcamLink". Exit from the menu or the back key
 * goes through a confirmation dialog.
 */
package com.valtazo.jerry.trafficcam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CameraList extends ActionBarActivity {
    ListView lvCamList;
    TextView tvText;
    ArrayList<String> locList;
    /**
     * Menu ids are built from Menu.FIRST so they stay distinct, and onOptionsItemSelected switches
     * on them.
     */
    private static final int MENU_EXIT = Menu.FIRST;
    private static final int MENU_CREDITS = Menu.FIRST + 1;
    private GoogleApiClient client;
    AdView adView;

    ExpandableListView expandableListView;
    MyExpandableAdapter expandableadapter;
    /**
     * Maps each region name to its camera names. Bookmark entries are never keys here, so its size
     * counts regions only.
     */
    HashMap<String, List<String>> headeritems;
    /**
     * Group titles in display order: bookmark entries first, then region names from LocationInfo.
     */
    List<String> newlocList;
    DisplayMetrics metrics;
    int width;

    InterstitialAd mInterstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camlist);

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        locList = new ArrayList<String>();

        tvText = (TextView) findViewById(R.id.tvText);
        tvText.setText("Welcome to SG Traffic Cam!");

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setLogo(R.drawable.androidicon);
        toolbar.setTitle("SG Traffic Cam");

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        requestNewInterstitial();

        // When a shown interstitial is closed, a new one starts loading at once for the next time
        // the back-key dialog offers it.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

    }

    /**
     * Runs on every resume rather than once in onCreate, so bookmarks toggled while away show up
     * when the user returns.
     */
    public void onResume() {
        super.onResume();
        Log.d("onresume", "onresume");

        // screen width, used to place the group indicator on the right
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;

        //set expandable adapter
        expandableListView = (ExpandableListView) findViewById(R.id.expandlist);

        // Places the indicator between 50dp and 10dp from the right edge. For example, width 1080
        // at density 3 gives 930 to 1050 pixels. API 18 and above use the
        // layout-direction-relative setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            expandableListView.setIndicatorBounds(width - getPixelsFromDips(50), width
                    - getPixelsFromDips(10));
        } else {
            expandableListView.setIndicatorBoundsRelative(width - getPixelsFromDips(50), width
                    - getPixelsFromDips(10));
        }

        prepareData();
        expandableadapter = new MyExpandableAdapter(this, newlocList, headeritems);
        expandableListView.setAdapter(expandableadapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // newlocList.size() - headeritems.size() is the number of bookmark groups while
                // region names are distinct keys. For example, with 2 bookmarks and 5 regions (7
                // groups), tapping group 4 saves region index 2.
                Log.d("GpPos", "GpPos" + groupPosition);

                // Saved without the bookmark groups at the top of newlocList, so the same region is
                // re-expanded on the next onResume after bookmarks change.
                PreferenceUtils.getInstance(CameraList.this).saveTapLocation(groupPosition - (newlocList.size() - headeritems.size())); // save Group Position

                Intent i = new Intent(CameraList.this.getBaseContext(), TrafficCam.class);
                i.putExtra("CamArea", newlocList.get(groupPosition));
                i.putExtra("CLcamLink", headeritems.get(newlocList.get(groupPosition)).get(childPosition));
                startActivity(i);

                // Returning false leaves the click unconsumed, so the list still runs its own
                // child-click handling.
                return false;
            }
        });

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // A title whose first ':'-separated part is "BM" is treated as a bookmark. Part
                // [1] is the camera name, and its region comes from LocationInfo.getCameraLoc, so
                // expanding such a group opens TrafficCam directly.
                String[] splitAttempt = newlocList.get(groupPosition).split(":");
                if (splitAttempt[0].equalsIgnoreCase("BM")) {

                    Intent i = new Intent(CameraList.this.getBaseContext(), TrafficCam.class);
                    i.putExtra("CamArea", LocationInfo.get(CameraList.this.getBaseContext()).getCameraLoc(splitAttempt[1]));
                    i.putExtra("CLcamLink", splitAttempt[1]);
                    startActivity(i);
                }
            }

        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
            }

        });

        // 999 is the sentinel from getTapLocation. Any other value is a region index, placed
        // after the bookmark groups.
        int lastPos = PreferenceUtils.getInstance(this).getTapLocation();
        if (lastPos != 999) { //999 means no saved position
            // Adds the current bookmark count back. A saved 2 with 3 bookmarks and 5 regions
            // expands group 2 + 8 - 5 = 5, the same region as before.
            expandableListView.expandGroup(lastPos + newlocList.size() - headeritems.size());
        }
    }


    /**
     * Must run before the adapter is built, because it replaces newlocList and headeritems. Each
     * region from getListingHeader gets its cameras from getListingCamera. Bookmarks are then
     * inserted one by one at index 0, so they sit ahead of all regions in reverse order of the
     * set's iteration, and a HashSet has no fixed order.
     */
    public void prepareData() {

        /*Write to set up the group elements here*/
        newlocList = LocationInfo.get(getBaseContext()).getListingHeader();

		/*Write to set up the child elements here*/
        headeritems = new HashMap<String, List<String>>();
        List<String> regions = LocationInfo.get(getBaseContext()).getListingHeader();
        for (int i = 0; i < regions.size(); i++) {
            String location = LocationInfo.get(getBaseContext()).getListingHeader().get(i);
            List<String> arrayListItem = LocationInfo.get(getBaseContext()).getListingCamera(location);
            headeritems.put(location, arrayListItem);
        }

        // Load the bookmark, and add in location;
        Set<String> bookmarklist = PreferenceUtils.getInstance(this).getBookmark();

        if (bookmarklist != null) {
            for (String x : bookmarklist) {
                newlocList.add(0, x);
            }
        }
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel. For example, 50dp at density 2.75 is
     * 137.5 + 0.5, which truncates to 138.
     */
    public int getPixelsFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }


    //******* Exit Menu *********//
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem itemAdd = menu.add(0, MENU_EXIT, 0, "Exit");
        MenuItem itemAdd1 = menu.add(0, MENU_CREDITS, 0, "Credits");
        itemAdd.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        itemAdd1.setIcon(android.R.drawable.ic_menu_view);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Handled ids return true. Any other id returns false so the framework keeps dispatching
        // the selection.
        switch (item.getItemId()) {
            case MENU_EXIT:
                alertBox();
                break;
            case MENU_CREDITS:
                creditBox();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public void creditBox() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View creditDetailsView = factory.inflate(R.layout.custom_dialog, null);

        AlertDialog.Builder creditDialog = new AlertDialog.Builder(this);
        creditDialog.setTitle("Credits");
        creditDialog.setIcon(R.drawable.icon);
        creditDialog.setView(creditDetailsView);

        ImageView view = (ImageView) creditDetailsView.findViewById(R.id.imagecode);

        TextView text = (TextView) creditDetailsView.findViewById(R.id.textcode);
        text.setText("Sample Works \nhttp://www.sampleworks.example");
        creditDialog.create();

        creditDialog.show();
    }

    /**
     * Used by the Exit menu item. Because of setCancelable(false), the dialog can only be left
     * through Yes, which finishes this activity, or through No.
     */
    public void alertBox() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CameraList.this.finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Intercepts only the back key. It shows an exit confirmation and returns true, so the default
     * back handling that would finish the activity is skipped. Every other key goes to the
     * superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult;

        if (keyCode == KeyEvent.KEYCODE_BACK) // if key press is the back button
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle(R.string.app_name);
            alert.setMessage("Are you sure you want to exit?");
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    CameraList.this.finish();
                }
            });

            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Staying on the screen shows the interstitial if one is ready. Otherwise a
                    // new load is requested so that one may be ready next time.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        requestNewInterstitial();
                    }
                    dialog.cancel();
                }
            });

            alert.show();
            bResult = true;
        } else {
            bResult = super.onKeyDown(keyCode, event);
        }

        return bResult;
    }

}
