/*
 * Holds one calendar day's entries, sorted by kind into HashMaps keyed by Long. The grid adapter
 * draws the workout values and only checks whether the other maps are empty.
 */
package com.torlaria.gymup.main.presentation.home.calendar

import com.torlaria.gymup.bparam.domain.BParam
import com.torlaria.gymup.bphoto.domain.BPhoto
import com.torlaria.gymup.note.domain.model.Note
import com.torlaria.gymup.program.presentation.program.ProgramItem
import com.torlaria.gymup.training.domain.entity.Workout

class MyCaldroidItem {
    // @formatter:off
    var workoutMap = HashMap<Long, Workout>()
    var programMap = HashMap<Long, ProgramItem>()
    var bParamMap = HashMap<Long, BParam>()
    var bPhotoMap = HashMap<Long, BPhoto>()
    var noteMap = HashMap<Long, Note>()
    // @formatter:on
}
