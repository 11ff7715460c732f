package com.torlaria.gymup.program.model

import com.torlaria.gymup.comment.model.Comment
import com.torlaria.gymup.feature.program.domain.entity.Program

import kotlinx.coroutines.flow.SharedFlow

/**
 * The user's programs for the screens of the old ui generation (GymupApp.programRepo). Programs
 * are the current version's entity; comments are the old comment rows of the comment screen.
 */
interface ProgramRepo {
    /** Distinct program comments with how often each is used, favourites marked. */
    val programsComments: List<Comment>
    /** Distinct day comments with how often each is used, favourites marked. */
    val daysComments: List<Comment>

    /** Programs added by the user strictly between after and before (ms), newest first. */
    fun getProgramsInPeriod(after: Long, before: Long): List<Program>
    /** The last [limit] programs added by the user, newest first. */
    fun getLastPrograms(limit: Int): List<Program>
    /** The program whose handbook (manual) id is [staticId], or null. */
    fun getProgramByStaticId(staticId: Long): Program?
    /** Ids of programs changed through this repo. */
    fun listenProgramChange(): SharedFlow<Long>

    /** Drops the programs kept in memory, after the db has been replaced. */
    fun resetCachedPrograms()
    /** Drops the texts kept from the resources, after the app's language has changed. */
    fun resetCachedStrings()
    /** Fills the handbook's programs (rows not added by the user) anew from the bundled data. */
    fun refillThProgramTable()
    /** The program (the handbook's or the user's) of this row id, or null. */
    fun getProgramById(programId: Long): com.torlaria.gymup.program.model.Program?
    /**
     * Copies [program] with its days and exercises into the user's programs, added at
     * [addingTime]; a copy of a handbook program keeps its texts and refers to its manual id.
     */
    fun addWithContentFromDB(
        program: com.torlaria.gymup.program.model.Program,
        addingTime: Long
    ): com.torlaria.gymup.program.model.Program
}
