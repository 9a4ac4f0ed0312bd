/*
 * Robolectric tests of the home screen. They cover the launcher entry, tile touch highlights, the
 * label font, the camera and gallery paths into the editor, the settings dialog's three entries
 * and the exit confirmation. tap clicks a tile, moves the clock a full second, and then takes and
 * clears the activity started for a result. MediaScan answers the media store calls the camera
 * path makes: for any path it is called with, it records that path and returns one fixed content
 * item. The helpers idle and touch and the STORAGE array are shared with EditorActivityTest.
 */
package com.soldedor.sketchphotomakereffect;

import static com.soldedor.sketchphotomakereffect.EditorActivityTest.STORAGE;
import static com.soldedor.sketchphotomakereffect.EditorActivityTest.idle;
import static com.soldedor.sketchphotomakereffect.EditorActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    static MainActivity home() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // Fails early if the manifest's launcher entry is not MainActivity, instead of testing the
        // wrong screen.
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Taps a tile and waits for the action that follows the shake. */
    static ShadowActivity.IntentForResult tap(MainActivity home, int tile) {
        home.findViewById(tile).performClick();
        idle(1000);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Clearing the queue means later lookups see only activities started after this tap.
        shadowOf(home).clearNextStartedActivities();
        return started;
    }

    /**
     * Android hands a file:// camera output of an app that targets less than 30 to the media store,
     * which scans the file into a media item; Robolectric's media store can't, so this one does.
     */
    public static class MediaScan extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance; the camera test reads the last
         * path back through the class.
         */
        static String scanned;
        static final Uri ITEM = Uri.parse("content://media/external/images/media/1");

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Whatever the method name, the path comes in as call's second argument.
            scanned = path;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ITEM);
            return out;
        }

        /**
         * The remaining methods are required ContentProvider overrides and return empty results.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void launcherOpensHomeScreenWithItsTilesAndAdStrip() {
        MainActivity home = home();
        assertTrue(home.laycamera.isShown() && home.laygallery.isShown() && home.laymore.isShown());
        float density = home.getResources().getDisplayMetrics().density;
        // The ad strip is 50 dp tall. Example: at density 2.0 that is 100 px.
        assertEquals(Math.round(50 * density), home.adstud.getHeight());
        touch(home.laycamera, MotionEvent.ACTION_DOWN, 5, 5);
        // Touching down gives the tile a background highlight, and lifting the finger removes it.
        assertNotNull(home.laycamera.getBackground());
        touch(home.laycamera, MotionEvent.ACTION_UP, 5, 5);
        assertNull(home.laycamera.getBackground());
    }

    @Test
    public void labelsDrawInTheFontAssetTheirAttributeNames() {
        TextView label = (TextView) ((ViewGroup) home().laycamera).getChildAt(0);
        Paint font = new Paint(label.getPaint());
        // Measuring the same word with the label's paint, a copy set to the asset font and a copy
        // set to the default typeface shows which font the label really uses; 0.01 px is the
        // tolerance.
        font.setTypeface(Typeface.createFromAsset(label.getContext().getAssets(), "fonts/DejaVuSerif-Bold.ttf"));
        Paint plain = new Paint(label.getPaint());
        plain.setTypeface(Typeface.DEFAULT);
        assertEquals(font.measureText("Camera"), label.getPaint().measureText("Camera"), 0.01);
        assertNotEquals(plain.measureText("Camera"), label.getPaint().measureText("Camera"), 0.01);
    }

    @Test
    public void cameraOpensTheEditorOnItsPhotoOnceStorageIsGranted() {
        MainActivity home = home();
        assertEquals(24, tap(home, R.id.laycamera).requestCode);
        // With both permissions denied, no activity is started.
        home.onRequestPermissionsResult(24, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        idle(1000);
        // The camera path is set up here with mounted storage, MediaScan registered under the
        // media store authority, and storage granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ShadowActivity.IntentForResult camera = tap(home, R.id.laycamera);
        // A second click straight after the first starts no second camera.
        home.laycamera.performClick();
        idle(1000);
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri temp = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tempfile.png"));
        assertEquals(temp.getPath(), MediaScan.scanned);
        // EXTRA_OUTPUT carries MediaScan's content item rather than the file Uri, yet the editor
        // is still given the file path.
        assertEquals(MediaScan.ITEM, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // A cancelled result starts nothing; only RESULT_OK opens the editor.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(temp.toString(), editor.getStringExtra("imagepath"));
    }

    @Test
    public void galleryOpensTheEditorOnThePickedImage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity home = home();
        ShadowActivity.IntentForResult pick = tap(home, R.id.laygallery);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri picked = Uri.parse("content://gallery/images/7");
        Bitmap image = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(picked.toString(), started.getStringExtra("imagepath"));
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, started).setup().get();
        // The editor decodes the picked image at its full 30 px width.
        assertEquals(30, editor.imagebitmap.getWidth());
    }

    @Test
    public void settingsDialogHandsEachEntryOnAndCloses() {
        MainActivity home = home();
        int[] entries = {R.id.layrate, R.id.laymore, R.id.layfb};
        String[] pages = {"market://details?id=com.soldedor.sketchphotomakereffect", "market://search?q=pub:", "https://www.facebook.com/"};
        for (int i = 0; i < entries.length; i++) {
            // Cancelling reopens the tap guard, so More answers again at once.
            tap(home, R.id.laymore);
            Dialog settings = ShadowDialog.getLatestDialog();
            assertTrue(settings.isShowing());
            // The dialog is three quarters of home.size[0] wide. Example: 720 gives 540.
            assertEquals(home.size[0] * 3 / 4, settings.getWindow().getAttributes().width);
            settings.findViewById(entries[i]).performClick();
            idle(100);
            Intent page = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            // Only the start of each address is checked.
            assertTrue(page.getDataString().startsWith(pages[i]));
            assertFalse(settings.isShowing());
        }
    }

    @Test
    public void backAsksBeforeLeavingTheApp() {
        MainActivity home = home();
        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(home.isFinishing());
    }
}
