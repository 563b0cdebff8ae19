/*
 * Checks TrafficCam from the user's side: a real tap in CameraList produces the intent, the
 * picture is fetched over HTTP from a server process started for the test, and the bookmark menu
 * is used between pauses and resumes of the list. Because LoadPicture works on a background
 * thread, open polls the status text and idles the main looper until onPostExecute has run.
 * Singletons are cleared before each test through CameraListTest's helper.
 */
package com.valtazo.jerry.trafficcam;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrafficCamTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        CameraListTest.resetSingletons();
    }

    /** Starts stubs/ImageServer on the port of the app's cam_server setting, serving a 7x5 picture as 2701.jpg. */
    private Process startServer() throws Exception {
        // 2701.jpg is what getCameraInfo gives for Woodlands Causeway, the camera tapped below;
        // the content is PNG, which is fine because BitmapFactory goes by the content, not the
        // name.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), "2701.jpg"));
        // The port comes from the app's own setting, so the server listens where TrafficCam will
        // ask; a setting with no explicit port would give -1 here.
        String port = String.valueOf(new URL(RuntimeEnvironment.getApplication().getString(R.string.cam_server)).getPort());
        // Runs the server's source file directly with the Java installation running the tests;
        // inheritIO puts its output in the test log.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ImageServer.java",
                folder.getRoot().getPath(), port).inheritIO().start();
        // Tries to connect up to 300 times, 50 ms apart, about 15 seconds in all; the socket
        // closes at once, since it only proves the port is open.
        for (int i = 0; i < 300; i++) {
            try (Socket ignored = new Socket("localhost", Integer.parseInt(port))) {
                return server;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        // The process is killed if the port never opened, so it can't outlive the test.
        server.destroy();
        throw new AssertionError("image server did not start");
    }

    /** Opens TrafficCam with the intent and waits until its picture has come or failed. */
    private static TrafficCam open(Intent intent) throws InterruptedException {
        TrafficCam camera = Robolectric.buildActivity(TrafficCam.class, intent).setup().get();
        TextView status = (TextView) camera.findViewById(R.id.tvStatus);
        // Up to 200 rounds of 25 ms, about 5 seconds; each round idles the main looper so a
        // finished load's onPostExecute runs, and the loop stops once the status no longer starts
        // with Loading.
        for (int i = 0; i < 200 && status.getText().toString().startsWith("Loading"); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        return camera;
    }

    private static String text(TrafficCam camera, int id) {
        return ((TextView) camera.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTappedCameraWithItsPictureAndSaysWhenItCantBeHad() throws Exception {
        // The intent comes from tapping BKE's first camera, Woodlands Causeway; it is made once
        // and used again after the server stops.
        Intent intent = CameraListTest.tapCamera(Robolectric.buildActivity(CameraList.class).setup().get(), 1, 0);
        Process server = startServer();
        try {
            TrafficCam camera = open(intent);
            assertEquals("Woodlands Causeway", text(camera, R.id.tvCamName));
            assertEquals("BKE", text(camera, R.id.tvCamArea));
            BitmapDrawable picture = (BitmapDrawable) ((ImageView) camera.findViewById(R.id.ivCam)).getDrawable();
            assertEquals(7, picture.getBitmap().getWidth());
            assertEquals(5, picture.getBitmap().getHeight());
        } finally {
            // waitFor makes sure the process has ended before the second open, so that load finds
            // no server.
            server.destroy();
            server.waitFor();
        }

        // With the server gone the connection fails, doInBackground returns null and the image
        // view stays empty.
        TrafficCam camera = open(intent);
        assertEquals("Picture not available", text(camera, R.id.tvStatus));
        assertNull(((ImageView) camera.findViewById(R.id.ivCam)).getDrawable());
    }

    @Test
    public void bookmarkToggleShowsThenDropsTheGroupAndTheTappedRegionStaysExpanded() {
        ActivityController<CameraList> list = Robolectric.buildActivity(CameraList.class).setup();
        Intent intent = CameraListTest.tapCamera(list.get(), 1, 0);
        ExpandableListView groups = (ExpandableListView) list.get().findViewById(R.id.expandlist);

        // Two rounds on one camera: the first toggle adds the bookmark, the second removes it.
        for (String told : new String[]{"Bookmark added", "Bookmark removed"}) {
            // Pausing the list before the camera opens and resuming it after finish stands for
            // going to the camera and back, which is when the groups must change.
            list.pause();
            TrafficCam camera = Robolectric.buildActivity(TrafficCam.class, intent).setup().get();
            shadowOf(camera).clickMenuItem(Menu.FIRST);
            assertEquals(told, ShadowToast.getTextOfLatestToast());
            camera.finish();
            list.resume();

            boolean added = told.endsWith("added");
            assertEquals(added ? Arrays.asList("BM:Woodlands Causeway", "AYE", "BKE", "CTE", "PIE")
                    : Arrays.asList("AYE", "BKE", "CTE", "PIE"), CameraListTest.groups(list.get()));
            // With the bookmark group on top, BKE moves from group 1 to 2, and the tapped region
            // stays the open one either way.
            assertTrue(groups.isGroupExpanded(added ? 2 : 1));
            assertFalse(groups.isGroupExpanded(0));
            // Resuming with the bookmark group present must not open a camera by itself; tapCamera
            // already took the start from the tap.
            assertNull(shadowOf(list.get()).getNextStartedActivity());
        }
    }
}
