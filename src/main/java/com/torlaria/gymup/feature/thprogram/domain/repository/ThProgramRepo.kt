package com.torlaria.gymup.feature.thprogram.domain.repository

import com.torlaria.gymup.feature.thprogram.domain.entity.ThProgram
import com.torlaria.gymup.feature.thprogram.domain.entity.ThProgramsFilter

/**
 * Repository for getting template programs.
 */
interface ThProgramRepo {
    val cachedThPrograms: Map<Long, ThProgram>
    /**
     * Each map pairs an option id with its display title. ThProgramsFilter copies these in, so the
     * ids become the values matched in its condition.
     */
    val genderMap: Map<Int, String>
    val placeMap: Map<Int, String>
    val purposeMap: Map<Int, String>
    val frequencyMap: Map<Int, String>
    val levelMap: Map<Int, String>

    fun getThProgramById(id: Long): ThProgram?
    fun getThProgramByStaticId(staticId: Long): ThProgram?

    fun getIdByManualId(thProgramManualId: Long): Long?
    fun isLockedThProgram(thProgram: ThProgram): Boolean

    fun getThProgramsByFilter(filter: ThProgramsFilter): MutableList<ThProgram>
    fun getThProgramsBySubstring(queryStr: String): MutableList<ThProgram>

    fun resetCachedEntities()
    fun resetCachedStrings()
}
