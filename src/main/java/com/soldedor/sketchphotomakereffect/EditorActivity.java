/*
 * Opens the photo named by the "imagepath" intent extra, sizes a box to its aspect ratio and
 * renders it through a GPU sketch filter. A horizontal list of shape assets lays a
 * semi-transparent overlay on a captured frame of the filtered image. Pencil mode copies the
 * composed picture into a drawing view for drawing and erasing. One seek bar serves both modes,
 * and the effect flag picks whether it sets overlay alpha or brush size. Save and share both take
 * a snapshot of layoutsave on the UI thread, then write it as a PNG to external storage or pass it
 * to a share helper.
 */
package com.soldedor.sketchphotomakereffect;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ais.application.AdApplication;
import com.aispermission.PermissionUtils;
import com.arthisoftlib.AISCommon;
import com.arthisoftlib.ArthisoftActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;

public class EditorActivity extends ArthisoftActivity implements View.OnClickListener, View.OnTouchListener {
    LinearLayout layoutdraw;
    LinearLayout layeffect;
    LinearLayout layerasee;
    LinearLayout laypencil;
    LinearLayout laysave;
    LinearLayout layshare;
    ImageView ivdraw;
    ImageView iverase;
    ImageView ivshowimage;
    ImageView ivback;
    SeekBar seekalpha;
    HorizontalListView hlimage;
    Animation shake;
    CustomArrayAdapter adp;
    /**
     * Names in the "shape" asset folder, in the same order as the adapter list, so one list
     * position indexes both.
     */
    String shape[];
    RelativeLayout layoutmain;
    RelativeLayout rellayout;
    Bitmap imagebitmap;
    float ratio;
    float imgRatio;
    /**
     * height and width hold the fitted photo size computed by setLayout, and onClick reuses them
     * to size gpuimage.
     */
    float height;
    float width;
    RelativeLayout layoutresize;
    RelativeLayout layoutsave;
    AdApplication app;
    /**
     * With no caching, each load decodes from the source, which matches the cache eviction in
     * onCreate.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    ImageView ivoverlay;
    LinearLayout laydraww;
    List<String> list;
    /**
     * Set while a share is under way so a second share is not started, and cleared in
     * onActivityResult.
     */
    boolean shareopen;
    GPUImageView gpuimage;
    DrawingView drawview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        app = (AdApplication) this.getApplication();
        String imagepath = getIntent().getStringExtra("imagepath");
        // Evicting the path from both caches makes the later loads decode the file's current
        // content rather than an earlier decode of the same path.
        DiskCacheUtils.removeFromCache(imagepath, ImageLoader.getInstance().getDiskCache());
        MemoryCacheUtils.removeFromCache(imagepath, ImageLoader.getInstance().getMemoryCache());

