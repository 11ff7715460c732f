/*
 * Builds a user program from a template program. The program is inserted first, then each template
 * day becomes a new day, and each of its root exercises and superset children is copied in order
 * with its rule taken from ruleFromRes. Children are added after their root so they can point at
 * the root's id. Returns the inserted program.
 */
package com.torlaria.gymup.feature.program.domain.usecase

import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.entity.Program
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.thprogram.domain.entity.ThProgram
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.currUserId

class AddThProgramToProgramsUseCase(
    private val programRepo: ProgramRepo,
    private val dayRepo: DayRepo,
    private val dExerciseRepo: DExerciseRepo,
    private val currentUserManager: CurrentUserManager,
    private val resProvider: ResProvider
) {
    operator fun invoke(
        thProgram: ThProgram,
        addingTime: Long
    ): Program {
        // Owned by the current user and linked to the template through srcProgramManualId, with no
        // comment or color.
        val newProgram = Program(
            id = Long.MIN_VALUE,
            userId = currentUserManager.currUserId,
            srcProgramManualId = thProgram.globalId,
            name = thProgram.nameStr,
            description = thProgram.descriptionStr,
            comment = null,
            color = null,
            addingTime = addingTime
        )

        // Per its contract this sets newProgram.id, which every day below uses.
        programRepo.addProgram(newProgram)

        dayRepo.getThDays(thProgram.id).forEach { thDay ->
            val newDay = Day(
                programId = newProgram.id,
                name = thDay.nameStr,
                description = thDay.descriptionStr,
                orderNum = thDay.orderNum
            ).also {
                dayRepo.addDayToProgram(newProgram.id, it)
            }

            // Source exercises are looked up by the template day id, while the copies go to
            // newDay.
            dExerciseRepo.getRootExercises(thDay.id).forEach { thRootExercise ->
                val newRootExercise =
                    thRootExercise.copy().also {
                        it.rule = dExerciseRepo.ruleFromRes(it)
                    }
                dExerciseRepo.addExerciseToDay(newDay, newRootExercise)

                if (thRootExercise.hasChild) {
                    // Children come from the template root, not from the copy.
                    dExerciseRepo.getChildExercises(thRootExercise.id)
                        .forEach { thChildExercise ->
                            val newChildExercise =
                                thChildExercise.copy().also {
                                    // Read after the root copy was added, so it takes the id that
                                    // add left on it.
                                    it.parentId = newRootExercise.id
                                    it.rule = dExerciseRepo.ruleFromRes(it)
                                }
                            dExerciseRepo.addExerciseToDay(newDay, newChildExercise)
                        }
                }
            }
        }
        return newProgram
    }
}
