/*
 * Describes a layout: a list of Frames laid out in a width-by-height space, a foreground overlay
 * image and a preview, each taken either from an app resource id or from a file path. The
 * constructors derive the shape from the aspect ratio. The foreground bitmap and drawable are
 * decoded lazily on first request and cached until destroyItems recycles them. getWidthHeight and
 * setMargin size and centre the layout's view within the screen area that is left after three
 * action-bar heights and the ad view height. getId and checkId identify a layout by its preview
 * resource id or, when that id is 0, by its preview path.
 */
package com.ElbeRel.VideoEditorAndMovieMaker.Model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ElbeRel.VideoEditorAndMovieMaker.MainActivity;
import com.ElbeRel.VideoEditorAndMovieMaker.Utility.AppUtilityMethods;

import java.io.Serializable;
import java.util.ArrayList;

public class LayoutDefinition implements Serializable {

    public int previewId;
    public String previewPath;
    /**
     * The view, drawable and bitmap are transient, so they are null after deserialization and the
     * foreground is decoded again on the next request.
     */
    public transient FrameLayout frameLayout;
    private int frameResId;
    private transient Drawable foregroundDrawable;
    private transient Bitmap foregroundBitmap;
    public ArrayList<Frame> frames;
    public float width;
    public float height;
    public int framesCount;
    enum LayoutShape {
        PORTRAIT, SQUARE, LANDSCAPE
    }

    public LayoutShape shape;
    private ArrayList<String> categoryName;

    public int progress;
    public boolean isDownloading;
    private String framePath;

    /**
     * Shares the view, drawable, foreground bitmap and category list with the source, so
     * destroyItems on either object recycles the same foreground bitmap. Frames are rebuilt from
     * geometry, blur and mask resource id only, so a frame's mask path and bitmaps are not carried
     * over.
     */
    public LayoutDefinition(LayoutDefinition layoutDefinition) {

        frameLayout = layoutDefinition.frameLayout;
        frameResId = layoutDefinition.frameResId;
        previewId = layoutDefinition.previewId;
        foregroundDrawable = layoutDefinition.foregroundDrawable;
        foregroundBitmap = layoutDefinition.foregroundBitmap;
        shape = layoutDefinition.shape;
        progress = layoutDefinition.progress;
        framePath = layoutDefinition.framePath;
        previewPath = layoutDefinition.previewPath;

        frames = new ArrayList<>();
        for (int i = 0; i < layoutDefinition.frames.size(); i++) {
            Frame frame = layoutDefinition.frames.get(i);
            Frame frame1 = new Frame(frame.x, frame.y, frame.width, frame.height, frame.isBlur, frame.maskImageRes);
            frames.add(frame1);
        }
        width = layoutDefinition.width;
        height = layoutDefinition.height;
        framesCount = layoutDefinition.framesCount;
        categoryName = layoutDefinition.categoryName;
        isDownloading = layoutDefinition.isDownloading;

    }

    /**
     * Fits the aspect ratio to the screen width, then shrinks it to the height limit if needed.
     * Example: width 1 and height 2 on a 1080x1920 screen, with an action bar of 100 and an ad
     * height of 150. The height of 2160 exceeds 1920-300-150=1470, so the result is 735x1470.
     */
    public Point getWidthHeight(Context context) {

        AppUtilityMethods utilityMethods = AppUtilityMethods.getInstance();
        DisplayMetrics displayMetrics = utilityMethods.getDisplayMatrics(context);
        int actionBarHeight = utilityMethods.getActionBarHeight(context);
        float aspectRatio = width / height;
        float frameHeight = displayMetrics.widthPixels / aspectRatio;
        float frameWidth = displayMetrics.widthPixels;
        // This is the same limit as maxHeightAllowed in setMargin, so a size from getWidthHeight
        // is centred within the same area.
        if (frameHeight > displayMetrics.heightPixels - actionBarHeight * 3 - MainActivity.adViewHeight) {
            frameHeight = displayMetrics.heightPixels - actionBarHeight * 3 - MainActivity.adViewHeight;
            frameWidth = frameHeight * aspectRatio;
        }
        return new Point((int) frameWidth, (int) frameHeight);
    }

