// Stand-in for com.github.chrisbanes.photoview.PhotoView (PhotoView), not served by Maven Central.
// An ImageView that shows the whole image centred (no zoom gestures).
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {
    init {
        scaleType = ScaleType.FIT_CENTER
    }
}
