/*
 * Drives CameraList through Robolectric as a user would and checks what it builds: the region
 * groups and their cameras, where a tap leads, how a bookmark becomes a top group, the exit and
 * credits dialogs, and the name lookups in LocationInfo and PreferenceUtils. Each test first
 * clears the two singletons so one test's bookmarks and tap state can't reach the next. tapCamera,
 * groups and resetSingletons are static so TrafficCamTest reuses them on its own activities.
 */
package com.valtazo.jerry.trafficcam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
    private ActivityController<CameraList> controller;
    private CameraList activity;

    /** LocationInfo and PreferenceUtils are process singletons, which Robolectric keeps between tests. */
    static void resetSingletons() {
        // The names are those of the private static holders in the two classes; ReflectionHelpers
        // throws if a field is missing, so renaming one there breaks these tests at run time, not
        // compile time.
        ReflectionHelpers.setStaticField(LocationInfo.class, "sLocationInfo", null);
        ReflectionHelpers.setStaticField(PreferenceUtils.class, "mInstance", null);
    }

    /** Taps a camera in the list as a user would; returns the intent that the tap started. */
    static Intent tapCamera(CameraList activity, int group, int child) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandlist);
        // The group must be expanded first, or the child has no row in the visible list to click.
        list.expandGroup(group);
        // Converts (group, child) to a packed position, then to its index among the visible rows:
        // tapping group 2 child 1 on a fresh list with only group 2 open gives row 4, after the
        // rows for groups 0, 1, 2 and child 0.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        // getNextStartedActivity also removes the intent it returns, so a later call sees only
        // starts made after this one.
        return shadowOf(activity).getNextStartedActivity();
    }

    static List<String> groups(CameraList activity) {
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.expandlist)).getExpandableListAdapter();
        List<String> groups = new ArrayList<String>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            groups.add((String) adapter.getGroup(g));
        }
        return groups;
    }

    @Before
    public void setUp() {
        resetSingletons();
    }

    private ExpandableListView start() {
        // setup runs the activity through create, start, post-create, resume and visible, so the
        // list is filled when start returns.
        controller = Robolectric.buildActivity(CameraList.class).setup();
        activity = controller.get();
        return (ExpandableListView) activity.findViewById(R.id.expandlist);
    }

    @Test
    public void startShowsWelcomeToolbarAndEachRegionWithItsCameras() {
        ExpandableListView list = start();
        assertEquals("Welcome to SG Traffic Cam!", ((TextView) activity.findViewById(R.id.tvText)).getText().toString());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.my_awesome_toolbar);
        assertEquals("SG Traffic Cam", toolbar.getTitle());
        assertNotNull(toolbar.getLogo());

        assertEquals(Arrays.asList("AYE", "BKE", "CTE", "PIE"), groups(activity));
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getChildrenCount(1));
        assertEquals("Woodlands Causeway", adapter.getChild(1, 0));
        assertEquals("Woodlands Checkpoint", adapter.getChild(1, 1));
    }

    @Test
    public void tappingACameraOpensItAndItsRegionIsExpandedOnReturn() {
        ExpandableListView list = start();
        Intent opened = tapCamera(activity, 2, 1);
        assertEquals(TrafficCam.class.getName(), opened.getComponent().getClassName());
        assertEquals("CTE", opened.getStringExtra("CamArea"));
        assertEquals("Braddell Flyover", opened.getStringExtra("CLcamLink"));

        // Pausing then resuming stands for coming back from the camera screen; the list must
        // reopen the region last tapped and leave the others closed.
        controller.pause().resume();
        assertTrue(list.isGroupExpanded(2));
        assertFalse(list.isGroupExpanded(0));
    }

    @Test
    public void bookmarkShowsOnTopAndExpandingItOpensTheCameraInItsRegion() {
        // The bookmark is saved before start so CameraList finds it while building its groups.
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).saveBookmark("Kallang Way");
        ExpandableListView list = start();
        assertEquals(Arrays.asList("BM:Kallang Way", "AYE", "BKE", "CTE", "PIE"), groups(activity));
        // The bookmark group has no cameras of its own, so it has no children to tap.
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));

        // Expanding the bookmark group is itself what opens the camera, and the intent still
        // carries the camera's region, PIE.
        list.expandGroup(0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrafficCam.class.getName(), opened.getComponent().getClassName());
        assertEquals("PIE", opened.getStringExtra("CamArea"));
        assertEquals("Kallang Way", opened.getStringExtra("CLcamLink"));
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The button's click and dismissal go through messages on the main looper; idling runs
        // them before the caller checks isShowing or isFinishing.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void exitCreditsAndBackOpenTheirDialogs() {
        start();
        // Menu.FIRST + 1 is the credits item and Menu.FIRST the exit item in CameraList's menu.
        shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
        AlertDialog credits = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Credits", shadowOf(credits).getTitle());
        assertTrue(((TextView) credits.findViewById(R.id.textcode)).getText().toString().startsWith("Sample Works"));

        shadowOf(activity).clickMenuItem(Menu.FIRST);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(exit).getMessage());
        answer(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        // onKeyDown returns true for Back, handling it with an exit dialog instead of closing the
        // activity at once.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("SG Traffic Cam", shadowOf(back).getTitle());
        assertEquals("Are you sure you want to exit?", shadowOf(back).getMessage());
        answer(back, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(back.isShowing());
        assertFalse(activity.isFinishing());
        answer(back, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        // A second, fresh start checks that the menu's exit dialog, not only Back's, finishes the
        // activity on the positive answer.
        start();
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lookupsGiveEmptyForUnknownNamesAndBookmarksToggle() {
        Context context = RuntimeEnvironment.getApplication();
        LocationInfo info = LocationInfo.get(context);
        // getCameraLoc finds the camera though the name is given in lower case.
        assertEquals("BKE", info.getCameraLoc("woodlands causeway"));
        assertEquals("2701.jpg", info.getCameraInfo("Woodlands Causeway"));
        // Unknown names give empty strings and an empty listing, not null or an exception.
        assertEquals("", info.getCameraLoc("Nowhere"));
        assertEquals("", info.getCameraInfo("Nowhere"));
        assertTrue(info.getListingCamera("Nowhere").isEmpty());

        PreferenceUtils prefs = PreferenceUtils.getInstance(context);
        // 999 is what getTapLocation gives before any tap has been saved.
        assertEquals(999, prefs.getTapLocation());
        assertEquals(1, prefs.saveBookmark("Kallang Way"));
        assertEquals(1, prefs.saveBookmark("Keppel Viaduct"));
        // Saving a name that is already bookmarked removes it and returns 0.
        assertEquals(0, prefs.saveBookmark("Kallang Way"));
        // Dropping the singleton makes getInstance build a new one, so the check below proves the
        // toggles were stored, with the stored name prefixed BM:.
        resetSingletons();
        assertEquals(Collections.singleton("BM:Keppel Viaduct"), PreferenceUtils.getInstance(context).getBookmark());
    }
}
