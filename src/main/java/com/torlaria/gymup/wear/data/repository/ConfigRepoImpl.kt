/*
 * Configuration kept in memory, with both flags starting true.
 */
package com.torlaria.gymup.wear.data.repository

import com.torlaria.gymup.wear.domain.repository.ConfigRepo

class ConfigRepoImpl : ConfigRepo {
    override var pro = true

    override var prevOrNextExerciseAllowed = true
}
