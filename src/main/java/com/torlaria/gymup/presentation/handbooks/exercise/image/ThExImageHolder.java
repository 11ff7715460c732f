/*
 * Shows one exercise image in a list row and offers a popup menu to move the image left or right
 * or delete it. The holder reports taps back to an ActionListener by the row's adapter position,
 * and the owning code applies the change. bindView picks how to draw the image: animated GIFs are
 * loaded from their source path through Glide, other images use a prepared thumbnail, and a
 * placeholder is shown if neither is available. The menu only offers moves that stay inside the
 * list.
 */
package com.torlaria.gymup.presentation.handbooks.exercise.image;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.handbooks.exercise.image.ThExImage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/** Holder for {@link ThExImageAdapter} */
public class ThExImageHolder extends RecyclerView.ViewHolder {
    private final ActionListener mActionListener;
    @NonNull private final ImageView mIvPhoto;
    @NonNull private final ImageView mIvMore;

    public ThExImageHolder(@NonNull View itemView, ActionListener actionListener) {
        super(itemView);
        mActionListener = actionListener;
        mIvPhoto = itemView.findViewById(R.id.iv_photo);
        mIvMore = itemView.findViewById(R.id.iv_more);

        // With a null listener neither view gets a click handler, so taps on the photo and the
        // menu button do nothing.
        if (mActionListener != null) {
            mIvMore.setOnClickListener((v) -> showPopupMenu());

            mIvPhoto.setOnClickListener(
                    (v) -> {
                        mActionListener.onImageClicked(getBindingAdapterPosition());
                    });
        }
    }

    public void bindView(@NonNull ThExImage image, boolean isEditable) {
        // Cancels any Glide load still running for this recycled view, so a GIF meant for an
        // earlier row cannot land on top of the new image.
        Glide.with(mIvPhoto).clear(mIvPhoto);
        // GIFs skip both the disk cache and the memory cache and are decoded from the file on
        // every bind.
        if (image.isGif()) {
            Glide.with(mIvPhoto)
                    .load(image.originSdPath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(mIvPhoto);
        } else if (image.thumbBitmap != null) {
            mIvPhoto.setImageBitmap(image.thumbBitmap);
        } else {
            mIvPhoto.setImageResource(R.drawable.ic_no_image);
        }
        // The move and delete menu is reachable only while the list is editable.
        mIvMore.setVisibility(isEditable ? View.VISIBLE : View.GONE);
    }

    private void showPopupMenu() {
        PopupMenu popup = new PopupMenu(itemView.getContext(), mIvMore, Gravity.RIGHT);
        popup.inflate(R.menu.pm_image);

        // Move actions are hidden at the ends of the list. With 3 items, position 0 hides "move
        // left", and position 2 hides "move right" because 2 < 3 - 1 is false.
        boolean hasLeft = getBindingAdapterPosition() > 0;
        popup.getMenu().findItem(R.id.menu_moveLeft).setVisible(hasLeft);

        boolean hasRight = getBindingAdapterPosition() < getBindingAdapter().getItemCount() - 1;
        popup.getMenu().findItem(R.id.menu_moveRight).setVisible(hasRight);
        popup.setOnMenuItemClickListener(
                item -> {
                    int id = item.getItemId();
                    // The position is read when the menu item is chosen, not when the menu was
                    // opened.
                    int adapterPosition = getAdapterPosition();
                    if (id == R.id.menu_moveLeft) {
                        if (mActionListener != null) mActionListener.onMoveLeftClicked(adapterPosition);
                        return true;
                    } else if (id == R.id.menu_moveRight) {
                        if (mActionListener != null) mActionListener.onMoveRightClicked(adapterPosition);
                        return true;
                    } else if (id == R.id.menu_delete) {
                        if (mActionListener != null) mActionListener.onDeleteClicked(adapterPosition);
                        return false;
                    }
                    return false;
                });
        popup.show();
    }

    public interface ActionListener {
        void onDeleteClicked(int position);

        void onMoveLeftClicked(int position);

        void onMoveRightClicked(int position);

        void onImageClicked(int position);
    }
}
