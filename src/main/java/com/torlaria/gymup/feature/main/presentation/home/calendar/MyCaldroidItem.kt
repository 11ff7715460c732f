/*
 * Holds the entries shown for one calendar cell, keeping workouts, program items, body parameters,
 * body photos and notes in separate maps keyed by a Long.
 */
package com.torlaria.gymup.feature.main.presentation.home.calendar

import com.torlaria.gymup.feature.bparam.domain.BParam
import com.torlaria.gymup.feature.bphoto.domain.BPhoto
import com.torlaria.gymup.feature.note.domain.model.Note
import com.torlaria.gymup.feature.program.presentation.program.main.ProgramItem
import com.torlaria.gymup.feature.training.domain.entity.Workout

class MyCaldroidItem {
    var workoutMap = HashMap<Long, Workout>()
    var programMap = HashMap<Long, ProgramItem>()
    var bParamMap = HashMap<Long, BParam>()
    var bPhotoMap = HashMap<Long, BPhoto>()
    var noteMap = HashMap<Long, Note>()
}
