package com.torlaria.gymup.common.ui.base.fragment

import android.content.Context
import androidx.fragment.app.Fragment
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.ui.base.activity.My2Activity

/**
 * Base class of the older screens' fragments: the host activity as [act], the application as
 * [app], and the host's floating button, which a fragment shows by giving its image.
 */
abstract class MyFragment : Fragment(), MyFragmentInterface {
    /**
     * Set when the fragment is attached; a host that is no My2Activity fails this cast.
     */
    lateinit var act: My2Activity

    val app: GymupApp = GymupApp.get()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        act = activity as My2Activity
    }

    override fun onResume() {
        super.onResume()
        // On every resume, so the activity's button is set up for this fragment again on return.
        act.manageActivityByFragment(this)
    }

    // MyFragmentInterface - - -
    /**
     * -1: no floating button.
     */
    override fun getFabImageResource(): Int = -1

    override fun onFabClicked() {}
}
