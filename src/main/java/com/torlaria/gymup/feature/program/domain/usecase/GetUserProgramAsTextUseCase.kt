/*
 * Renders every user program as plain text, one block per program with blank lines between blocks.
 * invoke loops over ProgramRepo's user programs. getContentAsText walks days and exercises through
 * DayRepo and DExerciseRepo. The three plain-info helpers format the program header, a numbered
 * day and a numbered or lettered exercise. Exercise names come from ThExerciseRepo, while superset
 * titles and rest texts come from the resource helpers.
 */
package com.torlaria.gymup.feature.program.domain.usecase

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.entity.Exercise
import com.torlaria.gymup.feature.program.domain.entity.Program
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo

internal class GetUserProgramAsTextUseCase(
    private val programRepo: ProgramRepo,
    private val dayRepo: DayRepo,
    private val dExerciseRepo: DExerciseRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val resProvider: ResProvider,
    private val entityResHelper: EntityResHelper,
) {

    operator fun invoke(): String {
        val builder = StringBuilder()
        val programs = programRepo.getUserPrograms()
        programs.forEach { program ->
            val programText = getContentAsText(program)
            builder.append(programText)
            // Each program's text already ends in a newline, so these four newlines leave four
            // blank lines after it, including after the last program.
            builder.append("\n\n\n\n")
        }
        return builder.toString()
    }

    private fun getContentAsText(program: Program): String {
        val builder = StringBuilder()
        builder.append(getProgramPlainInfo(program, ""));

        // process the childs of the program (days)
        var dayNum = 1
        val days = dayRepo.getDays(program.id)
        days.forEach { day ->
            builder.append("\n");
            builder.append(getDayPlainInfo(day, "", dayNum++));

            // process the childs of the day (root exercises)
            var rootExNum = 1
            val rootExes = dExerciseRepo.getRootExercises(day.id)
            rootExes.forEach { rootEx ->
                builder.append("\n");
                builder.append(getExercisePlainInfo(rootEx, "   ", rootExNum++.toString()));

                // Superset children follow their parent with no blank line and the same indent,
                // labelled by MyLib.getCharForNumber on a counter that restarts at 1 for each
                // superset.
                if (rootEx.hasChild) {  // process the superset childs
                    var childExNumInSuperset = 1
                    val childExes = dExerciseRepo.getChildExercises(rootEx.id)
                    childExes.forEach { childEx ->
                        builder.append(getExercisePlainInfo(childEx, "   ", MyLib.getCharForNumber(childExNumInSuperset++)));
                    }
                }
            }
        }
        return builder.toString()
    }

    private fun getProgramPlainInfo(program: Program, offset: String): String {
        val builder = StringBuilder()
        // The offset prefixes every line, and callers here always pass an empty one; description
        // and comment each get their own line only when non-null.
        builder.append(offset).append(program.name).append("\n")
        if (program.description != null) builder.append(offset).append(program.description).append("\n")
        if (program.comment != null) builder.append(offset).append(program.comment).append("\n")
        return builder.toString()
    }

    private fun getDayPlainInfo(day: Day, offset: String, dayNum: Int): StringBuilder {
        val builder = StringBuilder()
        builder.append(offset).append(dayNum).append(". ").append(day.name).append("\n")
        if (day.description != null) builder.append(offset).append(day.description).append("\n")
        if (day.comment != null) builder.append(offset).append(day.comment).append("\n")
        return builder
    }

    private fun getExercisePlainInfo(exercise: Exercise, offset: String, numStr: String): StringBuilder {
        val builder = StringBuilder()
        var exName: String?
        if (!exercise.hasChild) {
            val thEx = thExerciseRepo.getThExercise(exercise.thExerciseId)
            exName = thEx!!.bestName
        } else {
            exName = resProvider.getStr(R.string.exercise_superset_title)
        }
        builder.append(offset).append(numStr).append(". ").append(exName).append("\n")
        // Only leaves print their rule, with line breaks turned into spaces so it stays on one
        // indented line; only supersets print rest durations, and a null from
        // getAllRestDurationsStr adds nothing.
        if (!exercise.hasChild && exercise.rule != null) builder.append(offset).append(exercise.rule!!.replace("\n", " ")).append("\n")

        if (exercise.hasChild) {
            val restInfo = entityResHelper.getAllRestDurationsStr(exercise)
            if (restInfo != null) builder.append(offset).append(restInfo).append("\n")
        }
        return builder
    }
}
