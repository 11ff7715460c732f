/*
 * Shows short or long toasts from a Context or Fragment and returns the shown Toast; the
 * resource-id and Fragment overloads all funnel into the two String versions on Context.
 */
package com.torlaria.gymup.core

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

fun Context.toast(message: String): Toast {
    val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
    toast.show()
    return toast
}

fun Context.toast(@StringRes resId: Int): Toast {
    val message = getString(resId)
    return this.toast(message)
}

fun Context.toastLong(message: String): Toast {
    val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
    toast.show()
    return toast
}

fun Context.toastLong(@StringRes resId: Int): Toast {
    val message = getString(resId)
    return this.toastLong(message)
}

/**
 * The Fragment overloads use requireContext, which throws when the fragment is not attached.
 */
fun Fragment.toast(message: String): Toast {
    return requireContext().toast(message)
}

fun Fragment.toast(@StringRes resId: Int): Toast {
    return requireContext().toast(resId)
}

fun Fragment.toastLong(message: String): Toast {
    return requireContext().toastLong(message)
}

fun Fragment.toastLong(@StringRes resId: Int): Toast {
    return requireContext().toastLong(resId)
}
