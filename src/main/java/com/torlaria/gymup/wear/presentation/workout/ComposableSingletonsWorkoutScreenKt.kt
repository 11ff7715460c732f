/*
 * Keeps one composable lambda that draws the Wear TimeText, built once under a fixed key so
 * callers can share a single instance.
 */
package com.torlaria.gymup.wear.presentation.workout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.wear.compose.material.TimeText

@Suppress("unused", "PropertyName", "UNCHECKED_CAST")
public object `ComposableSingletons$WorkoutScreenKt` {
  internal val `lambda$940661570`: Function2<Composer, Int, Unit> = composableLambdaInstance(940661570,
      false, @Composable {
    TimeText()
  }) as Function2<Composer, Int, Unit>
}
