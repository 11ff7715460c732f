package com.torlaria.gymup.feature.program.domain.repository

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.program.domain.entity.Program
import kotlinx.coroutines.flow.Flow

/**
 * Use cases read program.id right after addProgram to link new days, relying on the id it sets.
 */
interface ProgramRepo {
    /**
     * Возвращает программу пользователя по указанному id
     */
    fun getProgram(programId: Long?): Program?

    /**
     * Возвращает все программы пользователя
     */
    fun getUserPrograms(): List<Program>

    /**
     * Insert program to database and set it id to given program.
     */
    fun addProgram(program: Program)

    fun saveProgram(program: Program)

    fun deleteProgram(program: Program)

    /**
     * Возвращает массив программ, начатых от [after] до [before]
     */
    fun getProgramsInPeriod(after: Long, before: Long): List<Program>

    val entityActionFlow: Flow<EntityAction<Program>>

    /**
     * The returned map is mutated directly; DeleteProgramUseCase evicts a program from it before
     * deleting.
     */
    val cachedPrograms: MutableMap<Long, Program>
    fun resetCachedEntities()
    fun getLastPrograms(limit: Int): List<Program>
    fun getProgramsComments(): List<Comment>
    fun replaceProgramComments(commentFrom: String, commentTo: String): Int
    fun getLastAddedProgram(): Program?
}
