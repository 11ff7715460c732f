/*
 * Defines the data source for template programs, used by ThProgramsFilter and the screens. The
 * five Int-to-String maps supply the option ids and titles for the matching filter dimensions,
 * which the filter copies during construction.
 */
package com.torlaria.gymup.feature.thprogram.domain.repository

import com.torlaria.gymup.feature.thprogram.domain.entity.ThProgram
import com.torlaria.gymup.feature.thprogram.domain.entity.ThProgramsFilter

/**
 * Repository for getting template programs.
 */
interface ThProgramRepo {
    fun getCachedThPrograms(): Map<Long, ThProgram>
    /**
     * The keys are the ids that ThProgramsFilter puts into its LIKE patterns; the values are the
     * titles.
     */
    fun getGenderMap(): Map<Int, String>
    fun getPlaceMap(): Map<Int, String>
    fun getPurposeMap(): Map<Int, String>
    fun getFrequencyMap(): Map<Int, String>
    fun getLevelMap(): Map<Int, String>

    fun getThProgramById(id: Long): ThProgram?
    fun getThProgramByStaticId(staticId: Long): ThProgram?

    fun getIdByManualId(thProgramManualId: Long): Long?
    fun isLockedThProgram(thProgram: ThProgram): Boolean

    fun getThProgramsByFilter(filter: ThProgramsFilter?): List<ThProgram>
    fun getThProgramsBySubstring(queryStr: String?): List<ThProgram>

    fun resetCachedEntities()
    fun resetCachedStrings()
}
