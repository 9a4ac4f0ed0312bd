/*
 * Looks up the launcher activity by name instead of naming MainActivity, sets it up, and renders
 * its decor view to target/home.png. When the photo property is set, it sends RESULT_OK with the
 * file's Uri to MainActivity.onActivityResult. It then takes the editor intent that call starts,
 * sets up the editor from it and renders target/editor.png. The files are written into a relative
 * target folder, and opening the output stream fails if that folder does not exist.
 */
package com.soldedor.sketchphotomakereffect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
 * Not a test: the README's start command. Starts the app under Robolectric from its launcher
 * intent and writes a PNG of the home screen; given -Dphoto=<image>, opens the editor on it as the
 * gallery's result does and writes that screen too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        Activity home = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
        write(home, "home.png");
        String photo = System.getProperty("photo");
        if (photo != null) {
            ((MainActivity) home).onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo))));
            Intent editor = shadowOf(home).getNextStartedActivity();
            write(Robolectric.buildActivity(EditorActivity.class, editor).setup().get(), "editor.png");
        }
    }

    private static void write(Activity activity, String name) throws Exception {
        // Runs the pending main-looper tasks so the render shows the screen after posted work has
        // finished.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        File file = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            EditorActivity.getBitmapFromView(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
    }
}
