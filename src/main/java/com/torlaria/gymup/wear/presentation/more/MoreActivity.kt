/*
 * Hosts the More screen: it loads a single-fragment layout and puts a new MoreFragment into its
 * container. Other screens start it with the intent from getStartIntent.
 */
package com.torlaria.gymup.wear.presentation.more

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.torlaria.gymup.wear.R
import com.torlaria.gymup.wear.presentation.base.BaseActivity

/**
 * Wrapper Activity for MoreFragment
 */
class MoreActivity : BaseActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before the transaction, because fl_fragmentContainer only exists
        // once this layout is inflated.
        setContentView(R.layout.activity_common_single_fragment)

        supportFragmentManager.beginTransaction().run {
            replace(R.id.fl_fragmentContainer, MoreFragment.newInstance())
            commit()
        }
    }

    companion object {
        fun getStartIntent(context: Context): Intent = Intent(context, MoreActivity::class.java)
    }
}
