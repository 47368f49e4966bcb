/*
 * Loads a picture that an earlier screen left as temp_img.png, scales it to fit the screen, and
 * shows it with faded edges over a chosen background. The user can drag it with multi-touch,
 * change its opacity and fade width, apply one of twenty filters, and save a capture of the
 * composed layout before the share screen opens. Filtering shares several bitmap fields.
 * tempBitmap is the base, getOriginalImage copies it into inputImage, a filter turns that into
 * effect_bitmap, and shownImage is what the view shows. Every filter therefore starts from the
 * base, and filters never stack. On start, a loaded interstitial ad is shown after a two-second
 * delay while an overlay covers the screen.
 */
package com.lanvirel.blendmephotoeditor;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bosphere.fadingedgelayout.FadingEdgeLayout;
import com.lanvirel.blendmephotoeditor.multitouch.MultiTouchListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubfilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * All editing state lives in instance fields set up in onCreate, so applyFilter, the adapter and
 * the click handlers depend on onCreate having run first.
 */
public class EditActivity extends AppCompatActivity {

    /**
     * A fresh copy of the base image made by getOriginalImage; each filter case reads it as its
     * input, and Filter1 shows it unchanged.
     */
    Bitmap inputImage;
    static {
        // The filter library's native image processing is loaded once, when the class loads, so it
        // is present before any filter runs.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Supplies the background thumbnails for bgGrid; it reads bg_size, bg_name and D_width from
     * this activity.
     */
    BgAdapter bgAdapter;
    GridView bgGrid;
    RelativeLayout rel_lottie_ad;

    /**
     * Alpha for the top image, computed as 255 minus the opacity seekbar progress; because
     * progress is capped at 180, it stays between 75 and 255.
     */
    int opacity = 255, len;
    /**
     * Fade width in pixels last derived from the edge seekbar and applied to all four edges.
     */
    int lenfx, edgeopacity1;
    RelativeLayout blend_lyt, grid_lyt;
    ImageButton bgs, settings, effects, save;
    TextView bg_text, setting_text, effects_text, save_text;
    ImageView bottomImage;
    ImageView topImage;
    HorizontalScrollView filterScrollView, bgHScrollView;
    /**
     * Created while the activity is built on the main thread, so the delayed save work posted to
     * it also runs on the main thread.
     */
    Handler handler = new Handler();
    ProgressDialog progressDialog;
    /**
     * Background drawables are found by name: thumbnails are bg_name plus a number from 1 to
     * bg_size, and full images insert an underscore before the number.
     */
    String bg_name = "blend";
    /**
     * Item count of the background grid; it must not exceed the number of drawables that follow
     * the naming pattern.
     */
    int bg_size = 18;

    ImageView imageView;
    SeekBar opacity_seekbar, edge_opacity_seekbar;

    /**
     * Result of the last saveBitmap call; on the older storage path it is only reassigned when a
     * bitmap was written, so a call that writes nothing returns the earlier value.
     */
    Uri savedImageUri;

    FadingEdgeLayout mFadingEdgeLayout;

    MultiTouchListener multiTouchListener;
    float percentage;

    /**
     * Screen density and size in pixels, read once in onCreate, are used both to fit the loaded
     * image and to size the grid thumbnails.
     */
    float density;
    int D_width, D_height;

    /**
     * OriginalImages is the loaded picture after fitting; tempBitmap refers to the same bitmap and
     * serves as the filter base.
     */
    Bitmap OriginalImages, tempBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        rel_lottie_ad = findViewById(R.id.rel_lottie_ad);

        // Cleared first, so the flag only turns true once this screen actually shows an ad.
        MyApplicationClass.mInterstitialAd_showing = false;

        // Interstitial ad, shown after a short delay while the app is in the foreground
        if (!isApplicationSentToBackground(getApplicationContext())) {
            // If anything in the ad setup throws, the catch below hides the overlay so it does not
            // stay on screen.
            try {
                rel_lottie_ad.setVisibility(View.VISIBLE);

                if (MyApplicationClass.interstitialAd_admob != null) {

                    // The foreground check is repeated when the delay ends, because the user may
                    // have left during the two seconds; the overlay is hidden whether or not the
                    // ad is shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isApplicationSentToBackground(EditActivity.this)) {
                                MyApplicationClass.interstitialAd_admob.show(EditActivity.this);
                                MyApplicationClass.mInterstitialAd_showing = true;

                            }

                            rel_lottie_ad.setVisibility(View.INVISIBLE);
                        }

                    }, 2000);

