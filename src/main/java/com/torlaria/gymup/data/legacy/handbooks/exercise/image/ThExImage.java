/*
 * Pairs an optional thumbnail bitmap with an optional path to the original image file, and tells
 * whether that original is a GIF from its file extension.
 */
package com.torlaria.gymup.data.legacy.handbooks.exercise.image;

import android.graphics.Bitmap;

import com.torlaria.gymup.data.legacy.MyEntity;

public class ThExImage extends MyEntity {
    public String originSdPath; // путь к оригиналу
    public Bitmap thumbBitmap; // миниатюра

    public ThExImage() {
    }

    public ThExImage(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
    }

    public ThExImage(Bitmap thumbBitmap, String originSdPath) {
        this.thumbBitmap = thumbBitmap;
        this.originSdPath = originSdPath;
    }

    public ThExImage(String originSdPath) {
        this.originSdPath = originSdPath;
    }

    /**
     * @return true, if origin is .gif
     */
    public boolean isGif() {
        // A null path or a path without a dot has no extension; otherwise the text from the last
        // dot is lower-cased, so "x/B.GIF" gives ".gif" and true.
        if (originSdPath == null || originSdPath.lastIndexOf(".") < 0) {
            return false;
        } else {
            String ext = originSdPath.substring(originSdPath.lastIndexOf("."))
                    .toLowerCase();
            return ext.equals(".gif");
        }
    }

}
