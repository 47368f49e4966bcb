/*
 * Robolectric tests that run the launcher, editor, share screen and ad flow on a plain-coloured
 * 200x100 photo, checking sizes, colours, visibility and started intents. The helpers write that
 * photo the way the launcher does, open the editor on it, read or render bitmaps from views,
 * compare colours within a tolerance and advance the main looper. The tests share the app's files
 * folder and the static ad fields of MyApplicationClass. The pre-Q save test registers a media
 * provider and changes SDK_INT, and it restores SDK_INT before it ends.
 */
package com.lanvirel.blendmephotoeditor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Runs under Robolectric, so activities, bitmaps, dialogs and the main looper work on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Colour of every pixel of the test photo.
     */
    static final int PHOTO = Color.rgb(120, 60, 30);
    /**
     * Colour the editor's default background shows, as read from the bottom image at (5,5).
     */
    static final int BLEND_1 = Color.rgb(230, 46, 46);
    /**
     * The application itself, so its onCreate has already loaded the first interstitial that the
     * ad test expects.
     */
    final Context context = RuntimeEnvironment.getApplication();

    /** A 200x100 photo of one colour, written as the launcher writes it; EditActivity opened on it. */
    EditActivity openEditor() throws Exception {
        // This is the same folder that MainActivity writes into.
        File folder = context.getFilesDir();
        writePhoto(new File(folder, "temp_img.png"));
        Intent intent = new Intent(context, EditActivity.class).putExtra("imagesel_Uri", folder.getPath());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views have sizes before the tests read them.
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    /**
     * PNG at quality 100 is lossless, so every pixel reads back exactly as PHOTO, which the exact
     * assertEquals checks rely on.
     */
    static void writePhoto(File file) throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The cast assumes the view holds a BitmapDrawable; any other drawable throws
     * ClassCastException.
     */
    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Renders the view at its laid-out size. A view with zero width or height makes createBitmap
     * throw.
     */
    static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Checks blue (shift 0), green (8) and red (16) separately, each within 3, and ignores alpha.
     * For example, an expected red of 207 accepts 204 to 210. The failure message shows the actual
     * colour in hex.
     */
    static void assertColor(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 3);
        }
    }

    /**
     * Moves the main looper's clock forward, running every posted task that falls due in that
     * time.
     */
    static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * A cancelled pick starts nothing and keeps the launcher open. A successful pick copies the
     * photo and opens the editor, which then shows it.
     */
    @Test
    public void launcherPicksPhotoAndOpensEditor_cancelLeavesIt() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        launcher.findViewById(R.id.pick).performClick();
        Intent pick = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A null result Intent hits the launcher's early return before anything is written.
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.isFinishing());

        File picked = new File(context.getCacheDir(), "picked.png");
        writePhoto(picked);
        // A file Uri is enough here, because the content resolver opens file: Uris as well as
        // content: ones.
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent edit = shadowOf(launcher).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        String folder = edit.getStringExtra("imagesel_Uri");
        assertEquals(PHOTO, BitmapFactory.decodeFile(new File(folder, "temp_img.png").getPath()).getPixel(10, 10));

        // The editor is built from the launcher's own intent, so this checks the extra the
        // launcher actually sends.
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        assertEquals(PHOTO, shown(editor.imageView).getPixel(10, 10));
    }

    @Test
    public void editorOpensWithFittedPhotoOverBlend1AndAdOverlay() throws Exception {
        EditActivity editor = openEditor();
        // 200x100 fits 320 x (470 - 190) by the smaller ratio, 1.6
        assertEquals(320, shown(editor.imageView).getWidth());
        assertEquals(160, shown(editor.imageView).getHeight());
        // The bottom image is drawn and not read as a bitmap, so a background of any drawable type
        // passes.
        assertColor(BLEND_1, drawn(editor.bottomImage).getPixel(5, 5));
        assertEquals(View.VISIBLE, editor.rel_lottie_ad.getVisibility());
        // 270 px fades on every edge of a 320x160 photo: clear at each edge, faint in the middle
        Bitmap faded = drawn(editor.mFadingEdgeLayout);
        assertEquals(0, Color.alpha(faded.getPixel(0, 80)));
        assertEquals(0, Color.alpha(faded.getPixel(160, 0)));
        // Each edge multiplies alpha by distance/270. At the centre (160,80) that is 80/270 from
        // top and bottom and 160/270 from left and right, about 0.03 in all, so alpha stays near 8
        // or less.
        assertTrue(Color.alpha(faded.getPixel(160, 80)) < 20);
    }

    @Test
    public void backgroundThumbnailPutsItsBackgroundUnderPhotoAndOpensBlendPanel() throws Exception {
        EditActivity editor = openEditor();
        // The background grid starts open, so the first tap closes it and the second opens it
        // again.
        editor.bgs.performClick();
        assertEquals(View.INVISIBLE, editor.grid_lyt.getVisibility());
        editor.bgs.performClick();
        assertEquals(View.VISIBLE, editor.grid_lyt.getVisibility());
        assertEquals(18, editor.bgGrid.getAdapter().getCount());

        // Position 4 is the fifth background, whose colour is blend5.
        View row = editor.bgAdapter.getView(4, null, editor.bgGrid);
        ImageView thumbnail = row.findViewById(R.id.displayImage);
        int blend5 = Color.rgb(168, 230, 46);
        assertEquals(blend5, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(1, 1));
        thumbnail.performClick();
        // Choosing a background puts a 320x320 bitmap under the photo, which is square here, and
        // switches to the blend panel.
        assertEquals(320, shown(editor.bottomImage).getWidth());
        assertEquals(320, shown(editor.bottomImage).getHeight());
        assertEquals(blend5, shown(editor.bottomImage).getPixel(100, 100));
        assertEquals(View.INVISIBLE, editor.grid_lyt.getVisibility());
        assertEquals(View.VISIBLE, editor.blend_lyt.getVisibility());
    }

    @Test
    public void seekbarsSetOpacityWithFloorOf75AndEdgeFadeInDp() throws Exception {
        EditActivity editor = openEditor();
        editor.opacity_seekbar.setProgress(100);
        // Image alpha is 255 minus progress, so 100 gives 155. The next value, 230, would give 25,
        // but alpha never drops below 75.
        assertEquals(155, editor.imageView.getImageAlpha());
        editor.opacity_seekbar.setProgress(230);
        assertEquals(75, editor.imageView.getImageAlpha());

        // progress 30 -> 50 dp = 50 px at density 1
        editor.edge_opacity_seekbar.setProgress(30);
        Bitmap faded = drawn(editor.mFadingEdgeLayout);
        // At alpha 75 with 50 px fades, the centre is outside every strip. At x=25, halfway
        // through the left strip, 75*25/50 is about 37. At the edge it is 0.
        assertEquals(75, Color.alpha(faded.getPixel(160, 80)), 2);
        assertEquals(37, Color.alpha(faded.getPixel(25, 80)), 3);
        assertEquals(0, Color.alpha(faded.getPixel(0, 80)), 2);
    }

    @Test
    public void effectsApplyEachFilterToTheOriginalKeepingOpacity() throws Exception {
        EditActivity editor = openEditor();
        Bitmap original = shown(editor.imageView).copy(Bitmap.Config.ARGB_8888, false);
        editor.effects.performClick();
        assertEquals(View.VISIBLE, editor.filterScrollView.getVisibility());
        // Progress 50 gives alpha 205, which each filter below must leave unchanged.
        editor.opacity_seekbar.setProgress(50);

        for (int n = 1; n <= 20; n++) {
            int id = context.getResources().getIdentifier("Filter" + n, "id", context.getPackageName());
            editor.findViewById(id).performClick();
            // Filter1 leaves the photo identical to the original, while each of Filter2 to
            // Filter20 changes it.
            assertEquals("Filter" + n, n == 1, shown(editor.imageView).sameAs(original));
            assertEquals(205, editor.imageView.getImageAlpha());
        }
        // Filter19's tone curve through (0,0), (100,200), (255,255) lifts the mid-tones
        editor.findViewById(R.id.Filter19).performClick();
        assertColor(Color.rgb(207, 120, 60), shown(editor.imageView).getPixel(0, 0));

        // brightness +30 twice in a row still adds 30 once
        editor.findViewById(R.id.Filter5).performClick();
        editor.findViewById(R.id.Filter5).performClick();
        // Added once to (120,60,30), +30 gives (150,90,60). Applied on top of the first result it
        // would give (180,120,90).
        assertColor(Color.rgb(150, 90, 60), shown(editor.imageView).getPixel(10, 10));
    }

    /**
     * Builds a touch event with one finger for each x,y pair, using pointer ids 0 to n-1 and
     * coordinates in the receiving view's space. Times are zero and precision is 1.
     */
    static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void oneFingerDragsAndTwoFingersPinchThePhoto() throws Exception {
        EditActivity editor = openEditor();
        View parent = editor.findViewById(R.id.parent_lyt);
        View photo = editor.mFadingEdgeLayout;
        // The photo's centre in the parent's coordinates. Events go to the parent so they reach
        // the photo the way a real touch would.
        float x = photo.getLeft() + 160, y = photo.getTop() + 80;

        parent.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        parent.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 30, y + 20));
        parent.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 30, y + 20));
        // A single-finger move of (30,20) translates the photo by exactly that.
        assertEquals(30, photo.getTranslationX(), 0.01);
        assertEquals(20, photo.getTranslationY(), 0.01);

        x += 30;
        y += 20;
        // A second finger goes down, with pointer index 1 packed into the action's index bits.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        parent.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 20, y));
        parent.dispatchTouchEvent(touch(secondDown, x - 20, y, x + 20, y));
        parent.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 40, y, x + 40, y));
        // Fingers 40 px apart spread to 80 px, doubling the span and so the scale. Their midpoint
        // stays at x, so the translation stays 30.
        assertEquals(2, photo.getScaleX(), 0.01);
        assertEquals(2, photo.getScaleY(), 0.01);
        assertEquals(30, photo.getTranslationX(), 0.01);
    }

    /** Taps Save and lets its second pass; returns what it started. */
    static Intent save(EditActivity editor) {
        editor.save.performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Image is Saving", shadowOf(dialog).getMessage().toString());
        // One second on the main looper lets the save's delayed second step run and close the
        // dialog.
        idle(1);
        assertFalse(dialog.isShowing());
        return shadowOf(editor).getNextStartedActivity();
    }

    @Test
    public void saveWritesTheComposedPictureAndOpensShareImage() throws Exception {
        EditActivity editor = openEditor();
        // Alpha 155, edge fade at progress 0, brightness +30, and the photo shifted 60 px left.
        editor.opacity_seekbar.setProgress(100);
        editor.edge_opacity_seekbar.setProgress(0);
        editor.findViewById(R.id.Filter5).performClick();
        View photo = editor.mFadingEdgeLayout;
        photo.setTranslationX(-60);

        Intent share = save(editor);
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        Uri uri = Uri.parse(share.getStringExtra("imageToShare-uri"));
        Bitmap saved;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            saved = BitmapFactory.decodeStream(in);
        }
        View parent = editor.findViewById(R.id.parent_lyt);
        // The saved picture has the size of the whole parent layout, not of the photo.
        assertEquals(parent.getWidth(), saved.getWidth());
        assertEquals(parent.getHeight(), saved.getHeight());
        // photo +30 brightness at alpha 155 over blend_1
        int y = photo.getTop() + 80;
        // Source-over at alpha 155 on an opaque background: r = (150*155+230*100)/255 = 181, g =
        // 72, b = 54.
        int r = (150 * 155 + 230 * 100) / 255, g = (90 * 155 + 46 * 100) / 255, b = (60 * 155 + 46 * 100) / 255;
        assertColor(Color.rgb(r, g, b), saved.getPixel(100, y));
        // moved 60 px left, its right part shows the background; its top edge is faded out
        assertColor(BLEND_1, saved.getPixel(300, y));
        assertColor(BLEND_1, saved.getPixel(100, photo.getTop()));
    }

    @Test
    public void saveBeforeAndroidQKeepsEveryEarlierPicture() throws Exception {
        EditActivity editor = openEditor();
        File root = new File(Environment.getExternalStorageDirectory(), "BlendO");
        // mkdirs returns false if BlendO already exists, so the folder must be new here.
        assertTrue(root.mkdirs());
        for (int n = 0; n < 10000; n++) {
            // Ten thousand one-byte files named BlendO_0 to BlendO_9999 fill the names a new save
            // could take.
            Files.write(new File(root, "BlendO_" + n + ".png").toPath(), new byte[] {7});
        }
        // MediaStore before Q still took a file path; this one accepts the entry
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        Intent share;
        try {
            share = save(editor);
        } finally {
            // Restored in finally, so a failing save cannot leave the faked API level in place for
            // later tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        for (int n = 0; n < 10000; n++) {
            // Every earlier file still holds its single byte, so the save picked a name none of
            // them uses.
            assertEquals(1, new File(root, "BlendO_" + n + ".png").length());
        }
        // On this path the extra holds a file Uri, whose path leads straight to the saved PNG in
        // BlendO.
        File saved = new File(Uri.parse(share.getStringExtra("imageToShare-uri")).getPath());
        assertEquals(root, saved.getParentFile());
        assertEquals(editor.findViewById(R.id.parent_lyt).getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void shareImageShowsThePictureAndSharesItThroughTheChooser() throws Exception {
        Intent start = save(openEditor());
        // ShareImage is started with the exact intent that Save produced.
        ShareImage shareImage = Robolectric.buildActivity(ShareImage.class, start).setup().get();
        ImageView shown = shareImage.findViewById(R.id.shared_image);
        assertNotNull(shown.getDrawable());
        // A positive intrinsic width shows that the image behind the Uri was actually decoded.
        assertTrue(shown.getDrawable().getIntrinsicWidth() > 0);

        shareImage.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(shareImage).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(start.getStringExtra("imageToShare-uri"), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void adLoadedAtStartIsShownAfterTwoSecondsAndTheNextIsLoaded() throws Exception {
        // The application's onCreate loaded this ad before any test code ran.
        Object loadedAtStart = MyApplicationClass.interstitialAd_admob;
        assertNotNull(loadedAtStart);
        EditActivity editor = openEditor();
        idle(1);
        assertEquals(View.VISIBLE, editor.rel_lottie_ad.getVisibility());
        idle(1);
        // Two seconds after the editor opens, the overlay hides and the ad is shown and dismissed,
        // which leaves the showing flag false.
        assertEquals(View.INVISIBLE, editor.rel_lottie_ad.getVisibility());
        assertFalse(MyApplicationClass.mInterstitialAd_showing);
        assertNotNull(MyApplicationClass.interstitialAd_admob);
        // A different ad object now fills the slot, so the editor started a new load after the
        // first ad closed.
        assertNotSame(loadedAtStart, MyApplicationClass.interstitialAd_admob);
    }

    @Test
    public void chosenToolIsHighlightedAndTappingItAgainClosesItsPanel() throws Exception {
        EditActivity editor = openEditor();
        int selected = context.getColor(R.color.selectedclr), white = context.getColor(R.color.white);
        editor.settings.performClick();
        assertEquals(View.VISIBLE, editor.blend_lyt.getVisibility());
        assertEquals(View.INVISIBLE, editor.grid_lyt.getVisibility());
        // PorterDuffColorFilter equality compares the colour and the mode, so only the
        // selected-colour SRC_ATOP tint matches.
        assertEquals(new PorterDuffColorFilter(selected, PorterDuff.Mode.SRC_ATOP), editor.settings.getColorFilter());
        assertEquals(selected, editor.setting_text.getCurrentTextColor());
        // The tool that was not chosen keeps its white tint and white label.
        assertEquals(new PorterDuffColorFilter(white, PorterDuff.Mode.SRC_ATOP), editor.bgs.getColorFilter());
        assertEquals(white, editor.bg_text.getCurrentTextColor());

        editor.settings.performClick();
        // Tapping the chosen tool again closes its panel and makes its label white again.
        assertEquals(View.INVISIBLE, editor.blend_lyt.getVisibility());
        assertEquals(white, editor.setting_text.getCurrentTextColor());
    }

    @Test
    public void resizeFitsByTheSmallerRatio() throws Exception {
        EditActivity editor = openEditor();
        Bitmap tall = Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888);
        Bitmap fitted = editor.resizeImageToNewSize(tall, 1080, 1800);
        // The ratios are 1080/1000 = 1.08 and 1800/2000 = 0.9. The smaller, 0.9, gives 900x1800.
        assertEquals(900, fitted.getWidth());
        assertEquals(1800, fitted.getHeight());
    }
}
