/*
 * Groups lists of workouts, programs, BParam and BPhoto entries and notes in one holder; every
 * list starts empty rather than null.
 */
package com.torlaria.gymup.home.model

import com.torlaria.gymup.bparam.model.BParam
import com.torlaria.gymup.bphoto.model.BPhoto
import com.torlaria.gymup.note.domain.model.Note
import com.torlaria.gymup.program.model.ProgramUserUi
import com.torlaria.gymup.training.model.Workout

class MyCaldroidItem {
    /**
     * Typed as read-only List, unlike the others, so callers replace it instead of adding in
     * place.
     */
    @JvmField
    var workoutList: List<Workout> = ArrayList()

    @JvmField
    var programList: MutableList<ProgramUserUi> = ArrayList()
    @JvmField
    var bParamList: MutableList<BParam> = ArrayList()
    @JvmField
    var bPhotoList: MutableList<BPhoto> = ArrayList()
    @JvmField
    var noteList: MutableList<Note> = ArrayList()
}
