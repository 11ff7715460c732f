/*
 * Extension helpers used across the app. They filter and read EditText input, launch delayed
 * coroutines, and navigate while ignoring errors. Others copy and delete files, read private
 * fields by reflection, and collect Flows tied to a lifecycle. Some query installed packages and
 * their installer, build a locale list from XML, and read optional JSON, Bundle and Intent values.
 * The rest are small number, string, view and bitmap helpers. Most functions stand alone. Many
 * catch every Throwable and return a fallback such as false, null or nothing, so failures never
 * reach the caller.
 */
package com.torlaria.gymup.appcore.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import com.google.android.gms.common.util.ProcessUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.util.Arrays
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

/**
 * EditText Extensions
 */

fun EditText.applyDecimalFilter(
    minusAllowed: Boolean = false,
    maxDigitsBeforeDecimalPoint: Int = 10,
    maxDigitsAfterDecimalPoint: Int = 2
) {
    // Assigning a new array replaces any filters already on the field, such as a max length set in
    // XML, so only the decimal filter stays active.
    filters = arrayOf(
        DecimalDigitsInputFilter(
            minusAllowed,
            maxDigitsBeforeDecimalPoint,
            maxDigitsAfterDecimalPoint
        )
    )
}

/**
 * For [CoroutineScope]
 */

fun LifecycleCoroutineScope.launchWithDelay(delayInMs: Long, myFun: () -> Unit): Job {
    // The returned Job can be cancelled during the delay, in which case myFun never runs; this
    // scope also cancels it when the lifecycle is destroyed.
    return this.launch {
        delay(delayInMs)
        myFun.invoke()
    }
}

fun CoroutineScope.launchWithDelay(delayInMs: Long, myFun: () -> Unit): Job {
    // Same as the lifecycle version, but the caller's scope decides when the pending call is
    // cancelled.
    return this.launch {
        delay(delayInMs)
        myFun.invoke()
    }
}


/**
 * For [NavController]
 */

fun NavController.navigateSafe(direction: NavDirections, navOptions: NavOptions? = null){
    // Navigation throws when the action is not reachable from the current destination, for example
    // on a fast double tap; here that call is silently dropped.
    try {
        navigate(direction, navOptions)
    } catch (ex: Throwable){ }
}


/**
 * File Extensions
 */

fun File.deleteIfExists(): Boolean {
    // Returns false both when the file is missing and when deletion fails or throws, so callers
    // cannot tell those cases apart.
    return if(exists()) {
        try {
            delete()
        } catch (e: Throwable){
            false
        }
    } else {
        false
    }
}


fun File.copyTo(destFile: File){
    val src: FileChannel = FileInputStream(this).channel
    // FileOutputStream truncates an existing destination, and the copy writes from position 0 for
    // the source's full size.
    val dst: FileChannel = FileOutputStream(destFile).channel
    dst.transferFrom(src, 0, src.size())
    dst.close()
    src.close()
}


/**
 * Reflection Extensions
 */

fun <T : Any> T.getPrivateProperty(variableName: String): Any? {
    // getDeclaredField looks only at fields declared by the runtime class itself, and
    // NoSuchFieldException reaches the caller.
    var field = this.javaClass.getDeclaredField(variableName)
    field.isAccessible = true

    return field.get(this)
}

fun <T : Any> T.getSuperclassPrivateProperty(variableName: String): Any? {
    // Looks exactly one level up the class hierarchy; a field declared higher up is not found.
    var field = this.javaClass.getSuperclass().getDeclaredField(variableName)
    field.isAccessible = true

    return field.get(this)
}


/**
 * View Extensions
 */

fun View.expand() = MyLib.expand(this)

fun View.collapse() = MyLib.collapse(this)

fun View.setBackgroundColorBySelected(selected: Boolean) {
    this.setBackgroundColor(
        when (selected) {
            true -> Color.parseColor("#7F7F7F7F")
            false -> Color.TRANSPARENT
        }
    )
}


fun EditText.allowLinkOpeningOnTap(){
    this.movementMethod = LinkMovementMethod.getInstance()
}

fun TextView.allowLinkOpeningOnTap(){
    this.movementMethod = LinkMovementMethod.getInstance()
}


/**
 * Flow collect in lifecycleScope
 */

