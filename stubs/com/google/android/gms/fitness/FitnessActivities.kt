// Stand-in for com.google.android.gms.fitness.FitnessActivities (play-services-fitness), not served by Maven Central.
package com.google.android.gms.fitness

object FitnessActivities {
    const val STRENGTH_TRAINING = "strength_training"
}
