package com.soldedor.sketchphotomakereffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {
    /**
     * Both storage permissions, in the same order as the grant arrays the tests pass to
     * onRequestPermissionsResult.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    static void idle(long millis) {
        // Runs every main-looper task that falls due within the given span of the fake clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A photo file, as the camera leaves it; its right half white when split, else all one colour. */
    static String photo(int width, int height, int color, boolean split) throws Exception {
        // Example: photo(64, 64, BLACK, true) leaves columns 0 to 31 black and makes columns 32 to
        // 63 white.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The split flag sits in the loop condition, so when it is false the loop does nothing.
        for (int x = width / 2; split && x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.WHITE);
            }
        }
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The editor gets this string as its imagepath extra.
        return "file://" + file.getAbsolutePath();
    }

    static EditorActivity open(String imagepath) {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("imagepath", imagepath)).setup().get();
        // Gives work posted during setup 100 ms of clock before the test reads sizes and images.
        idle(100);
        return editor;
    }

    static void click(View view) {
        view.performClick();
        // Gives work posted by the click handler 600 ms of clock to run before the test asserts.
        idle(600);
    }

    /** What an image view shows: setImageBitmap(null) leaves a drawable without a bitmap. */
    static Bitmap shown(View view) {
        // Once setImageBitmap(null) has run, this returns null, which is why cleared views are
        // checked with assertNull.
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    static Bitmap read(File png) throws Exception {
        try (FileInputStream in = new FileInputStream(png)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0. Going through
        // dispatchTouchEvent lets touch listeners and onTouchEvent both see the event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void photoIsFittedToTheSpaceKeepingItsAspectRatio() throws Exception {
        EditorActivity wide = open(photo(400, 100, Color.RED, false));
        int width = wide.layoutmain.getWidth();
        assertEquals(width, wide.layoutresize.getWidth());
        // The delta of 1 allows for rounding. Example: a 480 px wide space expects a 120 px tall
        // box, and 119 to 121 all pass.
        assertEquals(width / 4, wide.layoutresize.getHeight(), 1);
        // The bitmap shown keeps the photo's own 400 px width; only its container is fitted to the
        // space.
        assertEquals(400, shown(wide.ivshowimage).getWidth());

        EditorActivity tall = open(photo(100, 400, Color.RED, false));
        int height = tall.layoutmain.getHeight();
        assertEquals(height, tall.layoutresize.getHeight());
        assertEquals(height / 4, tall.layoutresize.getWidth(), 1);
    }

    @Test
    public void effectRowsLayAShapeOverTheSketchAndRowZeroBringsTheOriginalBack() throws Exception {
        EditorActivity editor = open(photo(64, 64, Color.BLACK, true));
        click(editor.layeffect);
        assertEquals(View.VISIBLE, editor.hlimage.getVisibility());
        View row = editor.hlimage.getChildAt(1);
        // Down and then up at row 1's left edge plus 5 form a single tap inside that row, which
        // the list's detector reports as a click on position 1.
        touch(editor.hlimage, MotionEvent.ACTION_DOWN, row.getLeft() + 5, 5);
        touch(editor.hlimage, MotionEvent.ACTION_UP, row.getLeft() + 5, 5);
        idle(100);

        assertNotNull(shown(editor.ivoverlay));
        assertEquals(150, editor.ivoverlay.getImageAlpha());
        assertEquals(View.VISIBLE, editor.seekalpha.getVisibility());
        editor.seekalpha.setProgress(20);
        assertEquals(70, editor.ivoverlay.getImageAlpha());
        // Only the chosen row's marker holds a bitmap; the other rows' markers are cleared.
        assertNull(shown(editor.hlimage.getChildAt(0).findViewById(R.id.ivStickerSelected)));
        assertNotNull(shown(editor.hlimage.getChildAt(1).findViewById(R.id.ivStickerSelected)));
        // The sketch of a photo half black, half white: white where flat, dark along the edge.
        Bitmap sketch = shown(editor.ivshowimage);
        int middle = sketch.getHeight() / 2;
        // Columns 2 and width - 3 lie inside the flat halves, well away from the edge at width /
        // 2.
        assertEquals(Color.WHITE, sketch.getPixel(2, middle));
        assertEquals(Color.WHITE, sketch.getPixel(sketch.getWidth() - 3, middle));
        int darkest = 255;
        // Scans the 7 columns from width / 2 - 3 to width / 2 + 3, because the dark line may sit a
        // pixel or two to either side. The red channel serves as the grey level.
        for (int x = sketch.getWidth() / 2 - 3; x <= sketch.getWidth() / 2 + 3; x++) {
            darkest = Math.min(darkest, Color.red(sketch.getPixel(x, middle)));
        }
        assertTrue(darkest < 60);

        // x 5 falls inside row 0.
        touch(editor.hlimage, MotionEvent.ACTION_DOWN, 5, 5);
        touch(editor.hlimage, MotionEvent.ACTION_UP, 5, 5);
        idle(100);
        assertNull(shown(editor.ivoverlay));
        assertEquals(View.GONE, editor.seekalpha.getVisibility());
        assertEquals(editor.imagebitmap, shown(editor.ivshowimage));
        click(editor.layeffect);
        assertEquals(View.GONE, editor.hlimage.getVisibility());
    }

    @Test
    public void pencilDrawsAStrokeThatEraseTakesAway() throws Exception {
        EditorActivity editor = open(photo(100, 100, Color.WHITE, false));
        click(editor.laypencil);
        int width = editor.drawview.getWidth();
        int middle = editor.drawview.getHeight() / 2;
        touch(editor.drawview, MotionEvent.ACTION_DOWN, 10, middle);
        // The drawing toolbar is hidden as soon as a stroke starts and comes back on ACTION_UP.
        assertEquals(View.GONE, editor.layoutdraw.getVisibility());
        touch(editor.drawview, MotionEvent.ACTION_MOVE, width - 10, middle);
        touch(editor.drawview, MotionEvent.ACTION_UP, width - 10, middle);
        assertEquals(View.VISIBLE, editor.layoutdraw.getVisibility());
        // Samples the middle of the stroke from a render of layoutsave, the whole stacked image,
        // so the stroke is checked as the user sees it over the photo.
        assertEquals(Color.BLACK, EditorActivity.getBitmapFromView(editor.layoutsave).getPixel(width / 2, middle));

        editor.iverase.performClick();
        touch(editor.drawview, MotionEvent.ACTION_DOWN, 10, middle);
        touch(editor.drawview, MotionEvent.ACTION_MOVE, width - 10, middle);
        touch(editor.drawview, MotionEvent.ACTION_UP, width - 10, middle);
        // The erase pass clears the stroke's pixels, and the white photo underneath shows again.
        assertEquals(Color.WHITE, EditorActivity.getBitmapFromView(editor.layoutsave).getPixel(width / 2, middle));
    }

    @Test
    public void saveWritesWhatTheImageBoxShows() throws Exception {
        // AsyncTasks now run inline on the calling thread, so save and share work has finished by
        // the time click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File dir = new File(Environment.getExternalStorageDirectory(), "Pencil Sketch");
        EditorActivity refused = open(photo(100, 100, Color.RED, false));
        click(refused.laysave);
        // With both permissions denied, nothing is written and the folder is never created.
        refused.onRequestPermissionsResult(24, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(refused.laysave.getBackground());
        assertFalse(dir.exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        EditorActivity editor = open(photo(100, 100, Color.RED, false));
        // A plain file where the folder should be: the write fails, and the user is told so.
        assertTrue(dir.createNewFile());
        click(editor.laysave);
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        // A failed write sends no media scan broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertTrue(dir.delete());

        click(editor.laysave);
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // The name is the folder name followed by digits and .png.
        assertTrue(saved[0].getName().matches("Pencil Sketch\\d+\\.png"));
        Bitmap written = read(saved[0]);
        // The file is a render of layoutsave at that view's width, not the photo at its own size.
        assertEquals(editor.layoutsave.getWidth(), written.getWidth());
        assertEquals(Color.RED, written.getPixel(written.getWidth() / 2, written.getHeight() / 2));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStartsOneChooserForAPngUntilItReturns() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        EditorActivity editor = open(photo(100, 100, Color.RED, false));
        click(editor.layshare);
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(12, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a file path that decodes as a PNG of the red photo.
        assertEquals(Color.RED, read(new File(stream.getPath())).getPixel(50, 50));

        click(editor.layshare);
        // While the chooser is still open, another share tap starts nothing. Only receiving its
        // result makes share answer again.
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        click(editor.layshare);
        assertEquals(12, shadowOf(editor).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void leavingTheEditorAsksFirst() throws Exception {
        EditorActivity editor = open(photo(100, 100, Color.RED, false));
        click(editor.ivback);
        // The negative button keeps the editor open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(editor.isFinishing());

        // The flag is cleared first, so the later assertion shows that confirming the exit sets
        // it.
        MainActivity.isNeedToShowHomeAd = false;
        editor.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(editor.isFinishing());
        assertTrue(MainActivity.isNeedToShowHomeAd);
    }
}
