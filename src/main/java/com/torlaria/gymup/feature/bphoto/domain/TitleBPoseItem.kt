package com.torlaria.gymup.feature.bphoto.domain

import com.torlaria.gymup.feature.thbpose.domain.ThBPose

/**
 * заголовок, означающий начало группы данных, сгруппированных по позе тела
 */
class TitleBPoseItem(val thBPose: ThBPose?)
