/*
 * Hosts the workout screen as a single fragment in a shared one-container layout; other code
 * starts it through the intent from getStartIntent.
 */
package com.torlaria.gymup.wear.presentation.workout

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.torlaria.gymup.wear.R
import com.torlaria.gymup.wear.presentation.base.BaseActivity

class WorkoutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_single_fragment)

        // Uses replace rather than add, so when the activity is recreated the restored fragment is
        // swapped out and the container never holds two WorkoutFragments.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fl_fragmentContainer, WorkoutFragment.newInstance())
        }.commit()
    }

    companion object {
        fun getStartIntent(context: Context) = Intent(context, WorkoutActivity::class.java)
    }
}
