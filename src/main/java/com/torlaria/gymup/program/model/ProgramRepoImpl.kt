/*
 * Answers program queries from the database on each call, with no cache, so the reset methods have
 * nothing to do. Read queries turn program rows into the domain Program entity through
 * createProgram, while getProgramById and addWithContentFromDB work with the older
 * program.model.Program and Day classes. Copying a program writes the program row, then each day,
 * then each day's top-level exercises and their children, and finally emits the new program's id
 * on programChangeFlow. Comment lists are built by counting distinct user comments in the program
 * or day table.
 */
package com.torlaria.gymup.program.model

import android.content.ContentValues
import android.content.res.Resources
import android.database.Cursor

import com.torlaria.gymup.appcore.database.data.refillThProgramTable as refillThProgramsFromRes
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getIntOrNull
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.appcore.utils.getStringOrNull
import com.torlaria.gymup.comment.model.Comment
import com.torlaria.gymup.comment.model.CommentManager
import com.torlaria.gymup.common.model.DbManager
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.feature.program.domain.entity.Program

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Reads the "program" and "day" tables of the app's database through [DbManager].
 */
class ProgramRepoImpl(
    private val res: Resources,
    private val dbManager: DbManager
) : ProgramRepo {

    /**
     * No replay and a buffer of ten with DROP_OLDEST, so tryEmit never suspends or fails;
     * collectors only get ids emitted after they subscribe.
     */
    private val programChangeFlow = MutableSharedFlow<Long>(0, 10, BufferOverflow.DROP_OLDEST)

    override val programsComments: List<Comment>
        get() = getComments("program", Comment.TYPE_PROGRAM)

    override val daysComments: List<Comment>
        get() = getComments("day", Comment.TYPE_DAY)

    /**
     * Both bounds are exclusive; a program added exactly at after or before is left out.
     */
    override fun getProgramsInPeriod(after: Long, before: Long): List<Program> = getPrograms(
        "SELECT * FROM program WHERE isAddedByUser = 1 AND addingTime > ? AND addingTime < ? " +
                "ORDER BY addingTime DESC, _id DESC;",
        after.toString(), before.toString()
    )

    /**
     * Programs with the same addingTime are ordered by _id, the newer row first.
     */
    override fun getLastPrograms(limit: Int): List<Program> = getPrograms(
        "SELECT * FROM program WHERE isAddedByUser = 1 ORDER BY addingTime DESC, _id DESC LIMIT ?;",
        limit.toString()
    )

    /**
     * Not limited to isAddedByUser = 1, so a handbook row can match too; with several matches the
     * first row is returned.
     */
    override fun getProgramByStaticId(staticId: Long): Program? =
        getPrograms("SELECT * FROM program WHERE manual_id = ?;", staticId.toString()).firstOrNull()

    override fun listenProgramChange(): SharedFlow<Long> = programChangeFlow.asSharedFlow()

    /**
     * This repo reads programs and their texts from the db or the resources whenever asked, so it
     * keeps none in memory.
     */
    override fun resetCachedPrograms() {}

    override fun resetCachedStrings() {}

    override fun refillThProgramTable() = refillThProgramsFromRes(res, dbManager.db)

    /**
     * A missing row becomes null instead of an exception.
     */
    override fun getProgramById(programId: Long): com.torlaria.gymup.program.model.Program? =
        try {
            com.torlaria.gymup.program.model.Program(programId)
        } catch (e: NoEntityException) {
            null
        }

    override fun addWithContentFromDB(
        program: com.torlaria.gymup.program.model.Program,
        addingTime: Long
    ): com.torlaria.gymup.program.model.Program {
        // getName and getDescription resolve handbook texts from the resources, so the copy stores
        // the text itself. manualId is left at -1 and is never written.
        val copy = com.torlaria.gymup.program.model.Program().apply {
            name = program.getName()
            description = program.getDescription()
            comment = program.comment
            isPaid = program.isPaid
            if (!program.isAddedByUser) srcProgramManualId = program.manualId
            this.addingTime = addingTime
            color = program.color
        }
        // isAddedByUser is always written as 1. The returned row id becomes the copy's _id before
        // any day is added, since addDay uses it as program_id.
        dbManager.db.insert("program", null, ContentValues().apply {
            MyLib.putValueOrNull(this, "name", copy.name)
            MyLib.putValueOrNull(this, "comment", copy.description)
            MyLib.putValueOrNull(this, "userComment", copy.comment)
            MyLib.putValueOrNull(this, "isPaid", copy.isPaid)
            put("isAddedByUser", 1)
            MyLib.putValueOrNull(this, "src_program_manual_id", copy.srcProgramManualId)
            MyLib.putValueOrNull(this, "color", copy.color)
            MyLib.putValueOrNull(this, "addingTime", copy.addingTime)
        }).also { copy._id = it }

        // Each Day copy keeps the source orderNum, so the days keep their order in the new
        // program.
        for (day in program.getDays()) {
            val dayCopy = Day().apply {
                name = day.getName(program.isAddedByUser)
                description = day.getDescription(program.isAddedByUser)
                comment = day.comment
                orderNum = day.orderNum
                color = day.color
            }
            copy.addDay(dayCopy)
            // Each exercise object is written into the new day as it is; the rule of a handbook
            // exercise is taken as its text, and the children of a superset point to its copy.
            for (exercise in day.getRootExercises()) {
                exercise.rule = exercise.getRule(program.isAddedByUser)
                // Children are read before addExercise, which replaces exercise.id with the new
                // row's id; after it, exercise.id is the copied superset's id that the children
                // are then pointed at.
                val children = if (exercise.hasChild) exercise.getChildExercises() else emptyList()
                dayCopy.addExercise(exercise)
                for (child in children) {
                    child.parentId = exercise.id
                    child.rule = child.getRule(program.isAddedByUser)
                    dayCopy.addExercise(child)
                }
            }
        }
        // Emitted only after all rows are written, so a collector that reacts sees the whole copy.
        programChangeFlow.tryEmit(copy._id)
        return copy
    }

    private fun getPrograms(sql: String, vararg args: String): List<Program> {
        // use closes the cursor when the block returns or throws.
        dbManager.db.rawQuery(sql, args).use { c ->
            val programs = mutableListOf<Program>()
            while (c.moveToNext()) programs.add(createProgram(c))
            return programs
        }
    }

    /**
     * The program's description is its stored comment column; its comment is userComment.
     */
    private fun createProgram(c: Cursor) = Program(
        id = c.getLongByName("_id"),
        userId = c.getLongOrNull("user_id"),
        srcProgramManualId = c.getLongOrNull("src_program_manual_id"),
        name = c.getStringOrNull("name") ?: "Unknown",
        description = c.getStringOrNull("comment"),
        comment = c.getStringOrNull("userComment"),
        color = c.getIntOrNull("color"),
        addingTime = c.getLongOrNull("addingTime")
    )

    /**
     * Each distinct non-empty userComment of the table, with the number of rows that use it.
     */
    private fun getComments(table: String, type: Int): List<Comment> {
        // Favourites are read once per call and matched by exact text.
        val favorites = CommentManager.getFavoriteComments(type)
        // Rows with a null or empty userComment are skipped; three days commented legs give one
        // Comment with usedAmount 3.
        dbManager.db.rawQuery(
            "SELECT userComment, COUNT(*) AS amount FROM $table " +
                    "WHERE userComment IS NOT NULL AND userComment <> '' GROUP BY userComment;",
            null
        ).use { c ->
            val comments = mutableListOf<Comment>()
            while (c.moveToNext()) {
                comments.add(Comment(type).apply {
                    comment = c.getString(c.getColumnIndexOrThrow("userComment"))
                    usedAmount = c.getInt(c.getColumnIndexOrThrow("amount"))
                    isFavorite = favorites.contains(comment)
                })
            }
            return comments
        }
    }
}
