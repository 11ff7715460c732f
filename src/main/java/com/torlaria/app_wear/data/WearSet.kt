/*
 * Holds one exercise set's values as mutable properties: the nullable ones may be absent, while
 * type, koef1, koef2 and the three unit ints are required.
 */
package com.torlaria.app_wear.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WearSet
(
  var setId   : Long?,
  var wExerciseId  : Long?,
  var type         : SetType,
  var weight       : Float?,
  var koef1        : Float,
  var koef2        : Float,
  var weightUnit   : Int,
  var distance     : Float?,
  var distanceUnit : Int,
  var time         : Float?,
  var timeUnit     : Int,
  var reps         : Float?,
  var effort       : Effort?
)
