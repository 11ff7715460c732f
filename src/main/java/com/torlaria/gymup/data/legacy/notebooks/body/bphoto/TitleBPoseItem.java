/*
 * Wraps a body-pose handbook entry as a pose title row for the photo list grouped by pose.
 * getItemType returns 6 to mark this row kind.
 */
package com.torlaria.gymup.data.legacy.notebooks.body.bphoto;

import com.torlaria.gymup.data.legacy.handbooks.bpose.ThBPose;
import com.torlaria.gymup.presentation.base.list_common.Combinable;

/**
 * Обертка для заголовка позы в списке
 */
public class TitleBPoseItem implements Combinable {
  private final ThBPose mThBPose;

  public TitleBPoseItem(ThBPose bPose) {
    mThBPose = bPose;
  }

  public ThBPose getThBPose() {
    return mThBPose;
  }

  @Override
  public int getItemType() {
    return 6;
  }
}
