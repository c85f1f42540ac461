/*
 * Runs the app's launch under Robolectric and follows it to the screen that ends up showing. It
 * resolves the package's launch intent, builds the activity it names, lets the main looper run,
 * and repeats with whatever activity that one started. The last activity reached is printed with
 * the class names of its fragments. Its decor view is then drawn into a bitmap, and the bitmap is
 * saved as a PNG.
 */
package com.motorola.bodyguard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (no test: run with mvn -Pstart test). Launches the manifest's
 * launcher activity, follows the activities it starts, prints the screen that shows and writes
 * its picture to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        // The loop stops at the first activity that starts nothing, and activity keeps that last
        // one. If the package has no launch intent, activity stays null and the printing below
        // throws.
        while (intent != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Idling runs work the activity posted during setup, so an activity started from a
            // posted task is still seen by getNextStartedActivity.
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        StringBuilder screen = new StringBuilder(activity.getClass().getSimpleName());
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            screen.append(' ').append(f.getClass().getSimpleName());
        }
        System.out.println("Showing: " + screen);

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size from setup(). If either side is zero,
        // createBitmap throws instead of writing an empty picture.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the file lands in target
        // only when run from the module root.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
