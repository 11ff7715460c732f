/*
 * Repository that exposes the storage's shared flow of phone messages directly.
 */
package com.torlaria.gymup.wear.data.repository

import com.torlaria.gymup.wear.data.storage.PhoneMessageStorage
import com.torlaria.gymup.wear.domain.model.PhoneMessage
import com.torlaria.gymup.wear.domain.repository.PhoneMessageRepo
import kotlinx.coroutines.flow.SharedFlow

class PhoneMessageRepoImpl(
    phoneMessageStorage: PhoneMessageStorage
) : PhoneMessageRepo {
    /**
     * The reference is taken once at construction, so all collectors use the storage's own flow.
     */
    override val phoneMessages: SharedFlow<PhoneMessage> = phoneMessageStorage.phoneMessages
}
