/*
 * Keeps the list screen's small state in one private shared-preferences file: a toggled set of
 * "BM:"-prefixed bookmark names, an interval counter, and the last tapped group index. Callers
 * share one lazily created instance through getInstance. The instance holds a single editor and an
 * in-memory bookmark set, and each save call writes through the editor and commits at once.
 * Readers of bookmarks get the in-memory set, so toggles are visible immediately.
 */
package com.valtazo.jerry.trafficcam;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PreferenceUtils {

    private static PreferenceUtils mInstance;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor editor;
    String interRecord = "interRecordv01";
    String recordCount = "recordCount";
    String gpPos = "gpPos";
    String bookmarkRecord = "bookmark";

    int mode = Context.MODE_PRIVATE;

    Set<String> bookmarkSet;

    public ArrayList<String> allBookmarks;

    public static PreferenceUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PreferenceUtils(context);
        }
        return mInstance;
    }

    public PreferenceUtils(Context context) {
        this.mSharedPreferences = context.getSharedPreferences(interRecord, mode);
        this.editor = this.mSharedPreferences.edit();
        // copy, so changes are detected and written when the set is stored back
        bookmarkSet = new HashSet<String>(this.mSharedPreferences.getStringSet(bookmarkRecord, new HashSet<String>()));
        allBookmarks = new ArrayList<String>();
    }

    /**
     * Returns the live field rather than a new set, so CameraList's prepareData iterates the
     * latest toggles.
     */
    public Set<String> getBookmark() {
        Log.d("getBookmark size:", bookmarkSet.size() + ".");
        return bookmarkSet;
    }

    // toggles the bookmark: returns 1 when added, 0 when removed
    public int saveBookmark(String camName) {

        // The "BM:" prefix lets CameraList's expand listener tell bookmark groups from region
        // names by splitting on ':'.
        String bmString = "BM:" + camName;
        int result;

        if (bookmarkSet !=null && bookmarkSet.size() > 0) { //not empty
            if (bookmarkSet.contains(bmString)) { //already bookmarked: remove
                bookmarkSet.remove(bmString);
                result = 0;
            } else {
                bookmarkSet.add(bmString);
                result = 1;
            }
        } else {
            bookmarkSet.add(bmString);
            result = 1;
        }

        editor.putStringSet(bookmarkRecord, bookmarkSet);
        editor.commit();

        return result;
    }

    public int getIntervalRecord() { // Return the Interval Record
        return this.mSharedPreferences.getInt(recordCount, 0);
    }

    public void saveIntervalRecord(int recordCountVal) {

        this.editor.remove(recordCount);
        this.editor.putInt(recordCount, recordCountVal);
        this.editor.commit();
    }

    public void saveTapLocation(int groupPosition) {

        this.editor.remove(gpPos);
        this.editor.putInt(gpPos, groupPosition);
        this.editor.commit();
    }

    public int getTapLocation() {
        return this.mSharedPreferences.getInt(gpPos, 999); //999 means nothing
    }

}
