/*
 * Hosts the set screen: the activity inflates a single-fragment layout and places a SetFragment in
 * it, built from the exercise id and optional set id carried by its start intent.
 */
package com.torlaria.gymup.wear.presentation.set

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.torlaria.gymup.wear.R
import com.torlaria.gymup.wear.presentation.base.BaseActivity
import com.torlaria.gymup.wear.utils.positiveOrNull

class SetActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_single_fragment)
        val wearWExerciseId = intent.getLongExtra(ARGUMENT_WEARWEXERCISE_ID, -1)
        // The -1 default stands for an absent or null extra, and positiveOrNull then decides
        // whether the fragment gets an id or null.
        val setId = intent.getLongExtra(ARGUMENT_SET_ID, -1).positiveOrNull()

        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fl_fragmentContainer, SetFragment.newInstance(wearWExerciseId, setId))
            commit()
        }
    }

    companion object {

        private const val ARGUMENT_WEARWEXERCISE_ID = "wearWExerciseId"
        private const val ARGUMENT_SET_ID = "setId"

        fun getStartIntent(context: Context, wearWExerciseId: Long, setId: Long?): Intent {
            return Intent(context, SetActivity::class.java).apply {
                putExtra(ARGUMENT_WEARWEXERCISE_ID, wearWExerciseId)
                // The Long? overload is used here, and a null setId is read back by getLongExtra
                // in onCreate as the -1 default.
                putExtra(ARGUMENT_SET_ID, setId)
            }
        }
    }
}
