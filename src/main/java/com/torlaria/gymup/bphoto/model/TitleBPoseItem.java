/*
 * Wraps a ThBPose as a list section header with item type 6, which BPhotoAdapter shows through
 * TitleBPoseHolder.
 */
package com.torlaria.gymup.bphoto.model;

import com.torlaria.gymup.bpose.model.ThBPose;
import com.torlaria.gymup.common.ui.base.list_common.Combinable;

public class TitleBPoseItem implements Combinable {
    private final ThBPose mThBPose;

    public TitleBPoseItem(ThBPose thBPose) {
        mThBPose = thBPose;
    }

    public ThBPose getThBPose() {
        return mThBPose;
    }

    @Override
    public int getItemType() {
        return 6;
    }
}
