/*
 * Hosts the request screen. It shows the splash screen, inflates a single-fragment container
 * layout and places a new RequestFragment in it.
 */
package com.torlaria.gymup.wear.presentation.request

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import com.torlaria.gymup.wear.R
import com.torlaria.gymup.wear.presentation.base.BaseActivity

class RequestActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate and setContentView because the splash screen library
        // must be set up ahead of any content.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_single_fragment)

        // This runs on every onCreate, including after recreation, so a fragment restored into the
        // container is replaced by a fresh instance.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fl_fragmentContainer, RequestFragment.newInstance())
            commit()
        }
    }

    companion object {
        fun getStartIntent(context: Context): Intent {
            return Intent(context, RequestActivity::class.java)
        }
    }
}
