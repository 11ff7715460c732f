package com.torlaria.app_wear.data

import androidx.annotation.Keep

@Keep
enum class SetType {
	CURRENT,
	LANDMARK
}
