/*
 * ViewPager adapter showing one page per BPhoto in the given list, each with the photo's date and
 * time, an optional pose name, an optional comment and the image. instantiateItem inflates a page,
 * fills it and adds it to the container, and destroyItem removes it again; the page view itself is
 * the key object, which isViewFromObject checks by identity. getItemPosition returns
 * POSITION_NONE, so every page is rebuilt on notifyDataSetChanged and changes to the list or its
 * photos show up.
 */
package com.torlaria.gymup.bphoto.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.torlaria.gymup.R;
import com.torlaria.gymup.bphoto.model.BPhoto;
import com.torlaria.gymup.common.utils.DateUtils;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

public class PhotoAdapter extends PagerAdapter {
    private final Context context;
    private final LayoutInflater mLayoutInflater;
    /**
     * Kept by reference and read on demand for the count and each page, so changes to it appear
     * only after notifyDataSetChanged.
     */
    private final List<BPhoto> bPhotos;

    PhotoAdapter(Context context, List<BPhoto> bPhotos) {
        this.context = context;
        this.bPhotos = bPhotos;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return bPhotos.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mLayoutInflater.inflate(R.layout.item_bphoto, container, false);
        PhotoView ivPhoto = view.findViewById(R.id.iv_image);
        TextView tvMainInfo = view.findViewById(R.id.tv_mainInfo);
        TextView tvComment = view.findViewById(R.id.tv_comment);

        BPhoto bPhoto = bPhotos.get(position);

        String title = DateUtils.getMyDateTime2(context, bPhoto.fixDateTime);
        // A thBPoseId of -1 means no pose; otherwise the pose name follows a bullet, as in "<date>
        // • <pose name>".
        if (bPhoto.thBPoseId != -1)
            title = title + " \u2022 " + bPhoto.getThBPose().name;
        tvMainInfo.setText(title);

        tvComment.setVisibility(View.GONE);
        if (bPhoto.comment != null) {
            tvComment.setVisibility(View.VISIBLE);
            tvComment.setText(bPhoto.comment);
        }

        // Prefers the full image from storage and falls back to the thumbnail kept in the database
        // when that returns null.
        Bitmap bitmap = bPhoto.getPhotoFromSD();
        if (bitmap == null)
            bitmap = bPhoto.getThumbnailPhotoFromDb();
        ivPhoto.setImageBitmap(bitmap);

        // The page must be added to the container and returned as the key, since destroyItem
        // removes this same object.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast expects the root of item_bphoto to be a FrameLayout.
        container.removeView((FrameLayout) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
