// Stand-in for com.google.android.gms.fitness.FitnessOptions (play-services-fitness), not served by Maven Central.
// A sign-in extension whose implied scopes are one scope per requested data type and access.
package com.google.android.gms.fitness

import android.os.Bundle
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.data.DataType

class FitnessOptions private constructor(private val scopes: List<Scope>) : GoogleSignInOptionsExtension {

    override fun getExtensionType(): Int = GoogleSignInOptionsExtension.FITNESS

    override fun toBundle(): Bundle = Bundle()

    override fun getImpliedScopes(): List<Scope> = scopes

    class Builder {
        private val scopes = LinkedHashSet<Scope>()

        fun addDataType(dataType: DataType, access: Int): Builder = apply { scopes.add(scopeFor(dataType, access)) }

        fun build(): FitnessOptions = FitnessOptions(scopes.toList())
    }

    companion object {
        const val ACCESS_READ = 0
        const val ACCESS_WRITE = 1

        @JvmStatic
        fun builder(): Builder = Builder()

        /**
         * The library implies full OAuth scope addresses per data category; here each type gets a
         * bare scope like fitness.workout.exercise.write.
         */
        internal fun scopeFor(dataType: DataType, access: Int): Scope =
            Scope("fitness." + dataType.name + if (access == ACCESS_WRITE) ".write" else ".read")
    }
}
