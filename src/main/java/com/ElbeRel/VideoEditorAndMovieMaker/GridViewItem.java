package com.ElbeRel.VideoEditorAndMovieMaker;

import android.graphics.Bitmap;

/**
 * One entry of a folder listing: a picture file or a folder holding pictures.
 */
public class GridViewItem {
    String path;
    boolean isDirectory;
    Bitmap thumbnail;

    /**
     * Fields are package-private and set only here; a null thumbnail is kept as given.
     */
    public GridViewItem(String path, boolean isDirectory, Bitmap thumbnail) {
        this.path = path;
        this.isDirectory = isDirectory;
        this.thumbnail = thumbnail;
    }
}
