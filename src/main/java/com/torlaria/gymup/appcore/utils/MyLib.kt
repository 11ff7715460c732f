/*
 * An object of independent, stateless helpers. getDotVal builds on getColoredDot, and expand and
 * collapse share EXPAND_DURATION_MS. The text helpers return spans ready for a TextView, and the
 * number helpers are pure. The animations rewrite layoutParams.height on every frame and request a
 * layout, so they need the main thread and a view that already has layout params.
 */
package com.torlaria.gymup.appcore.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.provider.MediaStore
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * Small helpers shared by all screens: colour dots before names, rounding, dp conversion, theme
 * lookups, copying picked files and expand/collapse animations.
 */
object MyLib {

    /**
     * A "●" in the given colour (an ARGB int as the colour picker reports it).
     */
    fun getColoredDot(color: Int): CharSequence {
        val dot = SpannableString("\u25CF")
        dot.setSpan(ForegroundColorSpan(color), 0, dot.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return dot
    }

    /**
     * [str] with a dot of colour [dotNumber] before it, for example "● Legs". Without a colour the
     * text is returned as is.
     */
    fun getDotVal(dotNumber: Int?, str: String?): CharSequence {
        if (dotNumber == null) return str.orEmpty()
        return SpannableStringBuilder()
            .append(getColoredDot(dotNumber))
            .append(" ")
            .append(str.orEmpty())
    }

    /**
     * Label of the n-th exercise in a superset: 1 -> "a", 2 -> "b" ... 26 -> "z". Numbers outside
     * that range keep their digits.
     */
    fun getCharForNumber(number: Int): String =
        if (number in 1..26) ('a' + number - 1).toString() else number.toString()

    /**
     * Rounds half up to [places] decimals: round(12.345f, 1) is 12.3f.
     */
    fun round(value: Float, places: Int): Float {
        // The product stays in Double, and roundToInt sends ties toward positive infinity. For
        // example, round(2.5f, 0) is 3f and round(-2.5f, 0) is -2f.
        val factor = 10.0.pow(places)
        return ((value * factor).roundToInt() / factor).toFloat()
    }

    /**
     * 10 dp at density 1.5 gives 15 px, and 3 dp gives 5 px because 4.5 rounds up.
     */
    fun dpToPx(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density).roundToInt()

    /**
     * Both ends are included.
     */
    fun getRandomValueFromRange(min: Int, max: Int): Int = Random.nextInt(min, max + 1)

    /**
     * Text size for a row of [columnsAmount] value columns: up to two columns keep
     * [defaultTextSize], each further column takes a tenth off.
     */
    fun getScaledTextSize(columnsAmount: Int, defaultTextSize: Float): Float {
        if (columnsAmount <= 2) return defaultTextSize
        // For example, five columns at 20f give 20 * 0.7 = 14f. From twelve columns on, the factor
        // reaches zero or below.
        return defaultTextSize * (1f - 0.1f * (columnsAmount - 2))
    }

    /**
     * Initials for an avatar circle: the first letters of the first two words, upper case.
     * "john smith" gives "JS", a null or blank name gives "".
     */
    fun getNameAbbr(name: String?): String {
        // Splitting a blank name leaves only empty strings, which the filter removes, so first()
        // never meets an empty word; "ab cd ef" gives "AC".
        val words = name?.trim()?.split(Regex("\\s+"))?.filter { it.isNotEmpty() } ?: return ""
        return words.take(2).joinToString("") { it.first().toString() }.uppercase(Locale.getDefault())
    }

    /**
     * The page with background-work advice for the device maker, e.g. "Xiaomi" ->
     * https://dontkillmyapp.com/xiaomi
     */
    fun getDontKillMyAppLink(manufacturer: String): String =
        "https://dontkillmyapp.com/" + manufacturer.trim().lowercase(Locale.ROOT)

    /**
     * Only the night bits of uiMode are compared, so UI_MODE_NIGHT_UNDEFINED counts as not night.
     */
    fun isNightMode(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES

    /**
     * The colour a theme attribute points to, either a colour value or a colour resource.
     */
    fun getColorFromAttr(context: Context, theme: Resources.Theme, attrResId: Int): Int {
        val typedValue = TypedValue()
        // With references resolved, a colour resource leaves its id in resourceId, and
        // ContextCompat reads it, state lists included. A literal colour leaves resourceId at 0
        // and the value in data.
        theme.resolveAttribute(attrResId, typedValue, true)
        return if (typedValue.resourceId != 0) {
            ContextCompat.getColor(context, typedValue.resourceId)
        } else {
            typedValue.data
        }
    }

    /**
     * FROM_HTML_MODE_LEGACY separates block elements such as <p> with two newlines.
     */
    fun fromHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

    /**
     * True when the app was installed by Google Play or RuStore.
     */
    fun isStoreVersion(context: Context): Boolean =
        context.getInstallerForPackage(context.packageName) in listOf("com.android.vending", "ru.vk.store")

    /**
     * Copies the content behind [uri] (e.g. a picked image or document) to [filePathDest],
     * overwriting it.
     *
     * @throws IOException if the content cannot be opened or written
     */
    fun saveFileFromUri(context: Context, uri: Uri, filePathDest: String) {
        // A null stream is turned into an IOException as well. use closes both streams even when
        // copying fails.
        val input = context.contentResolver.openInputStream(uri)
            ?: throw IOException("Cannot open $uri")
        input.use { src ->
            FileOutputStream(filePathDest).use { dst -> src.copyTo(dst) }
        }
    }

    /**
     * When the picked image was taken, in ms, as the media store knows it; null if unknown.
     */
    fun getDateTakenFromURI(context: Context, uri: Uri): Long? {
        return try {
            // The result is null when there is no row, when DATE_TAKEN is NULL, zero or negative,
            // or when the query throws, for example on a provider without that column.
            context.contentResolver.query(
                uri, arrayOf(MediaStore.Images.ImageColumns.DATE_TAKEN), null, null, null
            )?.use { cursor ->
                if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0).takeIf { it > 0 } else null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Shows [view] by growing its height from 0 to its wrap-content height.
     */
    fun expand(view: View) {
        val parentWidth = (view.parent as? View)?.width ?: 0
        // Measuring at the parent's exact width gives the right height for wrapped text. Before
        // the parent is laid out its width is 0, so an unspecified width is used instead.
        val widthSpec = if (parentWidth > 0) {
            View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
        } else {
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        }
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val targetHeight = view.measuredHeight

        // Setting the height to 0 before VISIBLE keeps the view from flashing at full size for one
        // frame.
        view.layoutParams.height = 0
        view.visibility = View.VISIBLE
        val animator = ValueAnimator.ofInt(0, targetHeight)
        animator.addUpdateListener {
            view.layoutParams.height = it.animatedValue as Int
            view.requestLayout()
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // At the end the height returns to wrap content, so later changes to the content
                // resize the view.
                view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                view.requestLayout()
            }
        })
        animator.duration = EXPAND_DURATION_MS
        animator.start()
    }

    /**
     * Hides [view] by shrinking its height to 0, then sets it GONE.
     */
    fun collapse(view: View) {
        // The animation starts from the measured height of the last layout; a view that was never
        // measured has 0 and simply turns GONE.
        val initialHeight = view.measuredHeight
        val animator = ValueAnimator.ofInt(initialHeight, 0)
        animator.addUpdateListener {
            view.layoutParams.height = it.animatedValue as Int
            view.requestLayout()
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.visibility = View.GONE
                // Back to wrap content, so showing the view later without animation works.
                view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        })
        animator.duration = EXPAND_DURATION_MS
        animator.start()
    }

    private const val EXPAND_DURATION_MS = 300L
}
