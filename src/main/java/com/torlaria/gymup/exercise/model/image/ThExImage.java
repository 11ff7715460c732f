/*
 * Holds one exercise image as an optional in-memory thumbnail bitmap and an optional source file
 * path, either of which may be null; isGif lets display code choose between loading the file and
 * showing the bitmap.
 */
package com.torlaria.gymup.exercise.model.image;

import android.graphics.Bitmap;

import com.torlaria.gymup.common.model.MyEntity;

public class ThExImage extends MyEntity {
    public Bitmap thumbBitmap = null;
    public String originSdPath = null;


    public ThExImage() {
    }

    public ThExImage(Bitmap bitmap, String originSdPath) {
        this.thumbBitmap = bitmap;
        this.originSdPath = originSdPath;
    }

    public ThExImage(Bitmap bitmap) {
        this.thumbBitmap = bitmap;
    }

    public ThExImage(String origin) {
        this.originSdPath = origin;
    }

    public boolean isGif(){
        if (originSdPath == null) {
            return false;
        }
        // The last dot is used, so "a.b.GIF" yields ".GIF", which passes after lowercasing; a path
        // without a dot is never a GIF.
        int dot = originSdPath.lastIndexOf(".");
        if (dot < 0) {
            return false;
        }
        String extension = originSdPath.substring(dot);
        return extension.toLowerCase().equals(".gif");
    }
}
