/*
 * Holds one slot of a layout: its position and size as floats, a blur flag, a mask given either as
 * a resource id or as a file path, and the image placed in it together with its view. The bitmaps
 * and the ImageView are transient, so serializing a Frame keeps only the numbers, flags and paths.
 */
package com.ElbeRel.VideoEditorAndMovieMaker.Model;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.Serializable;

public class Frame implements Serializable {
    public float x;
    public float y;
    public float width;
    public float height;
    public boolean isBlur;
    public int maskImageRes;
    /**
     * Both are null after deserialization; the copy constructor makes bitmapTemp refer to the same
     * object as bitmap.
     */
    public transient Bitmap bitmap, bitmapTemp;
    public String imagePath;
    public transient ImageView imageView;
    public boolean isEdited;
    public int reqWidth;
    public int reqHeight;
    public String maskImagePath;


    /**
     * Sets only the mask resource id, so maskImagePath stays null; the other constructor does the
     * reverse and leaves maskImageRes at 0.
     */
    public Frame(float x, float y, float width, float height, boolean isBlur, int maskImageId) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.isBlur = isBlur;
        this.maskImageRes = maskImageId;

    }
    public Frame(float x, float y, float width, float height, boolean isBlur, String maskImageId) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.isBlur = isBlur;
        this.maskImagePath = maskImageId;
    }

    /**
     * Carries over geometry, flags and requested size, but not imagePath, maskImagePath or
     * imageView.
     */
    public Frame(Frame frame) {
        //copy constructor
        this.x = frame.x;
        this.y = frame.y;
        this.width = frame.width;
        this.height = frame.height;
        this.isBlur = frame.isBlur;
        this.maskImageRes = frame.maskImageRes;

        this.isEdited = frame.isEdited;
        this.reqWidth = frame.reqWidth;
        this.reqHeight = frame.reqHeight;
        // A null or recycled source bitmap leaves both bitmap fields null in the copy.
        if (frame.bitmap != null && !frame.bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(frame.bitmap);
            this.bitmapTemp = this.bitmap;
        }


    }

    public void setDetails(String imagePath, ImageView imageView) {
        this.imagePath = imagePath;
        this.imageView = imageView;
    }
}
