// Stand-in for com.github.appintro.model.SliderPage (AppIntro), not served by Maven Central.
package com.github.appintro.model

class SliderPage {
    var title: CharSequence? = null
    var description: CharSequence? = null
    var imageDrawable: Int = 0
    var titleColor: Int? = null
    var descriptionColor: Int? = null
    var backgroundColor: Int? = null
}
