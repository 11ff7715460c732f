/*
 * Shows the community screen by hosting one CommunityFragment inside the base activity's frame
 * layout, then sets a back home button and the community titles.
 */
package com.torlaria.gymup.presentation.community

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.torlaria.gymup.R
import com.torlaria.gymup.presentation.base.activity.My3Activity

class CommunityActivity : My3Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager has already restored the fragment in the frame, so
        // it is looked up instead of adding a second one on top.
        val currentFragment: Fragment? = if (savedInstanceState != null) {
            supportFragmentManager.findFragmentById(frameLayout.id)
        } else {
            null
        }

        val fragment: Fragment = currentFragment ?: CommunityFragment.newInstance().also {
            supportFragmentManager.beginTransaction().apply {
                replace(frameLayout.id, it)
                commit()
            }
        }

        manageActivityByFragment(fragment)

        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT)
        setHomeButtonMode(HOME_BUTTON_MODE_BACK)
        setTitles(
            getString(R.string.main_community_title),
            getString(R.string.post_recentPosts_title)
        )
    }

}