fun <T> Flow<T>.launchWhenStarted(lifecycleOwner: LifecycleOwner): Job =
    lifecycleOwner.lifecycleScope.launch {
        // repeatOnLifecycle restarts collect() each time the owner reaches STARTED; a swallowed
        // error ends only the current round.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Trigger the flow and start listening for values.
            // Note that this happens when lifecycle is STARTED and stops
            // collecting when the lifecycle is STOPPED
            try{ collect() } catch (ex: Throwable) { }
        }
    }

fun <T> Flow<T>.launchWhenCreated(lifecycleOwner: LifecycleOwner): Job =
    lifecycleOwner.lifecycleScope.launch {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            // Trigger the flow and start listening for values.
            // Note that this happens when lifecycle is CREATED and stops
            // collecting when the lifecycle is DESTROYED
            try{ collect() } catch (ex: Throwable) { }
        }
    }


/**
 * App Extensions
 */

fun Context.isAppInstalled(packageName: String): Boolean {
    try {
        // getApplicationInfo throws NameNotFoundException for an unknown package, which becomes
        // false.
        packageManager.getApplicationInfo(packageName, 0)
        return true
    } catch (e: PackageManager.NameNotFoundException) {
        return false
    }
}

fun Context.isAppInstalledFromGooglePlay(packageName: String): Boolean {
    if (!isAppInstalled(packageName)) return false

    val googlePlayPackageName = "com.android.vending"
    // A null installer (unknown, or the lookup failed) never equals the store name, so it yields
    // false.
    return getInstallerForPackage(packageName) == googlePlayPackageName
}

fun Context.isRuStoreInstalled(): Boolean = isAppInstalled("ru.vk.store")

fun Context.isMainProcess(): Boolean =
    packageName == ProcessUtils.getMyProcessName()

/**
 * Reads the locale tags declared in the app's locales_config resource.
 */
fun Resources.getLocaleListFromXml(): LocaleListCompat {
    val listLocaleTag = mutableListOf<String>()
    try {
        // If parsing throws partway through, the tags collected so far are kept; with none, the
        // result is an empty locale list.
        val parser = getXml(com.torlaria.gymup.appcore.R.xml.locales_config)
        while (parser.eventType != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                if(parser.name == "locale") {
                    // Takes the first attribute of each locale tag whatever its name, so the tag's
                    // value must be its first attribute.
                    val localeTag = parser.getAttributeValue(0)
                    listLocaleTag.add(localeTag)
                }
            }
            parser.next()
        }
    } catch (ex: Throwable) { }
    return LocaleListCompat.forLanguageTags(listLocaleTag.joinToString(","))
}


/**
 * JSONObject Extensions
 */
fun JSONObject.optLongOrNull(name: String): Long? {
    // optLong returns the fallback when the key is missing or not numeric, so both give null, as
    // does a stored Long.MIN_VALUE.
    val value = this.optLong(name, Long.MIN_VALUE)
    return if(value == Long.MIN_VALUE) null else value
}

fun JSONObject.optIntOrNull(name: String): Int? {
    val value = this.optInt(name, Int.MIN_VALUE)
    return if(value == Int.MIN_VALUE) null else value
}


/**
 * Bundle Extensions
 */

fun Bundle.getIntOrNull(key: String): Int? {
    // A missing key gives the Int.MIN_VALUE fallback and therefore null; a stored Int.MIN_VALUE is
    // also read as null.
    val value = this.getInt(key, Int.MIN_VALUE)
    return if (value == Int.MIN_VALUE) null else value
}

fun Bundle.getLongOrNull(key: String): Long? {
    val value = this.getLong(key, Long.MIN_VALUE)
    return if (value == Long.MIN_VALUE) null else value
}

fun Bundle.getFloatOrNull(key: String): Float? {
    // Float.MIN_VALUE is the smallest positive float, not the most negative one, so only that
    // exact stored value is confused with a missing key.
    val value = this.getFloat(key, Float.MIN_VALUE)
    return if (value == Float.MIN_VALUE) null else value
}


/**
 * Long Extensions
 */

fun Long?.positiveOrNull(): Long? = if (this != null && this > 0) this else null

fun Long?.isPositive(): Boolean = (this != null && this > 0)

/**
 * Float Extensions
 */

fun Float?.positiveOrNull(): Float? = if(this == null || this <= 0) null else this


/**
 * Number Extensions
 */