    /**
     * Centres a view of lp's size horizontally within the screen width and vertically within the
     * same height limit; a dimension at or above its limit keeps a margin of 0. Example: 735x1470
     * on a 1080-wide screen gives a left margin of (1080-735)/2=172 and a top margin of 0.
     */
    public void setMargin(Context context, RelativeLayout.LayoutParams lp) {

        int leftMargin = 0;
        int topMargin = 0;
        AppUtilityMethods utilityMethods = AppUtilityMethods.getInstance();
        DisplayMetrics displayMetrics = utilityMethods.getDisplayMatrics(context);
        if (lp.width < displayMetrics.widthPixels)
            leftMargin = (displayMetrics.widthPixels - lp.width) / 2;
        float maxHeightAllowed = displayMetrics.heightPixels - utilityMethods.getActionBarHeight(context) * 3 - MainActivity.adViewHeight;
        if (lp.height < maxHeightAllowed)
            topMargin = (int) ((maxHeightAllowed - lp.height) / 2);
        lp.setMargins(leftMargin, topMargin, 0, 0);
    }

    /**
     * Shared by both public constructors; the frames list is stored by reference, not copied.
     */
    private LayoutDefinition(@NonNull ArrayList<Frame> frames, float width, float height, int framesCount) {

        this.frames = frames;
        this.width = width;
        this.height = height;
        this.framesCount = framesCount;

        setshape();
    }

    /**
     * The float ratio is compared exactly, so only equal width and height give SQUARE. A height of
     * 0 with a positive width gives an infinite ratio and LANDSCAPE; 0 by 0 gives NaN and falls
     * through to PORTRAIT.
     */
    public void setshape() {
        if (width / height == 1)
            shape = LayoutShape.SQUARE;
        else if (width / height > 1)
            shape = LayoutShape.LANDSCAPE;
        else {
            shape = LayoutShape.PORTRAIT;
        }
    }

    /**
     * Resource-based layout: framePath and previewPath stay null, so the foreground comes from
     * frameResId.
     */
    public LayoutDefinition(@NonNull ArrayList<Frame> frames, int frameResId, int previewId, float width, float height, int framesCount) {
        this(frames, width, height, framesCount);
        this.frameResId = frameResId;
        this.previewId = previewId;
    }

    /**
     * File-based layout: frameResId and previewId stay 0, so getId returns previewPath and the
     * foreground is decoded from framePath.
     */
    public LayoutDefinition(@NonNull ArrayList<Frame> frames, @NonNull String framePath, @NonNull String previewPath, float width, float height, int framesCount) {
        this(frames, width, height, framesCount);
        this.framePath = framePath;
        this.previewPath = previewPath;
    }

    /**
     * If no bitmap can be decoded, the drawable stays null and decoding is tried again on the next
     * call.
     */
    public Drawable getForegroundDrawable(Resources resources) {
        if (foregroundDrawable == null) {
            Bitmap bitmap = getForegroundBitmap(resources);
            if (bitmap != null)
                foregroundDrawable = new BitmapDrawable(resources, bitmap);
        }
        return foregroundDrawable;
    }

    /**
     * A nonzero resource id takes precedence over framePath. inScaled false keeps the stored pixel
     * size instead of scaling for screen density. A failed decode leaves the field null, so it is
     * retried on each call.
     */
    public Bitmap getForegroundBitmap(Resources resources) {
        if (foregroundBitmap == null) {
            if (frameResId != 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                foregroundBitmap = BitmapFactory.decodeResource(resources, frameResId, options);
            } else if (framePath != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                foregroundBitmap = BitmapFactory.decodeFile(framePath, options);
            }
        }
        return foregroundBitmap;
    }

    /**
     * Only resource previews are shown; with a previewId of 0 the view is left unchanged.
     */
    public void setImage(ImageView view, Context context) {
        if (previewId != 0) {
            view.setImageResource(previewId);
        }
    }

    /**
     * Dropping the drawable after its bitmap is recycled makes a later getForegroundDrawable
     * decode a fresh bitmap. Frame bitmaps are recycled, but the frames keep their references to
     * them.
     */
    public void destroyItems() {
        destroyBitmap();
        if (foregroundDrawable != null)
            foregroundDrawable = null;

        for (int i = 0; i < frames.size(); i++) {
            Frame frame = frames.get(i);
            if (frame.bitmap != null && !frame.bitmap.isRecycled()) {
                frame.bitmap.recycle();
            }
        }
    }

    private void destroyBitmap() {
        if (foregroundBitmap != null) {
            foregroundBitmap.recycle();
            foregroundBitmap = null;
        }
    }

    /**
     * Returns a boxed Integer when previewId is nonzero; otherwise it returns previewPath, which
     * may be null.
     */
    public Serializable getId() {
        return (previewId != 0) ? previewId : previewPath;
    }

    /**
     * A String is matched against previewPath. Any other value is unboxed as an int, so it must be
     * a non-null Integer.
     */
    public boolean checkId(Serializable id2check) {
        if (id2check instanceof String) {
            String str2check = (String) id2check;
            return previewPath != null && str2check.equals(previewPath);
        }
        int int2check = (int) id2check;
        return previewId == int2check;
    }
}
