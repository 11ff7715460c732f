/*
 * Wraps a single ThBPose in an immutable val and adds nothing more.
 */
package com.torlaria.gymup.bphoto.domain

import com.torlaria.gymup.th_bpose.domain.ThBPose

class TitleBPoseItem(val thBPose: ThBPose)