fun Number.percentageOf(whole: Number): Double {
    // A zero whole gives 0.0 instead of dividing, so 25 of 200 gives 12.5 and 5 of 0 gives 0.0.
    return if(whole.toDouble() == 0.0) 0.0 else this.toDouble() / whole.toDouble() * 100.0
}


/**
 * InputStream Extensions
 */
fun java.io.InputStream.getAllText(): String{
    val bufferedReader = BufferedReader(InputStreamReader(this))
    val sBuffer = StringBuilder()
    do {
        // readLine strips line terminators and the lines are joined with nothing between them, so
        // "a\nb" gives "ab".
        val line = bufferedReader.readLine() ?: break
        sBuffer.append(line)
    } while (true)
    return sBuffer.toString()
}


/**
 * TextView Extensions
 */
fun TextView.isEllipsized(): Boolean {
    // layout is null before the first layout pass, so an unmeasured view reports false.
    layout?.let {
        val lineCount = it.lineCount
        // Only the last line is checked, because truncation with maxLines puts the ellipsis there.
        if (lineCount > 0 && it.getEllipsisCount(lineCount - 1) > 0) {
            return true
        }
    }
    return false
}

fun TextView.addAsterisk() {
    // The template converts text to a plain String, which drops any spans, and each call adds
    // another asterisk.
    text = "${text}*"
}

/**
 * App Extensions
 */

fun Context.getInstallerForPackage(packageName: String): String? {
    return try {
        // On API 30 and above getInstallSourceInfo is used, and older releases fall back to
        // getInstallerPackageName; any exception gives null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            packageManager.getInstallSourceInfo(packageName).installingPackageName
        } else {
            packageManager.getInstallerPackageName(packageName)
        }
    } catch (ex: Throwable) {
        null
    }
}

fun Context.isAppLaunchable(packageName: String): Boolean =
    packageManager.getLaunchIntentForPackage(packageName) != null

/**
 * Intent Extensions
 */

fun Intent?.getLongOrNull(name: String): Long? {
    // A null intent and a missing extra both give null, and so does a stored Long.MIN_VALUE.
    val value = this?.getLongExtra(name, Long.MIN_VALUE) ?: return null
    return if(value == Long.MIN_VALUE) null else value
}


/**
 * Long Extensions
 */

fun Long?.diffToNow() = System.currentTimeMillis() - (this ?: 0L)


/**
 * String Extensions
 */

fun String.findInRes(context: Context): String? {
    val res: Resources = context.resources
    return try {
        // getIdentifier returns 0 for an unknown name, getString(0) then throws, and the catch
        // turns that into null.
        res.getString(res.getIdentifier(this, "string", context.packageName))
    } catch (e: Exception) {
        null
    }
}

/**
 * The extension keeps its dot, so "photo.JPG" gives ".jpg"; a name without a dot gives "".
 */
fun String.getFileExtension(): String =
    lastIndexOf(".").let { dot -> if (dot < 0) "" else substring(dot).lowercase(Locale.getDefault()) }


/**
 * EditText Extensions
 */

val View.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(context)

/** The same inflater for callers that use the getter form (a different JVM name avoids a clash with the property). */
@JvmName("layoutInflaterOf")
fun View.getLayoutInflater(): LayoutInflater = layoutInflater

/**
 * Only an empty string becomes null; whitespace such as "  " is returned as is.
 */
fun EditText.textOrNull(): String? = text.toString().ifEmpty { null }

/**
 * toIntOrNull accepts only an integer, so "12.5" or "" gives null.
 */
fun EditText.intOrNull(): Int? = text.toString().toIntOrNull()

/**
 * Parsing expects a dot as the decimal separator, so "1,5" gives null.
 */
fun EditText.floatOrNull(): Float? = text.toString().toFloatOrNull()

fun EditText.floatOrDefault(default: Float): Float = floatOrNull() ?: default

fun EditText.isEmpty(): Boolean = text.toString().isEmpty()


/**
 * Если bitmap одинаковые, то и hash одинаковые
 */
fun Bitmap.hash(): String{
    // The buffer must hold byteCount bytes for copyPixelsToBuffer to fit. The byte array is
    // reduced to a 32-bit int, so different bitmaps can share a hash.
    val buffer: ByteBuffer = ByteBuffer.allocate(this.byteCount)
    this.copyPixelsToBuffer(buffer)
    return Arrays.hashCode(buffer.array()).toString()
}
