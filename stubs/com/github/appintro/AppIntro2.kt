// Stand-in for com.github.appintro.AppIntro2 (AppIntro), not served by Maven Central.
// An activity that pages through the added slides (ViewPager2) with Skip, a dot indicator and Next/Done;
// it calls onSkipPressed, onDonePressed and onSlideChanged.
package com.github.appintro

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

abstract class AppIntro2 : AppCompatActivity() {

    private val slides = ArrayList<Fragment>()
    private lateinit var pager: ViewPager2
    private lateinit var indicator: TextView
    private lateinit var nextButton: Button
    private var selectedIndicatorColor = Color.WHITE
    private var unselectedIndicatorColor = Color.GRAY
    private var currentPosition = 0

    private val adapter by lazy {
        object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = slides.size
            override fun createFragment(position: Int): Fragment = slides[position]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pager = ViewPager2(this).apply { id = View.generateViewId() }
        indicator = TextView(this).apply { gravity = Gravity.CENTER }
        nextButton = Button(this)
        val skipButton = Button(this).apply {
            text = "Skip"
            setOnClickListener { onSkipPressed(currentSlide()) }
        }
        nextButton.setOnClickListener {
            if (currentPosition < slides.size - 1) pager.currentItem = currentPosition + 1
            else onDonePressed(currentSlide())
        }
        val bar = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(skipButton)
            addView(indicator, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(nextButton)
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(pager, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(bar)
        })
        pager.adapter = adapter
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val old = currentSlide()
                currentPosition = position
                updateBar()
                if (old !== currentSlide()) onSlideChanged(old, currentSlide())
            }
        })
        updateBar()
    }

    fun addSlide(fragment: Fragment) {
        slides.add(fragment)
        adapter.notifyItemInserted(slides.size - 1)
        updateBar()
    }

    fun setIndicatorColor(selectedIndicatorColor: Int, unselectedIndicatorColor: Int) {
        this.selectedIndicatorColor = selectedIndicatorColor
        this.unselectedIndicatorColor = unselectedIndicatorColor
        updateBar()
    }

    fun showStatusBar(show: Boolean) {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        if (show) controller.show(WindowInsetsCompat.Type.statusBars())
        else controller.hide(WindowInsetsCompat.Type.statusBars())
    }

    protected open fun onSkipPressed(currentFragment: Fragment?) {}

    protected open fun onDonePressed(currentFragment: Fragment?) {}

    protected open fun onSlideChanged(oldFragment: Fragment?, newFragment: Fragment?) {}

    private fun currentSlide(): Fragment? = slides.getOrNull(currentPosition)

    private fun updateBar() {
        if (!::indicator.isInitialized) return
        val dots = SpannableStringBuilder()
        slides.indices.forEach { i ->
            val start = dots.length
            dots.append(if (i == currentPosition) "\u25CF " else "\u25CB ")
            val color = if (i == currentPosition) selectedIndicatorColor else unselectedIndicatorColor
            dots.setSpan(ForegroundColorSpan(color), start, dots.length, 0)
        }
        indicator.text = dots
        nextButton.text = if (currentPosition >= slides.size - 1) "Done" else "Next"
    }
}