                    // The callback is attached right after the delayed show is posted, so it is in
                    // place before the ad can appear. Dismissal and failure both hide the overlay
                    // and start loading another ad, but only dismissal clears the showing flag.
                    MyApplicationClass.interstitialAd_admob
                            .setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    rel_lottie_ad.setVisibility(View.INVISIBLE);
                                    MyApplicationClass.mInterstitialAd_showing = false;

                                    // Call the function again to preload the next ad
                                    AdmobFullScreenAd mAdmobFullScreenAd = new AdmobFullScreenAd(getApplicationContext());
                                    mAdmobFullScreenAd.AdmobFullScreenAd(getApplicationContext());
                                    Log.d("TAG", "The ad was dismissed.");

                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    rel_lottie_ad.setVisibility(View.INVISIBLE);
                                    // Call the function again to preload the next ad
                                    AdmobFullScreenAd mAdmobFullScreenAd = new AdmobFullScreenAd(getApplicationContext());
                                    mAdmobFullScreenAd.AdmobFullScreenAd(getApplicationContext());
                                    Log.d("TAG", "The ad failed to show.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    Log.d("TAG", "The ad was shown.");
                                    MyApplicationClass.mInterstitialAd_showing = true;
                                }

                                @Override
                                public void onAdClicked() {
                                    // Called when a click is recorded for an ad.
                                    super.onAdClicked();
                                    MyApplicationClass.mInterstitialAd_showing = true;
                                }
                            });

                } else {
                    // No ad is loaded yet, so nothing is shown on this visit; the overlay is
                    // removed at once and a load is started for a later screen.
                    rel_lottie_ad.setVisibility(View.INVISIBLE);
                    // Call the function again to preload the next ad
                    AdmobFullScreenAd mAdmobFullScreenAd = new AdmobFullScreenAd(getApplicationContext());
                    mAdmobFullScreenAd.AdmobFullScreenAd(getApplicationContext());
                }

            } catch (Exception e) {
                rel_lottie_ad.setVisibility(View.INVISIBLE);

            }
        }

        bgs = findViewById(R.id.bgs);
        settings = findViewById(R.id.settings);
        effects = findViewById(R.id.effects);
        save = findViewById(R.id.save);

        bg_text = findViewById(R.id.bg_text);
        setting_text = findViewById(R.id.setting_text);
        effects_text = findViewById(R.id.effects_text);
        save_text = findViewById(R.id.save_text);
        bottomImage = findViewById(R.id.bottomImage);
        blend_lyt = findViewById(R.id.blend_lyt);
        filterScrollView = findViewById(R.id.filterScrollView);
        grid_lyt = findViewById(R.id.grid_lyt);
        bgGrid = findViewById(R.id.bgGrid);

        bgAdapter = new BgAdapter(EditActivity.this);
        bgGrid.setAdapter(bgAdapter);

        // Pixel sizes of the whole display, not of the content area; the 190 dp subtracted below
        // reserves height for the controls.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        D_width = metrics.widthPixels;
        D_height = metrics.heightPixels;
        density = getResources().getDisplayMetrics().density;

        // The default background is blend_1, which matches the first thumbnail in the grid.
        bottomImage.setImageResource(R.drawable.blend_1);

        // At start the backgrounds tab is the one marked as selected.
        bgs.setColorFilter(getResources().getColor(R.color.selectedclr));
        bg_text.setTextColor(getResources().getColor(R.color.selectedclr));

        mFadingEdgeLayout = findViewById(R.id.fading_edge_layout);

        opacity_seekbar = findViewById(R.id.opacity_seekbar);
        imageView = findViewById(R.id.img);

        edge_opacity_seekbar = findViewById(R.id.edge_opacity_seekbar);

        Intent intent = getIntent();
        // The extra holds a directory path rather than a URI. The file temp_img.png inside it must
        // exist and decode; otherwise OriginalImages stays null, and the resize below receives
        // null.
        String imageSel_Uri = intent.getStringExtra("imagesel_Uri");
        try {
            File f = new File(imageSel_Uri, "temp_img.png");
            try (FileInputStream in = new FileInputStream(f)) {
                OriginalImages = BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The picture is fitted inside the width by the height less 190 dp. For example, a
        // 1080x2400 screen at density 2.75 gives a 1080 by 1877 box. A 3000x4000 photo then scales
        // by min(0.36, 0.469), which is 0.36, and becomes 1080x1440.
        OriginalImages = resizeImageToNewSize(OriginalImages, D_width, (int) (D_height - (190 * density)));
        // tempBitmap is the unfiltered base that every filter starts from. shownImage is the image
        // currently shown.
        tempBitmap = OriginalImages;
        shownImage = OriginalImages;


        // The image view is given exactly the fitted bitmap's size, so the view and the picture
        // share their borders.
        imageView.getLayoutParams().width = OriginalImages.getWidth();
        imageView.getLayoutParams().height = OriginalImages.getHeight();

        // All four edges fade, starting at 270 px. The touch listener sits on the fading layout,
        // so dragging and scaling move the picture together with its faded edges.
        mFadingEdgeLayout.setFadeEdges(true, true, true, true);
        multiTouchListener = new MultiTouchListener();
        mFadingEdgeLayout.setOnTouchListener(multiTouchListener);
        mFadingEdgeLayout.setFadeSizes(270, 270, 270, 270);
        imageView.setImageBitmap(OriginalImages);

        // A progress of 0 gives an opacity of 255, so the picture starts fully opaque.
        opacity_seekbar.setProgress(0);
        opacity_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The value is capped so the picture never fades below alpha 75; for example,
                // progress 200 is treated as 180, which gives 255 - 180 = 75.
                if (progress >= 180) progress = 180;
                opacity = 255 - progress;
                imageView.setImageAlpha(opacity);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The progress is set before the listener is attached, so no callback fires and the fade
        // stays at 270 px until the user moves the bar.
        edge_opacity_seekbar.setProgress(70);
        edge_opacity_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                System.out.println("############ prog "+progress);

                // The arithmetic reduces to progress + 20 dp, so there is always at least 20 dp of
                // fade. For example, progress 70 gives 90 dp, which is 247 px at density 2.75
                // after the int cast.
                lenfx = (int) ((progress + 20) / 100.0f * 100.0f);
                lenfx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lenfx, getResources().getDisplayMetrics());
                System.out.println("############ len "+lenfx);
                mFadingEdgeLayout.setFadeSizes(lenfx, lenfx, lenfx, lenfx);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The three panel buttons share one pattern: hide the other panels, clear all highlights,
        // highlight this button, then toggle its own panel. When the panel is closed, the
        // highlight is cleared again.
        bgs.setOnClickListener(view -> {
            blend_lyt.setVisibility(View.INVISIBLE);
            filterScrollView.setVisibility(View.INVISIBLE);
            unselect_color();
            bgs.setColorFilter(getResources().getColor(R.color.selectedclr));
            bg_text.setTextColor(getResources().getColor(R.color.selectedclr));

            if (grid_lyt.getVisibility() == View.VISIBLE) {
                grid_lyt.setVisibility(View.INVISIBLE);
                unselect_color();
            } else {
                grid_lyt.setVisibility(View.VISIBLE);
            }

        });

        settings.setOnClickListener(view -> {
            filterScrollView.setVisibility(View.INVISIBLE);
            grid_lyt.setVisibility(View.INVISIBLE);
            unselect_color();
            settings.setColorFilter(getResources().getColor(R.color.selectedclr));
            setting_text.setTextColor(getResources().getColor(R.color.selectedclr));

            if (blend_lyt.getVisibility() == View.VISIBLE) {
                blend_lyt.setVisibility(View.INVISIBLE);
                unselect_color();
            } else {
                blend_lyt.setVisibility(View.VISIBLE);
            }

        });

        effects.setOnClickListener(view -> {
            blend_lyt.setVisibility(View.INVISIBLE);
            grid_lyt.setVisibility(View.INVISIBLE);
            unselect_color();
            effects.setColorFilter(getResources().getColor(R.color.selectedclr));
            effects_text.setTextColor(getResources().getColor(R.color.selectedclr));

            if (filterScrollView.getVisibility() == View.VISIBLE) {
                filterScrollView.setVisibility(View.INVISIBLE);
                unselect_color();
            } else {
                filterScrollView.setVisibility(View.VISIBLE);
            }

        });

        // Saving shows a blocking dialog, hides every panel and highlights the save button before
        // the capture.
        save.setOnClickListener(v -> {
            progressDialog = ProgressDialog.show(EditActivity.this, "Please wait",
                    "Image is Saving");
            blend_lyt.setVisibility(View.INVISIBLE);
            grid_lyt.setVisibility(View.INVISIBLE);
            filterScrollView.setVisibility(View.INVISIBLE);
            unselect_color();
            save.setColorFilter(getResources().getColor(R.color.selectedclr));
            save_text.setTextColor(getResources().getColor(R.color.selectedclr));

            // The capture and save run one second later on the main thread, while the dialog is
            // still up.
            handler.postDelayed(() -> {
                Bitmap saved_bitmap = getScreenShot();
                Uri imageUri = saveBitmap(saved_bitmap);

                // ShareImage only opens once the picture is saved and while this app is in front.
                // The dialog is dismissed in either case.
                if (imageUri != null && !isApplicationSentToBackground(getApplicationContext())) {

                    Intent intent1 = new Intent(EditActivity.this, ShareImage.class);
                    intent1.putExtra("imageToShare-uri", imageUri.toString());
                    System.out.println("Image sending"+imageUri);
                    // With this flag, an existing ShareImage in the task is brought to the front
                    // instead of a second one being stacked.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent1);
                    System.gc();
                }

                progressDialog.dismiss();
                unselect_color();
            }, 1000);
        });

    }

    /**
     * The last filter built and the bitmaps it produced; a click on an id not listed in the switch
     * leaves effect_bitmap as it was, and that bitmap is shown again.
     */
    Filter myFilter;
    Bitmap shownImage,effect_bitmap;

    /**
     * The clicked view's id chooses the filter. Every case first calls getOriginalImage, so each
     * filter is applied to the unfiltered base and never to the previous result.
     */
    public void applyFilter(View v) {
        switch (v.getId()) {
            case R.id.Filter1:
                getOriginalImage();

                // Filter1 means no effect: the plain copy of the base becomes the shown image.
                myFilter = null;
                effect_bitmap = inputImage;
                break;
            case R.id.Filter2:
                getOriginalImage();
                myFilter = new Filter();
                // Cases 2 to 14, 17 and 18 each use a single colour overlay with depth 100 and
                // differ only in the three colour factors.
                myFilter.addSubFilter(new ColorOverlaySubfilter(100, 0.7f, 0f, 1f));
                effect_bitmap = myFilter.processFilter(inputImage);
                break;
            case R.id.Filter3:
                getOriginalImage();
                myFilter = new Filter();
                myFilter.addSubFilter(new ColorOverlaySubfilter(100, .2f, .2f, 0.0f));
                effect_bitmap = myFilter.processFilter(inputImage);
                break;
            case R.id.Filter4:
                getOriginalImage();
                myFilter = new Filter();
                myFilter.addSubFilter(new ContrastSubfilter(1.2f));
                effect_bitmap = myFilter.processFilter(inputImage);
                break;
            case R.id.Filter5:
                getOriginalImage();
                myFilter = new Filter();
                myFilter.addSubFilter(new BrightnessSubfilter(30));
                effect_bitmap = myFilter.processFilter(inputImage);
                break;
            case R.id.Filter6:
                getOriginalImage();
                myFilter = new Filter();
                myFilter.addSubFilter(new ColorOverlaySubfilter(100, .0f, .4f, 1f));
                effect_bitmap = myFilter.processFilter(inputImage);
                break;
            case R.id.Filter7:
                getOriginalImage();
                myFilter = new Filter();
                myFilter.addSubFilter(new ColorOverlaySubfilter(100, .5f, .5f, .5f));
                effect_bitmap = myFilter.processFilter(inputImage);
                break;
            case R.id.Filter8:
                getOriginalImage();
                myFilter = new Filter();
                myFilter.addSubFilter(new ColorOverlaySubfilter(100, .1f, 1.0f, .8f));
                effect_bitmap = myFilter.processFilter(inputImage);
                break;
            case R.id.Filter9:
                getOriginalImage();
                myFilter = new Filter();
                myFilter.addSubFilter(new ColorOverlaySubfilter(100, .3f, .5f, 0.0f));
                effect_bitmap = myFilter.processFilter(inputImage);
                break;
            case R.id.Filter10:
                getOriginalImage();
                myFilter = new Filter();
                myFilter.addSubFilter(new ColorOverlaySubfilter(100, 0.8f, 0f, 0.5f));
                effect_bitmap = myFilter.processFilter(inputImage);
                break;
            case R.id.Filter11:
                getOriginalImage();
                myFilter = new Filter();

                myFilter.addSubFilter(new ColorOverlaySubfilter(100, 1f, 0.5f, 0f));
                effect_bitmap = myFilter.processFilter(inputImage);
                break;
            case R.id.Filter12:
                getOriginalImage();
                myFilter = new Filter();
                myFilter.addSubFilter(new ColorOverlaySubfilter(100, 0.0f, 0f, 1.0f));
                effect_bitmap = myFilter.processFilter(inputImage);
                break;
            case R.id.Filter13:
                getOriginalImage();
                myFilter = new Filter();
                myFilter.addSubFilter(new ColorOverlaySubfilter(100, 1.0f, 0.5f, 0.0f));
                effect_bitmap = myFilter.processFilter(inputImage);
                break;
            case R.id.Filter14:
                getOriginalImage();
                myFilter = new Filter();
                myFilter.addSubFilter(new ColorOverlaySubfilter(100, 0.3f, 0f, 0.8f));
                effect_bitmap = myFilter.processFilter(inputImage);
                break;

            case R.id.Filter15:
                getOriginalImage();
                myFilter = new Filter();
                // Adds a vignette with strength 200; it is the only subfilter here that needs a
                // Context.
                myFilter.addSubFilter(new VignetteSubfilter(getApplicationContext(), 200));
                effect_bitmap = myFilter.processFilter(inputImage);
                break;

            case R.id.Filter16:
                getOriginalImage();
                myFilter = new Filter();
                // A single tone curve is applied to the combined RGB channels through the knots
                // (0,0), (100,159) and (255,255). Input level 100 becomes 159, which lifts the
                // midtones, while black and white stay fixed.
                Point[] rgbKnots;
                rgbKnots = new Point[3];
                rgbKnots[0] = new Point(0, 0);
                rgbKnots[1] = new Point(100, 159);
                rgbKnots[2] = new Point(255, 255);
                // The three nulls give no separate curves for the red, green and blue channels, so
                // only the combined curve is used.
                myFilter.addSubFilter(new ToneCurveSubfilter(rgbKnots, null, null, null));
                effect_bitmap = myFilter.processFilter(inputImage);
                break;
            case R.id.Filter17:
                getOriginalImage();
                myFilter = new Filter();
                myFilter.addSubFilter(new ColorOverlaySubfilter(100, 0.8f, 0f, 0f));
                effect_bitmap = myFilter.processFilter(inputImage);
                break;
            case R.id.Filter18:
                getOriginalImage();
                myFilter = new Filter();
                myFilter.addSubFilter(new ColorOverlaySubfilter(100, 0.0f, 0.6f, 0f));
                effect_bitmap = myFilter.processFilter(inputImage);
                break;
            case R.id.Filter19:
                getOriginalImage();
                myFilter = new Filter();
                Point[] rgbKnot;
                rgbKnot = new Point[3];
                rgbKnot[0] = new Point(0, 0);
                // This curve is steeper than Filter16's: level 100 maps to 200, which brightens
                // the midtones more strongly.
                rgbKnot[1] = new Point(100, 200);
                rgbKnot[2] = new Point(255, 255);
                myFilter.addSubFilter(new ToneCurveSubfilter(rgbKnot, null, null, null));
                effect_bitmap = myFilter.processFilter(inputImage);
                break;
            case R.id.Filter20:
                getOriginalImage();
                myFilter = new Filter();
                // A single saturation step with factor 4.3.
                myFilter.addSubFilter(new SaturationSubfilter(4.3f));
                effect_bitmap = myFilter.processFilter(inputImage);
                break;

        }

        // Only the shown image changes; tempBitmap remains the base for the next filter.
        shownImage = effect_bitmap;
        imageView.setImageBitmap(shownImage);
        // getOriginalImage left alpha at 255, so the opacity chosen with the seekbar is applied
        // again here.
        imageView.setImageAlpha(opacity);
    }

    /**
     * The view is briefly switched back to the base at full alpha, and its drawable is drawn onto
     * a new ARGB_8888 bitmap of the drawable's intrinsic size. The filters therefore get a
     * separate copy, and tempBitmap is not touched.
     */
    public void getOriginalImage() {
        imageView.setImageBitmap(tempBitmap);
        imageView.setImageAlpha(255);
        Drawable drawable = imageView.getDrawable();
        inputImage = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(inputImage);
        drawable.draw(canvas);
    }

    /**
     * The whole parent_lyt is captured at its on-screen pixel size, including the background, the
     * faded top image and its current position and alpha.
     */
    public Bitmap getScreenShot() {
        View view = findViewById(R.id.parent_lyt);
        view.setDrawingCacheEnabled(true);
        // The drawing cache is copied only to learn the capture's size; the returned bitmap comes
        // from drawing the view again onto a fresh canvas.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap2));
        return bitmap2;
    }

    public Uri saveBitmap(Bitmap bitmap) {

        // The file name uses a number from 0 to 9999. On the older storage path, a name that is
        // already taken gets a counter added, so no earlier picture is replaced.
        int randomNumber = new Random().nextInt(10000);

        // From Android 10 on, the PNG is written through MediaStore into Pictures/BlendO, and the
        // returned value is the content URI of the new row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "BlendO" + randomNumber + ".png");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "BlendO");

            savedImageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            try {
                // If the insert returned null, this throws NullPointerException. The catch below
                // only handles IOException, so that exception is not caught here.
                Objects.requireNonNull(savedImageUri);
                OutputStream fos = resolver.openOutputStream(savedImageUri);
                // For PNG the quality value of 100 has no effect, since the format is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                Objects.requireNonNull(fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("#### savedImageUri >Q "+savedImageUri);
        } else {
            // Older path: the file goes into BlendO under external storage. For example, if
            // BlendO_42.png exists, the loop tries BlendO_42_1.png, then BlendO_42_2.png, and so
            // on.
            if (bitmap != null && !bitmap.isRecycled()) {

                File root = new File(Environment.getExternalStorageDirectory() + "/BlendO");
                if (!root.exists()) {
                    root.mkdirs();
                }
                File file = new File(root, String.format("%s_%d.png", "BlendO", randomNumber));
                for (int i = 1; file.exists(); i++) {
                    file = new File(root, String.format("%s_%d_%d.png", "BlendO", randomNumber, i));
                }

                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed write returns null, so the caller skips the share screen.
                    return null;
                }
                // Adding the file's absolute path to MediaStore through the DATA column makes
                // galleries list it. The row URI returned by insert is not kept, and the file URI
                // is returned instead.
                final ContentValues values = new ContentValues(3);
                values.put(MediaStore.Images.Media.TITLE, "BlendO");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
                savedImageUri = Uri.fromFile(file.getAbsoluteFile());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }

        return savedImageUri;
    }

    /**
     * Looks at the top activity of the first task returned for a request of one task. An empty
     * list counts as being in the foreground, and a top activity from another package counts as
     * being in the background.
     */
    public boolean isApplicationSentToBackground(Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return !tasks.isEmpty() && !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }

    /**
     * Keeps the aspect ratio and scales by the smaller of the two ratios, so the result fits the
     * box and may be enlarged. For example, a 1500x2000 background in a 1080x1080 box scales by
     * min(0.72, 0.54), which is 0.54, and becomes 810x1080. The sizes are cut down to whole
     * pixels.
     */
    public Bitmap resizeImageToNewSize(Bitmap realImage, int newImageWidth, int newImageHeight) {

        int oldWidth = realImage.getWidth();
        int oldHeight = realImage.getHeight();

        float newHeightF = newImageHeight;
        float newWidthF = newImageWidth;

        if (oldHeight != newImageHeight || oldWidth != newImageWidth) {
            float widthResizePercent = newWidthF / oldWidth;
            float heightResizePercent = newHeightF / oldHeight;
            float resizeByPercent = widthResizePercent < heightResizePercent ? widthResizePercent : heightResizePercent;
            newHeightF = oldHeight * resizeByPercent;
            newWidthF = oldWidth * resizeByPercent;
        }
        return Bitmap.createScaledBitmap(realImage, (int) newWidthF, (int) newHeightF, true);
    }

    /**
     * Resets all four toolbar buttons and labels to white; callers then highlight the one that is
     * active.
     */
    public void unselect_color() {
        bgs.setColorFilter(getResources().getColor(R.color.white));
        bg_text.setTextColor(getResources().getColor(R.color.white));

        settings.setColorFilter(getResources().getColor(R.color.white));
        setting_text.setTextColor(getResources().getColor(R.color.white));

        effects.setColorFilter(getResources().getColor(R.color.white));
        effects_text.setTextColor(getResources().getColor(R.color.white));

        save.setColorFilter(getResources().getColor(R.color.white));
        save_text.setTextColor(getResources().getColor(R.color.white));
    }


    /**
     * An inner class, so it reads the activity's fields and views directly; each position is its
     * own item and id.
     */
    public class BgAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;

        public BgAdapter(Context applicationContext) {
            this.context = applicationContext;
            inflater = LayoutInflater.from(applicationContext);
        }

        @Override
        public int getCount() {
            return bg_size;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, and the recycled view passed in is not reused.
            view = inflater.inflate(R.layout.crd_view, null);
            ImageView displayImage = view.findViewById(R.id.displayImage);

            // Thumbnail size in pixels comes from the screen width; on a 1080 px wide screen it is
            // 490 wide by 610 high.
            int width = displayImage.getLayoutParams().width = (D_width / 3) + 130;
            int height = displayImage.getLayoutParams().height = (D_width / 3) + 250;

            System.out.println("width of IMAGEVIEW " + width);
            System.out.println("########height " + height);

            // Position 0 loads blend1 and position 17 loads blend18.
            displayImage.setImageResource(context.getApplicationContext().getResources().getIdentifier(bg_name + (i + 1), "drawable", context.getApplicationContext().getPackageName()));

            displayImage.setOnClickListener(v -> {

                // Thumbnails are named blendN, full backgrounds blend_N
                int id = context.getApplicationContext().getResources().getIdentifier(bg_name + "_" + (i + 1), "drawable", context.getApplicationContext().getPackageName());
                // The chosen full background is decoded and fitted into a square as wide as the
                // screen. The view then closes the grid and opens the blend settings with their
                // button highlighted.
                Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), id);
                Bitmap resized = resizeImageToNewSize(mBitmap, D_width, D_width);
                bottomImage.setImageBitmap(resized);
                grid_lyt.setVisibility(View.INVISIBLE);
                bgs.setColorFilter(getResources().getColor(R.color.white));
                bg_text.setTextColor(getResources().getColor(R.color.white));

                settings.setColorFilter(getResources().getColor(R.color.selectedclr));
                setting_text.setTextColor(getResources().getColor(R.color.selectedclr));
                blend_lyt.setVisibility(View.VISIBLE);
            });

            return view;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Recycle bitmaps if they are not null
        if (OriginalImages != null) {
            OriginalImages.recycle();
        }
        if (tempBitmap != null) {
            tempBitmap.recycle();
        }
        if (inputImage != null) {
            inputImage.recycle();
        }
        if (effect_bitmap != null) {
            effect_bitmap.recycle();
        }
        if (shownImage != null) {
            shownImage.recycle();
        }
    }
}
