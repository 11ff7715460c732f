/*
 * Shows one ThExImage in a RecyclerView row and turns user actions into position-based
 * ActionListener calls. Tapping the photo reports onImageClicked; the more icon opens a popup
 * whose move-left, move-right and delete entries report the row's adapter position. bindView
 * decides the picture source per item and whether the more icon appears.
 */
package com.torlaria.gymup.exercise.ui.th_exercise.adapter;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.exercise.model.image.ThExImage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ThExImageHolder extends RecyclerView.ViewHolder {

    public interface ActionListener {
        void onImageClicked(int position);
        void onMoveLeftClicked(int position);
        void onMoveRightClicked(int position);
        void onDeleteClicked(int position);
    }

    private final ActionListener mActionListener;
    private final ImageView mIvPhoto;
    private final ImageView mIvMore;

    public ThExImageHolder(View v, ActionListener actionListener) {
        super(v);
        mActionListener = actionListener;
        mIvPhoto = v.findViewById(R.id.iv_photo);
        mIvMore = v.findViewById(R.id.iv_more);
        // With a null listener no click handler is attached, so the row is display-only and the
        // popup cannot open.
        if (actionListener != null) {
            mIvMore.setOnClickListener(v1 -> {
                showPopupMenu();
            });
            mIvPhoto.setOnClickListener(v1 -> {
                mActionListener.onImageClicked(getBindingAdapterPosition());
            });
        }
    }

    public void bindView(ThExImage thExImage, boolean editable) {
        // Clears any pending Glide request on this reused view first, so a GIF load from an
        // earlier binding cannot land over the bitmap or placeholder set below.
        Glide.with(mIvPhoto).clear(mIvPhoto);
        // GIFs are loaded from their file path with disk and memory caching off; other images use
        // the prepared thumbnail bitmap, or the no-image drawable when it is null.
        if (thExImage.isGif()){
            Glide.with(mIvPhoto)
                    .load(thExImage.originSdPath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(mIvPhoto);
        } else if (thExImage.thumbBitmap != null) {
            mIvPhoto.setImageBitmap(thExImage.thumbBitmap);
        } else {
            mIvPhoto.setImageResource(R.drawable.ic_no_image);
        }

        // The more icon, and with it the popup, is shown only when editable.
        mIvMore.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    private void showPopupMenu() {
        PopupMenu popupMenu = new PopupMenu(itemView.getContext(), mIvMore, Gravity.RIGHT);
        popupMenu.inflate(R.menu.pm_image);
        // Move-left is hidden at the first position and move-right at the last; with 3 items,
        // position 0 shows only move-right and position 2 only move-left.
        boolean menu_moveLeft_visible = getBindingAdapterPosition() > 0;
        popupMenu.getMenu().findItem(R.id.menu_moveLeft).setVisible(menu_moveLeft_visible);
        boolean menu_moveRight_visible = getBindingAdapterPosition() < getBindingAdapter().getItemCount() - 1;
        popupMenu.getMenu().findItem(R.id.menu_moveRight).setVisible(menu_moveRight_visible);
        popupMenu.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            // The position is read when an entry is chosen, not when the menu was opened.
            int imagePosition = getAdapterPosition();
            if (itemId == R.id.menu_moveLeft) {
                if (mActionListener != null) {
                    mActionListener.onMoveLeftClicked(imagePosition);
                }
                return true;
            } else if (itemId == R.id.menu_moveRight) {
                if (mActionListener != null) {
                    mActionListener.onMoveRightClicked(imagePosition);
                }
                return true;
            } else if (itemId == R.id.menu_delete) {
                if (mActionListener != null) {
                    mActionListener.onDeleteClicked(imagePosition);
                }
            }
            return false;
        });
        popupMenu.show();
    }
}
