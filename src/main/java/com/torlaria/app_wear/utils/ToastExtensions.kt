/*
 * Shortcuts that build a short or long Toast from a Context or a Fragment, show it at once and
 * return the shown Toast. The resource-id variants look up the string first. The Fragment variants
 * go through requireContext, which throws IllegalStateException when the fragment is not attached.
 */
package com.torlaria.app_wear.utils

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

fun Context.toast(message: String): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.toast(@StringRes resId: Int): Toast = this.toast(this.getString(resId))

fun Context.toastLong(message: String): Toast = Toast.makeText(this, message, Toast.LENGTH_LONG).apply { show() }

fun Context.toastLong(@StringRes resId: Int): Toast = this.toastLong(this.getString(resId))

fun Fragment.toast(message: String): Toast = this.requireContext().toast(message)

fun Fragment.toast(@StringRes resId: Int): Toast = this.requireContext().toast(resId)

fun Fragment.toastLong(message: String): Toast = this.requireContext().toastLong(message)

fun Fragment.toastLong(@StringRes resId: Int): Toast = this.requireContext().toastLong(resId)
