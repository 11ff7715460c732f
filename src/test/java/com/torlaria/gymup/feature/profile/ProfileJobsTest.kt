package com.torlaria.gymup.feature.profile

import android.widget.CheckBox
import android.widget.EditText
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.ui.dialog.Enter1ValueBottomFragment
import com.torlaria.gymup.feature.bparam.BodyAppTest
import com.torlaria.gymup.feature.main.presentation.more.more.MoreFragmentDirections
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.get

class ProfileJobsTest : BodyAppTest() {

    @Test
    fun profileSetsDisplayNameAndTrainerMode() {
        val activity = launchMain().get()
        activity.findViewById<BottomNavigationView>(R.id.bnv_navigation).selectedItemId = R.id.moreFragment
        idle()
        activity.navController.navigate(MoreFragmentDirections.actionMoreFragmentToProfileFragment())
        idle()
        assertEquals(R.id.profileFragment, activity.destination())

        tap(activity.findViewById(R.id.tv_name))
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<Enter1ValueBottomFragment>().single()
        dialog.requireView().findViewById<EditText>(R.id.et_value).setText("Alex")
        tap(dialog.requireView().findViewById(R.id.iv_add))
        waitUntil { get<ProfileManager>(ProfileManager::class.java).userNameFlow.value == "Alex" }

        activity.findViewById<CheckBox>(R.id.cb_trainerMode).performClick()
        idle()
        assertTrue(get<PrefProvider>(PrefProvider::class.java).getBoolean("trainerModeEnabled", false))
    }
}
