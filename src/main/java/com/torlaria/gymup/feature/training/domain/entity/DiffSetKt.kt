/*
 * Counts the measure flags that are true, from 0 to 4; weight plus reps gives 2.
 */
package com.torlaria.gymup.feature.training.domain.entity

fun Measures.amount() = (if (weight) 1 else 0) + (if (distance) 1 else 0) + (if (time) 1 else 0) + (if (reps) 1 else 0)
