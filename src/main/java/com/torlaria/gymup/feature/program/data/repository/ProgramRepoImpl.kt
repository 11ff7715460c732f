/*
 * Converts between ProgramSt storage rows and domain Program objects, and keeps converted programs
 * in a per-id cache. Every read goes through toProgram, which adds the result to cachedPrograms,
 * and getProgram checks that cache before going to storage. Add, save and delete first write to
 * programStorage, then adjust the cache and emit an EntityAction on entityActionFlow so observers
 * hear of the change. Queries limited to the user pass currentUserManager.currentUser to storage.
 */
package com.torlaria.gymup.feature.program.data.repository

import com.torlaria.gymup.appcore.utils.Action
import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentType
import com.torlaria.gymup.feature.program.data.storage.ProgramStorage
import com.torlaria.gymup.feature.program.data.storage.entity.ProgramSt
import com.torlaria.gymup.feature.program.domain.entity.Program
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class ProgramRepoImpl(
    private val programStorage: ProgramStorage,
    private val currentUserManager: CurrentUserManager,
) : ProgramRepo {

    /**
     * With no replay, subscribers only get events emitted after they subscribe. Ten extra buffer
     * slots with DROP_OLDEST mean tryEmit never suspends or fails; if more than ten events wait
     * for a slow subscriber, the oldest are discarded.
     */
    private val _entityActionFlow =
        MutableSharedFlow<EntityAction<Program>>(extraBufferCapacity = 10, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    override val entityActionFlow = _entityActionFlow.asSharedFlow()

    /**
     * Entries are written only by toProgram, removed by deleteProgram and saveProgram, and emptied
     * by resetCachedEntities.
     */
    override val cachedPrograms = hashMapOf<Long, Program>()

    override fun getProgram(programId: Long?): Program? {
        return if (programId != null)
            // A cache hit returns the same instance every time. A miss converts the stored row and
            // caches it. A null id or a missing row gives null.
            cachedPrograms[programId] ?: programStorage.getProgramById(programId)?.let {
                toProgram(it)
            }
        else null
    }

    override fun addProgram(program: Program) {
        // Storage generates the id and it is written back into the caller's object before the
        // ADDED event, so listeners see the real id; the program is not cached here.
        program.id = programStorage.addProgram(toProgramSt(program))
        _entityActionFlow.tryEmit(EntityAction(program, Action.ADDED))
    }

    override fun deleteProgram(program: Program) {
        programStorage.deleteProgram(program.id)
        cachedPrograms.remove(program.id)
        _entityActionFlow.tryEmit(EntityAction(program, Action.DELETED))
    }

    override fun getUserPrograms(): List<Program> {
        // Each call re-reads storage, and toProgram replaces any cached instances with fresh ones.
        return programStorage.getUserPrograms(user = currentUserManager.currentUser).map { toProgram(it) }
    }

    override fun getLastAddedProgram(): Program? {
        // Takes the first element, so which program counts as last added depends on the order
        // storage returns; an empty list gives null.
        return getUserPrograms().getOrNull(0)
    }

    /**
     * Text and amount come from each storage row; the remaining Comment arguments are fixed
     * values.
     */
    override fun getProgramsComments(): List<Comment> {
        return programStorage.getProgramsComments()
            .map { Comment(CommentType.TYPE_PROGRAM, Long.MIN_VALUE,
                    it.text, it.amount, null, null, false) }
    }

    override fun getProgramsInPeriod(after: Long, before: Long): List<Program> {
        return programStorage.getProgramsInPeriod(after, before, currentUserManager.currentUser).map { toProgram(it) }
    }

    override fun getLastPrograms(limit: Int): List<Program> {
        return programStorage.getLastUserPrograms(limit, currentUserManager.currentUser).map { toProgram(it) }
    }

    override fun resetCachedEntities() {
        cachedPrograms.clear()
    }

    /**
     * Returns the storage's count of changed rows. Cached Program objects keep their old comment
     * until resetCachedEntities clears them.
     */
    override fun replaceProgramComments(commentFrom: String, commentTo: String): Int {
        return programStorage.replaceProgramComments(commentFrom, commentTo)
    }

    override fun saveProgram(program: Program) {
        // The cache entry is dropped so the next getProgram re-reads the saved row.
        cachedPrograms.remove(program.id)
        programStorage.saveProgram(toProgramSt(program))
        _entityActionFlow.tryEmit(EntityAction(program, Action.CHANGED))
    }

    /**
     * Program.description maps to the comment column and Program.comment to userComment; the
     * remaining catalogue fields are nulled, isAddedByUser is forced true and isPaid false.
     */
    private fun toProgramSt(program: Program): ProgramSt {
        return ProgramSt(
            id = program.id,
            userId = program.userId,
            manualId = null,
            srcProgramManualId = program.srcProgramManualId,
            name = program.name,
            comment = program.description,
            userComment = program.comment,
            info = null,
            isAddedByUser = true,
            isPaid = false,
            place = null, gender = null, frequency = null, level = null, purpose = null,
            color = program.color,
            addingTime = program.addingTime
        )
    }

    private fun toProgram(st: ProgramSt): Program {
        val program = Program(
            id = st.id,
            userId = st.userId,
            srcProgramManualId = st.srcProgramManualId,
            name = st.name,
            description = st.comment,
            comment = st.userComment,
            color = st.color,
            addingTime = st.addingTime
        )
        // Overwrites any earlier cached instance for this id.
        cachedPrograms[program.id] = program
        return program
    }
}
