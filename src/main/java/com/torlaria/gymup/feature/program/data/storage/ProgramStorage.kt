package com.torlaria.gymup.feature.program.data.storage

import com.torlaria.gymup.feature.comment.data.CommentSt
import com.torlaria.gymup.feature.program.data.storage.entity.ProgramSt
import com.torlaria.gymup.feature.thprogram.domain.entity.ThProgramsFilter
import com.torlaria.gymup.feature.user.domain.CurrentUser

/**
 * Persistence for programs. User-scoped queries take the user as an optional argument.
 */
interface ProgramStorage {

    /**
     * The user defaults to null, and callers here always pass the current user.
     */
    fun getUserPrograms(user: CurrentUser? = null): List<ProgramSt>

    /**
     * Returns null when no program has this id. The repository then returns null as well.
     */
    fun getProgramById(id: Long): ProgramSt?

    fun getProgramsByFilter(filter: ThProgramsFilter?): List<ProgramSt>

    /**
     * Puts program to storage. New id will be generated.
     *
     * @return generated ID
     */
    fun addProgram(program: ProgramSt): Long

    /**
     * Deletes program with given id.
     *
     * @param programId - id of program to delete.
     */
    fun deleteProgram(programId: Long)

    /**
     * Gets program id by manualId.
     *
     * @param manualId - manual's id.
     *
     * @return program id, null if not found.
     */
    fun getIdByManualId(manualId: Long): Long?

    /**
     * Returns comments of programs.
     *
     * @return comments of programs.
     */
    fun getProgramsComments(): List<CommentSt>

    /**
     * Replaces every program comment equal to commentFrom with commentTo and returns the affected
     * count.
     */
    fun replaceProgramComments(commentFrom: String, commentTo: String): Int

    /**
     * Save (update) program's data.
     *
     * @param program - program with actual data.
     */
    fun saveProgram(program: ProgramSt)

    /**
     * Return user's last programs.
     * @param limit - amount of programs
     * @param user - programs of this user will be returned.
     */
    fun getLastUserPrograms(limit: Int, user: CurrentUser? = null): List<ProgramSt>

    /**
     * Returns user's programs in time interval.
     *
     * @param user - programs of this user will be returned.
     */
    fun getProgramsInPeriod(after: Long, before: Long, user: CurrentUser? = null): List<ProgramSt>
}
