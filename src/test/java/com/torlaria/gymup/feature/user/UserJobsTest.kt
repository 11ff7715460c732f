package com.torlaria.gymup.feature.user

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.bparam.BodyAppTest
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.UserRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Shadows.shadowOf

class UserJobsTest : BodyAppTest() {

    @Test
    fun clientIsAddedButUnpaidTrainerModeRefusesSwitchingToIt() {
        get<PrefProvider>(PrefProvider::class.java).saveBoolean("trainerModeEnabled", true)
        val activity = launchMain().get()
        activity.navController.navigate(R.id.usersFragment, bundleOf("selectionMode" to false))
        idle()
        // the trainer licence is not paid: the screen says so
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cl_suggestionSection).visibility)

        activity.tapFab()
        assertEquals(R.id.userInfoAeFragment, activity.destination())
        activity.findViewById<EditText>(R.id.et_name).setText("Anna")
        activity.tapMainAction()
        assertEquals(R.id.usersFragment, activity.destination())
        val anna = get<UserRepo>(UserRepo::class.java).getUsers().single { it.name == "Anna" }

        settle()
        tap(activity.findViewById<RecyclerView>(R.id.rv_items).holder("UserHolder").itemView)
        assertEquals(R.id.usersFragment, activity.destination())
        assertNull(get<CurrentUserManager>(CurrentUserManager::class.java).currentUser?.user)
        assertEquals(1, get<UserRepo>(UserRepo::class.java).getUsers().count { it.id == anna.id })
    }

    private fun openClients() = launchMain().get().also {
        get<PrefProvider>(PrefProvider::class.java).saveBoolean("trainerModeEnabled", true)
        it.navController.navigate(R.id.usersFragment, bundleOf("selectionMode" to false))
        idle()
    }

    @Test
    fun buyOpensTrainerPaymentPageInBrowser() {
        val activity = openClients()
        tap(activity.findViewById(R.id.btn_buy))
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("/request/payment/trainer/", browser.data!!.path)
    }

    @Test
    fun disableLeadsToProfileWhereTrainerModeIsSwitchedOff() {
        val activity = openClients()
        tap(activity.findViewById(R.id.btn_disable))
        assertEquals(R.id.profileFragment, activity.destination())
        activity.findViewById<CheckBox>(R.id.cb_trainerMode).performClick()
        idle()
        assertFalse(get<PrefProvider>(PrefProvider::class.java).getBoolean("trainerModeEnabled", true))
        // back on the clients screen, which closes itself now that trainer mode is off
        activity.navController.popBackStack()
        idle()
        assertFalse(activity.destination() == R.id.usersFragment)
    }
}
