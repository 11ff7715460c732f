/*
 * Caches a Resources object taken from a context localized to the app language, and rebuilds it on
 * the first access after resetRes.
 */
package com.torlaria.gymup.common.data

import android.content.Context
import android.content.res.Resources
import androidx.core.content.ContextCompat
import com.torlaria.gymup.common.domain.ResRepo

class ResRepoImpl(private val context: Context) : ResRepo {

    /**
     * Built through getContextForLanguage so strings follow the per-app locale rather than the
     * base context's.
     */
    private var innerRes: Resources? = null
        get() {
            if (field == null) field =
                ContextCompat.getContextForLanguage(context).resources
            return field
        }

    /**
     * [Resources] are recreated lazily after [resetRes].
     */
    override val res: Resources
        get() = innerRes!!

    override fun resetRes() {
        innerRes = null
    }
}
