/*
 * Exposes incoming phone messages as a Flow of PhoneMessage values for collectors.
 */
package com.torlaria.gymup.wear.domain.repository

import com.torlaria.gymup.wear.domain.model.PhoneMessage
import kotlinx.coroutines.flow.Flow

interface PhoneMessageRepo {
    val phoneMessages: Flow<PhoneMessage>
}
