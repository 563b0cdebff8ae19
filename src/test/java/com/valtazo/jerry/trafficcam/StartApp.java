/*
 * Finds the launcher activity through the package manager instead of naming a class, so it follows
 * whatever the manifest declares. It then writes each group with its camera count to standard
 * output and draws the window's decor view into a bitmap, which the native graphics mode fills
 * with real pixels. It asserts nothing, so it fails only when a step throws.
 */
package com.valtazo.jerry.trafficcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start in Robolectric, its host here: opens the activity of the launcher intent as
 * Android would, prints the groups it shows and saves a picture of the screen as target/camlist.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when no activity is declared as the launcher, and
        // the next line would then throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The launch intent is passed so the activity sees the intent it would be started with.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        ExpandableListAdapter groups = ((ExpandableListView) activity.findViewById(R.id.expandlist)).getExpandableListAdapter();
        System.out.println("Started " + launcher.getSimpleName() + ", groups shown:");
        for (int g = 0; g < groups.getGroupCount(); g++) {
            System.out.println("  " + groups.getGroup(g) + " (" + groups.getChildrenCount(g) + " cameras)");
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; this relies on setup having laid the
        // window out, since a zero width or height makes createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so the target folder must already exist
        // there or the stream can't be opened.
        try (FileOutputStream out = new FileOutputStream("target/camlist.png")) {
            // PNG is lossless and ignores the quality argument.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/camlist.png");
    }
}
