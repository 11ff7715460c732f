/*
 * Tests for the profile screen: setting the display name and trainer mode, and Google sign-in with
 * Drive access followed by logout. Both tests reach the profile through the More tab. They check
 * results through ProfileManager's flows and the preferences. The sign-in test answers each
 * activity the screen starts for a result. The @After method clears the system properties that the
 * sign-in test sets, so they do not carry over to later tests in the same JVM.
 */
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
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import org.junit.After
import org.junit.Assert.assertNull
import org.robolectric.Shadows.shadowOf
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

        // Tapping the name opens a bottom sheet for one value. single() fails unless exactly one
        // such sheet is shown.
        tap(activity.findViewById(R.id.tv_name))
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<Enter1ValueBottomFragment>().single()
        dialog.requireView().findViewById<EditText>(R.id.et_value).setText("Alex")
        tap(dialog.requireView().findViewById(R.id.iv_add))
        // The name is stored after the tap returns, so the test waits for the flow to show it.
        waitUntil { get<ProfileManager>(ProfileManager::class.java).userNameFlow.value == "Alex" }

        activity.findViewById<CheckBox>(R.id.cb_trainerMode).performClick()
        idle()
        // The checkbox writes the preference at once. The default of false makes a missing key
        // fail the check.
        assertTrue(get<PrefProvider>(PrefProvider::class.java).getBoolean("trainerModeEnabled", false))
    }

    @After fun noAccount() {
        System.clearProperty("gymup.account.name")
        System.clearProperty("gymup.account.email")
    }

    @Test
    fun googleSignInForDriveThenLogout() {
        val activity = launchMain().get()
        activity.findViewById<BottomNavigationView>(R.id.bnv_navigation).selectedItemId = R.id.moreFragment
        idle()
        activity.navController.navigate(MoreFragmentDirections.actionMoreFragmentToProfileFragment())
        idle()
        val profileManager = get<ProfileManager>(ProfileManager::class.java)
        // No account at the start, so the Drive button has to go through sign-in first.
        assertNull(profileManager.googleAccountFlow.value)
        // the phone's Google account
        System.setProperty("gymup.account.name", "Alex Smith")
        // The account that the sign-in result carries has these properties. Its email becomes the
        // account's email, and only the first word of a two-word name becomes the user name.
        System.setProperty("gymup.account.email", "alex@example.com")

        // Drive access needs an account first: the sign-in screen, then the Drive consent
        tap(activity.findViewById<View>(R.id.pv_drive).findViewById(R.id.bt_allow))
        fun googleAnswers() {
            // The next activity started for a result must be the sign-in request. It is answered
            // with RESULT_OK and an empty Intent, then the main looper runs.
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(GoogleSignInClient.ACTION_SIGN_IN, request.intent.action)
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent())
            idle()
        }
        // The first answer completes sign-in and the second answers the Drive consent. Both
        // requests carry the sign-in action.
        googleAnswers()
        assertEquals("alex@example.com", profileManager.googleAccountFlow.value!!.email)
        assertEquals("Alex", profileManager.userNameFlow.value)
        googleAnswers()
        assertTrue(profileManager.drivePermissionFlow.value)
        val logout = activity.findViewById<Button>(R.id.bt_logout)
        assertEquals(View.VISIBLE, logout.visibility)

        tap(logout)
        // Logging out clears the account after the tap, and the logout button is then hidden.
        waitUntil { profileManager.googleAccountFlow.value == null }
        assertEquals(View.GONE, logout.visibility)
    }
}
