/*
 * Shows a home screen with three tappable panels: one opens the camera to save a photo into a file
 * on external storage, one opens the image picker, and one opens a settings dialog with rate,
 * more-apps and Facebook actions. Each tap plays a shake animation and acts after a 1000 ms delay.
 * An isclicked flag blocks further taps until a 1500 ms timer clears it. When the camera or picker
 * returns RESULT_OK, the image's URI string goes to EditorActivity under the "imagepath" key. The
 * ad layout is filled on each resume, and the application's destroy is called with the activity.
 */
package com.soldedor.sketchphotomakereffect;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ais.application.AdApplication;
import com.aispermission.PermissionUtils;
import com.arthisoftlib.AISCommon;
import com.arthisoftlib.ArthisoftActivity;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.io.IOException;

//
//Main activity class for the app.This activity is used to provide the user option of take photo via camera or select photo from gallery.User can also go to settings menu.
//Also load admob ad.

public class MainActivity extends ArthisoftActivity implements View.OnClickListener, View.OnTouchListener {
    // Id to identify a camera image
    private static int REQ_CODE_CAMERA_IMAGE = 2;
    // Id to identify a image browser image
    private static int REQ_CODE_PICK_IMAGE = 1;
    /**
     * Container given one smart-banner height in onCreate.
     */
    LinearLayout adstud;
    LinearLayout laycamera, laygallery, laymore;
    AdApplication app;
    Animation shake;
    public static boolean isNeedToShowHomeAd;
    /**
     * Tap gate: onClick sets it false, and the 1500 ms timer or canceling the settings dialog sets
     * it true again; onBackPressed shows the exit prompt only while it is true.
     */
    boolean isclicked = true;
    /**
     * Only size[0] is read, as the width used to size the settings dialog.
     */
    int size[];
    /**
     * File in the external storage root that the camera writes into and whose URI the editor later
     * receives.
     */
    private String TEMP_PHOTO_FILE = "tempfile.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = (AdApplication) getApplication();
        size = new AISCommon(MainActivity.this).getScreenSizeInPixels();
        laycamera = findViewById(R.id.laycamera);
        laygallery = findViewById(R.id.laygallery);
        laymore = findViewById(R.id.laymore);
        adstud = findViewById(R.id.adstud);
        shake = AnimationUtils.loadAnimation(MainActivity.this, R.anim.shake);
        // Sets the ad area to the banner's pixel height for this device, fixing its space before
        // loadAd fills it.
        adstud.getLayoutParams().height = AdSize.SMART_BANNER.getHeightInPixels(MainActivity.this);
        // Each panel gets both listeners: onTouch draws the pressed frame and onClick runs the
        // action.
        laycamera.setOnClickListener(this);
        laygallery.setOnClickListener(this);
        laymore.setOnClickListener(this);
        laycamera.setOnTouchListener(this);
        laygallery.setOnTouchListener(this);
        laymore.setOnTouchListener(this);
    }

    /**
     * Hands the ad container to the application object; called from onResume, so it runs on every
     * return to this screen.
     */
    void loadAd() {
        // Load the ads here
        LinearLayout adLayout = findViewById(R.id.adLayout);
        app.setAdToLayout(adLayout, MainActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAd();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.destroy();
    }

    /**
     * Runs a panel's action 1000 ms after the tap so the shake plays first, and ignores taps while
     * isclicked is false. Example: a camera tap at 0 ms sets isclicked false, the camera flow
     * starts at 1000 ms, and isclicked is true again at 1500 ms; a second tap at 800 ms does
     * nothing.
     */
    @Override
    public void onClick(final View v) {
        if (isclicked) {
            isclicked = false;
            v.startAnimation(shake);
            // The Runnable captures the final v and reads its id only when it fires.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    switch (v.getId()) {
                        case R.id.laycamera:
                            PermissionUtils.requestPermission(MainActivity.this, 24, new PermissionUtils.OnRequestedPermissionListener() {
                                @Override
                                public void onPermissionResult(int requestCode, boolean result) {
                                    // The callback acts only when it reports the same request code
                                    // 24 passed above, the permission was granted and there is
                                    // storage for the photo; otherwise nothing opens.
                                    if (requestCode == 24 && result && getTempFile() != null) {
                                        // EXTRA_OUTPUT makes the camera write the full image into
                                        // the temp file instead of returning it in the result
                                        // Intent.
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
                                        startActivityForResult(intent, REQ_CODE_CAMERA_IMAGE);
                                    }
                                }
                            });
                            break;
                        case R.id.laygallery:
                            PermissionUtils.requestPermission(MainActivity.this, 24, new PermissionUtils.OnRequestedPermissionListener() {
                                @Override
                                public void onPermissionResult(int requestCode, boolean result) {
                                    if (requestCode == 24 && result) {
                                        // Accepts any image MIME type; the chosen URI comes back
                                        // through onActivityResult's data.
                                        Intent intent = new Intent(Intent.ACTION_PICK);
                                        intent.setType("image/*");
                                        startActivityForResult(intent, REQ_CODE_PICK_IMAGE);
                                    }
                                }
                            });

                            break;
                        case R.id.laymore:
                            // isclicked stays false until the dialog is canceled or the 1500 ms
                            // timer fires.
                            SettingDialog();
                            break;

                        default:
                            break;
                    }
                }
            }, 1000);
        }
        // Posted on every click, including ignored ones, so the gate reopens 1500 ms after the
        // latest tap.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isclicked = true;
            }
        }, 1500);

    }

    /**
     * Only RESULT_OK opens the editor; a canceled camera or picker leaves this screen unchanged.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_PICK_IMAGE) {
                startActivity(new Intent(MainActivity.this, EditorActivity.class).putExtra("imagepath", data.getData().toString()));
            }
            // The camera result carries no URI, so the editor gets the temp file's URI, after a
            // fresh check that storage is mounted.
            if (requestCode == REQ_CODE_CAMERA_IMAGE && getTempFile() != null) {
                startActivity(new Intent(MainActivity.this, EditorActivity.class).putExtra("imagepath", getTempUri().toString()));
            }
        }
    }

    /**
     * getTempFile returns null when storage is not mounted, so callers check it before calling
     * this.
     */
    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * createNewFile leaves an existing file in place, so every camera shot reuses the same path;
     * returns null when external storage is not mounted.
     */
    private File getTempFile() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File f = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
            try {
                f.createNewFile();
            } catch (IOException e) {

            }
            return f;
        } else {
            return null;
        }
    }

    /**
     * Each option calls one application action and then cancels the dialog, and the cancel
     * listener sets isclicked back to true.
     */
    private void SettingDialog() {
        final Dialog dialogsetting = new Dialog(MainActivity.this);
        dialogsetting.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogsetting.setContentView(R.layout.dialog_settings);
        LinearLayout layoption = dialogsetting.findViewById(R.id.layrate);

        layoption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                app.rateApp(MainActivity.this);
                dialogsetting.cancel();
            }
        });
        // The variable is reused for each option; this laymore is looked up in the dialog's
        // layout, not the home screen.
        layoption = dialogsetting.findViewById(R.id.laymore);
        layoption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                app.showMoreApps(MainActivity.this);
                dialogsetting.cancel();
            }
        });
        layoption = dialogsetting.findViewById(R.id.layfb);
        layoption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                app.likeOnFacebook(MainActivity.this);
                dialogsetting.cancel();
            }
        });

        // The back image only cancels, which reopens the tap gate through the cancel listener.
        ImageView imgcancel = dialogsetting.findViewById(R.id.btnback);
        imgcancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogsetting.cancel();
            }
        });
        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        lWindowParams.copyFrom(dialogsetting.getWindow().getAttributes());
        // Width is three quarters of size[0]; for 1080 px, 1080 − 270 = 810 px.
        lWindowParams.width = size[0] - (size[0] / 4);
        lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogsetting.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isclicked = true;
            }
        });
        // The attributes copied above are applied after show(), together with a transparent window
        // background.
        dialogsetting.show();
        dialogsetting.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogsetting.getWindow().setAttributes(lWindowParams);
    }

    /**
     * Back is ignored while isclicked is false, i.e. up to 1500 ms after a panel tap; "yes"
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (isclicked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.Alert).setMessage(R.string.exit_message).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Shows a frame while the finger is down and clears it on release; returning false lets the
     * click listener still receive the tap.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            view.setBackgroundResource(R.drawable.frame);
        } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
            view.setBackground(null);
        }

        return false;
    }
}
