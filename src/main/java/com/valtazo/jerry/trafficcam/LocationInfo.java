package com.valtazo.jerry.trafficcam;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton over the camera string arrays. Each cam_loc entry is comma-separated: region, camera
 * name, then camera info.
 */
public class LocationInfo {

    private ArrayList<String> locList;
    private static LocationInfo sLocationInfo;
    private static List<String> fullList;
    private Context mAppContext;
    List<String> camList, camLoc, camId;

    private LocationInfo(Context appContext) {
        mAppContext = appContext;
    }

    /**
     * Only the first call's application context is kept and used for the rest of the process, so no
     * activity is held. fullList is read once.
     */
    public static LocationInfo get(Context appContext) {
        if (sLocationInfo == null) {
            sLocationInfo = new LocationInfo(appContext.getApplicationContext());
            //get all information from the Array Strings.xml
            fullList = Arrays.asList(appContext.getResources().getStringArray(R.array.cam_loc));
        }
        return sLocationInfo;
    }

    //Get the region name //camArea
    public List<String> getListingHeader() {
        // A new mutable list each call, so callers may add to it (CameraList prepends bookmarks)
        // without affecting later calls.
        return new ArrayList<String>(Arrays.asList(
                mAppContext.getResources().getStringArray(R.array.cam_list)));
    }

    //Get camera name : For a particular region
    public List<String> getListingCamera(String loc) {
        // Matches the region field case-insensitively and keeps resource order. Returns an empty
        // list when no entry matches.
        List<String> cameras = new ArrayList<String>();

        for (int i = 0; i < fullList.size(); i++) {

            if (fullList.get(i).split(",")[0].equalsIgnoreCase(loc)) { //if str[0] == loc
                cameras.add(fullList.get(i).split(",")[1]);
            }
        }

        return cameras;
    }


    //Get the camera location : Used in BookMark
    public String getCameraLoc(String camName) {
        // Returns the region of the last matching entry, or "" if none match. Every entry must
        // have a second field.
        String output = "";

        for (int i = 0; i < fullList.size(); i++) {
            if (fullList.get(i).split(",")[1].equalsIgnoreCase(camName)) {
                output = fullList.get(i).split(",")[0];
            }
        }
        return output;
    }

    //Get the camera info (third field) for a camera name
    public String getCameraInfo(String camName) {
        Log.d("Location", camName);

        // Returns the third field of the last match, or "". Every entry needs a second field, and
        // a matching one also needs a third.
        String output = "";

        for (int i = 0; i < fullList.size(); i++) {
            if (fullList.get(i).split(",")[1].equalsIgnoreCase(camName)) {
                output = fullList.get(i).split(",")[2];
            }
        }
        return output;
    }

    public void getListingHeader2() {

        camList = Arrays.asList(mAppContext.getResources().getStringArray(R.array.cam_list));
        camLoc = Arrays.asList(mAppContext.getResources().getStringArray(R.array.cam_loc));
        camId = Arrays.asList(mAppContext.getResources().getStringArray(R.array.cam_id));

        HashMap<String, ArrayList<String>> headerItem = new HashMap<String, ArrayList<String>>();

    }

    public void prepareData() {

    }
}
