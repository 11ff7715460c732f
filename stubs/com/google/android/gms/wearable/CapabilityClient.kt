// Stand-in for com.google.android.gms.wearable.CapabilityClient (play-services-wearable), not served by Maven Central.
package com.google.android.gms.wearable

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class CapabilityClient internal constructor() {

    /** Both filters give the same answer: the only node is always reachable. */
    fun getAllCapabilities(filter: Int): Task<Map<String, CapabilityInfo>> =
        Tasks.forResult(Wearable.capabilities.associateWith { CapabilityInfo(it, setOf(Wearable.localNode)) })

    fun addLocalCapability(capability: String): Task<Void> {
        Wearable.capabilities.add(capability)
        return Tasks.forResult(null)
    }

    fun removeLocalCapability(capability: String): Task<Void> {
        Wearable.capabilities.remove(capability)
        return Tasks.forResult(null)
    }

    companion object {
        const val FILTER_ALL = 0
        const val FILTER_REACHABLE = 1
    }
}