        ivshowimage = findViewById(R.id.ivshowimage);
        ivback = findViewById(R.id.ivback);
        iverase = findViewById(R.id.iverase);
        ivdraw = findViewById(R.id.ivdraw);
        laydraww = findViewById(R.id.laydraww);
        layerasee = findViewById(R.id.layerasee);
        laypencil = findViewById(R.id.laypencil);
        laysave = findViewById(R.id.laysave);
        layshare = findViewById(R.id.layshare);
        layeffect = findViewById(R.id.layeffect);
        layoutdraw = findViewById(R.id.layoutdraw);
        layoutmain = findViewById(R.id.layoutmain);
        layoutresize = findViewById(R.id.layoutresize);
        rellayout = findViewById(R.id.rellayout);
        layoutsave = findViewById(R.id.layoutsave);
        hlimage = findViewById(R.id.hlimage);
        gpuimage = findViewById(R.id.gpuimage);
        ivoverlay = findViewById(R.id.ivoverlay);
        seekalpha = findViewById(R.id.seekalpha);
        drawview = findViewById(R.id.ivdrawing);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        // Drawing stays disabled until pencil mode turns it on.
        drawview.setTouchEnable(false);
        // Decodes synchronously on the UI thread, and setLayout does nothing if the result is
        // null.
        imagebitmap = ImageLoader.getInstance().loadImageSync(imagepath, options);
        setLayout();
        gpuimage.setImage(imagebitmap);
        gpuimage.setFilter(new GPUImageSketchFilter());
        gpuimage.setEnabled(false);
        app.loadInterstitial(EditorActivity.this);
        ivdraw.setBackgroundResource(R.drawable.frame);
        try {

            // The order of these names fixes which list position maps to which asset.
            shape = getAssets().list("shape");
        } catch (Exception e) {
            e.printStackTrace();
        }
        list = new ArrayList<String>();
        // The adapter wraps this same list object, so filling it afterwards also fills the
        // adapter. Entry 0 of shape is displayed as the original photo, not as its asset.
        adp = new CustomArrayAdapter(EditorActivity.this, list, imagepath);
        list.addAll(Arrays.asList(shape));
        // Selection 0 marks the unfiltered photo as the current choice.
        adp.setSel(0);
        hlimage.setAdapter(adp);
        iverase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ivdraw.setBackground(null);
                iverase.setBackgroundResource(R.drawable.frame);
                v.startAnimation(shake);
                // Erase mode stays on until the draw button or pencil mode turns it off.
                drawview.setErase(true);

            }
        });
        ivdraw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iverase.setBackground(null);
                ivdraw.setBackgroundResource(R.drawable.frame);
                v.startAnimation(shake);
                // Reapplies the seek bar's current value as the brush size and resets the colour
                // to black.
                drawview.setBrushSize(seekalpha.getProgress());
                drawview.setColor(Color.BLACK);
                drawview.setErase(false);

            }
        });
        seekalpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar controls overlay alpha in effect mode and brush size in draw mode
                if (effect) {

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        // In effect mode the seek bar's max is 100, so alpha runs from 50 to 150
                        // out of 255; progress 100 gives 150, the same value an item click sets.
                        ivoverlay.setAlpha(progress + 50);
                    } else {
                        ivoverlay.setImageAlpha(progress + 50);
                    }

                } else {
                    // Pencil mode sets the max to 10, so the brush size ranges from 0 to 10.
                    drawview.setBrushSize(progress);

                }

            }
        });

        hlimage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the check mark and redraws the list.
                adp.setSel(position);
                adp.notifyDataSetChanged();
                if (position != 0) {
                    try {
                        if (seekalpha.getVisibility() == View.GONE) {
                            seekalpha.setVisibility(View.VISIBLE);

                        }
                        // This fires onProgressChanged, which sets alpha 150 while effect is true;
                        // the lines below set 150 again directly.
                        seekalpha.setProgress(100);
                        // The overlay sits on a captured frame of the filtered image, not on the
                        // raw photo. capture() can throw InterruptedException, which the catch
                        // below absorbs.
                        ivshowimage.setImageBitmap(gpuimage.capture());
                        // shape[position] names the same asset the adapter shows at this position.
                        ivoverlay.setImageBitmap(ImageLoader.getInstance().loadImageSync("assets://shape/" + shape[position], options));
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            ivoverlay.setAlpha(150);
                        } else {
                            ivoverlay.setImageAlpha(150);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (seekalpha.getVisibility() == View.VISIBLE) {
                        seekalpha.setVisibility(View.GONE);
                    }
                    // Position 0 restores the unfiltered photo and removes the overlay.
                    ivshowimage.setImageBitmap(imagebitmap);
                    ivoverlay.setImageBitmap(null);
                }
            }
        });
        laypencil.setOnClickListener(this);
        laysave.setOnClickListener(this);
        layshare.setOnClickListener(this);
        ivback.setOnClickListener(this);
        layeffect.setOnClickListener(this);
        // Hides the toolbar and seek bar while a finger is down, and shows them again on release.
        drawview.setontouchlistner(new DrawingView.setontouch() {

            @Override
            public void touchup() {
                layoutdraw.setVisibility(View.VISIBLE);
                seekalpha.setVisibility(View.VISIBLE);
            }

            @Override
            public void touchdown() {
                layoutdraw.setVisibility(View.GONE);
                seekalpha.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad layout is filled again on every resume.
        loadAd();
    }

    void loadAd() {
        LinearLayout linearLayout = findViewById(R.id.adLayout);
        app.setAdToLayout(linearLayout, EditorActivity.this);
    }

    /**
     * Debounce flag: a click is handled only while this is true.
     */
    boolean isclicked = true;
    /**
     * true makes the seek bar control overlay alpha, and false makes it control brush size.
     */
    boolean effect = true;

    @Override
    public void onClick(final View v) {
        if (isclicked) {
            isclicked = false;
            laypencil.setBackground(null);
            layeffect.setBackground(null);
            laysave.setBackground(null);
            layshare.setBackground(null);
            // Before setLayout's posted runnable has run, height and width are still 0.
            gpuimage.getLayoutParams().height = (int) height;
            gpuimage.getLayoutParams().width = (int) width;
            switch (v.getId()) {

                case R.id.ivback:
                    v.startAnimation(shake);
                    onBackPressed();
                    break;

                case R.id.layeffect:
                    // A second tap on effect closes the shape list, and the drawing view is
                    // cleared in both branches.
                    if (hlimage.getVisibility() == View.VISIBLE) {
                        seekalpha.setVisibility(View.GONE);
                        hlimage.setVisibility(View.GONE);
                        layeffect.setBackground(null);
                        drawview.setImageBitmap(null);
                        drawview.setTouchEnable(false);

                    } else {
                        // Shows gpuimage again in case pencil mode hid it, and restores the alpha
                        // range of 100.
                        gpuimage.setVisibility(View.VISIBLE);
                        drawview.setImageBitmap(null);
                        drawview.setTouchEnable(false);
                        hlimage.setVisibility(View.VISIBLE);
                        layoutdraw.setVisibility(View.GONE);
                        layeffect.setBackgroundResource(R.drawable.frame);
                        effect = true;
                        seekalpha.setMax(100);
                        seekalpha.setVisibility(View.GONE);

                    }
                    break;
                case R.id.laypencil:
                    iverase.setBackground(null);
                    ivdraw.setBackgroundResource(R.drawable.frame);
                    if (layoutdraw.getVisibility() == View.VISIBLE) {
                        seekalpha.setVisibility(View.GONE);
                        layoutdraw.setVisibility(View.GONE);
                        laypencil.setBackground(null);
                        drawview.setImageBitmap(null);
                        drawview.setTouchEnable(false);
                    } else {
                        effect = false;
                        // gpuimage is hidden, so the drawing view is given a snapshot of
                        // rellayout, which keeps the composed picture under the strokes.
                        gpuimage.setVisibility(View.GONE);
                        drawview.setTouchEnable(true);
                        drawview.setImageBitmap(getBitmapFromView(rellayout));
                        hlimage.setVisibility(View.GONE);
                        layoutdraw.setVisibility(View.VISIBLE);
                        // With effect already false, this sets the brush size to 3 through
                        // onProgressChanged.
                        seekalpha.setProgress(3);
                        seekalpha.setMax(10);
                        seekalpha.setVisibility(View.VISIBLE);
                        drawview.setErase(false);
                        drawview.setBrushSize(3);
                        drawview.setColor(Color.BLACK);
                        laypencil.setBackgroundResource(R.drawable.frame);
                    }
                    break;
                case R.id.laysave:
                    hlimage.setVisibility(View.GONE);

                    layoutdraw.setVisibility(View.GONE);
                    // Request code 24 is checked in the callback, and saving starts only when
                    // permission is granted.
                    PermissionUtils.requestPermission(EditorActivity.this, 24, new PermissionUtils.OnRequestedPermissionListener() {
                        @Override
                        public void onPermissionResult(int requestCode, boolean result) {
                            if (requestCode == 24 && result) {
                                new SaveImage().execute();
                            } else {
                                laysave.setBackground(null);
                            }
                        }
                    });

                    // The highlight is set at once and cleared either on denial or when SaveImage
                    // finishes.
                    laysave.setBackgroundResource(R.drawable.frame);

                    break;
                case R.id.layshare:
                    hlimage.setVisibility(View.GONE);
                    layoutdraw.setVisibility(View.GONE);
                    seekalpha.setVisibility(View.GONE);
                    PermissionUtils.requestPermission(EditorActivity.this, 24, new PermissionUtils.OnRequestedPermissionListener() {
                        @Override
                        public void onPermissionResult(int requestCode, boolean result) {
                            if (requestCode == 24 && result) {
                                // shareopen blocks a second ShareImage until onActivityResult
                                // resets it.
                                if (!shareopen) {
                                    shareopen = true;
                                    new ShareImage().execute();
                                    layshare.setBackgroundResource(R.drawable.frame);
                                }
                            } else {
                                layshare.setBackground(null);
                            }
                        }
                    });

                    break;
                default:
                    break;
            }
        }
        // Debounce: accept another click only after a short delay
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                isclicked = true;
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Alert).setMessage(R.string.alertmessage).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sets a static flag on MainActivity just before the editor finishes.
                MainActivity.isNeedToShowHomeAd = true;
                EditorActivity.this.finish();

            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * All of its work runs on the UI thread: the snapshot in onPreExecute and the share in
     * onPostExecute. doInBackground does nothing.
     */
    private class ShareImage extends AsyncTask<Void, Void, Void> {
        File fileshare;
        Bitmap bitmap;

         ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(EditorActivity.this, getResources().getString(R.string.plzwait) + "...", getResources().getString(R.string.sharingimage) + "...", false);
            // Views are drawn on the UI thread only, so the snapshot is taken here.
            bitmap = getBitmapFromView(layoutsave);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the share helper is called.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            new AISCommon(EditorActivity.this).shareBitmap(bitmap, null, null, null, 12);
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Draws the view's current state into a new ARGB_8888 bitmap of the same size, using 4 bytes
     * per pixel; a 1080×1350 view takes about 5.8 MB. The view must already be laid out, because
     * createBitmap throws on a width or height of 0.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap imagebitmap = Bitmap.createBitmap(view.getWidth(), view
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imagebitmap);
        view.draw(canvas);
        return imagebitmap;

    }

    private class SaveImage extends AsyncTask<Void, Void, Void> {
        File file;
        Bitmap savebitmap;

         ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            progressDialog = ProgressDialog.show(EditorActivity.this, getResources().getString(R.string.plzwait) + "...", getResources().getString(R.string.savingImage) + "...", false);
            // The seek bar is hidden before the snapshot is taken.
            seekalpha.setVisibility(View.GONE);
            savebitmap = getBitmapFromView(layoutsave);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String root = Environment.getExternalStorageDirectory().toString();
            File dir = new File(root + "/" + getResources().getString(R.string.app_name));

            // The name is the app name plus the current millisecond count plus ".png", and any
            // existing file with that name is deleted first.
            String timeStamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
            String imgName = getResources().getString(R.string.app_name) + timeStamp + ".png";

            file = new File(dir, imgName);
            if (!dir.exists()) {
                // The mkdirs result is ignored, and a failure shows up as an exception when the
                // stream is opened.
                dir.mkdirs();

            }
            if (file.exists()) {
                file.delete();

            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect on the output. compress
                // returns false when a write fails, e.g. on a full disk.
                if (!savebitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    file = null;
                }
                out.flush();

            } catch (Exception e) {
                e.printStackTrace();
                file = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The media scanner broadcast makes the new file show up in gallery apps. A failed
            // write left file null, so nothing is scanned and the toast says so.
            if (file != null) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                getApplicationContext().sendBroadcast(mediaScanIntent);
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(getBaseContext(), getResources().getString(file != null ? R.string.saved : R.string.notsaved), Toast.LENGTH_LONG).show();
            // Clears the save highlight whether or not the write succeeded.
            laysave.setBackground(null);

        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the touch event unconsumed.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity result clears the share highlight and the shareopen guard, so sharing can
        // start again.
        layshare.setBackground(null);
        shareopen = false;
    }

    void setLayout() {
        // With no bitmap the photo box keeps the size set in its layout.
        if (imagebitmap == null)
            return;

        // Fit the image into the main layout while keeping its aspect ratio
        layoutmain.post(new Runnable() {

            @Override
            public void run() {
                ratio = (layoutmain.getWidth() * 1f) / (layoutmain.getHeight());
                imgRatio = (imagebitmap.getWidth() * 1f) / (imagebitmap.getHeight());
                // Example: a 1080×1500 layout has ratio 0.72, and a 2000×1000 image has ratio 2.0,
                // so the else branch runs. width becomes 1080 and height becomes 1080×1000/2000 =
                // 540. An image narrower than the layout's ratio fills the height instead.
                if (ratio > imgRatio) {
                    height = layoutmain.getHeight();
                    width = (height * imagebitmap.getWidth()) / (imagebitmap.getHeight());
                } else {
                    width = layoutmain.getWidth();
                    height = (width * imagebitmap.getHeight()) / (imagebitmap.getWidth());
                }

                Log.v("Resize Layout:", "Width-" + width + " : Height-" + height);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, (int) height);
                // The fitted box sits centered in the main layout.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                layoutresize.setLayoutParams(params);
                ivshowimage.setImageBitmap(imagebitmap);

            }
        });

    }
}
