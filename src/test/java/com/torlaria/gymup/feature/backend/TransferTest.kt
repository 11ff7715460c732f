/*
 * Checks the transfer to iOS by code. After a handbook program is added to the diary, the export
 * screen's code button sends the user's data to the backend and shows a six-digit code in a
 * dialog. The test reads that code and fetches the stored data with it. It then checks the program
 * name inside the lifting JSON and the presence of the body JSON.
 */
package com.torlaria.gymup.feature.backend

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlaria.gymup.R
import org.json.JSONArray
import org.json.JSONObject
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.program.domain.usecase.AddThProgramToProgramsUseCase
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class TransferTest : BackendTest() {

    @Test
    fun dataForIosIsStoredUnderTheCodeShown() {
        val activity = launchMain().get()
        // a program from the handbook in the diary
        val thProgram = GlobalContext.get().get<ThProgramRepo>().getThProgramById(1)!!
        // Copies handbook program 1 into the user's programs, so getUserPrograms() later holds
        // exactly that one.
        GlobalContext.get().get<AddThProgramToProgramsUseCase>().invoke(thProgram, System.currentTimeMillis())
        activity.findViewById<BottomNavigationView>(R.id.bnv_navigation).selectedItemId = R.id.moreFragment
        idle()
        tap(activity.findViewById(R.id.mtv_export))
        // After the export tap, the preference screen is the newest fragment in the nav host's
        // child fragment manager.
        val screen = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.fragments.last() as PreferenceFragmentCompat
        screen.findPreference<Preference>("btn_toIOsThroughCode")!!.performClick()

        val shown = await("the result dialog") {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()
        }
        // the code shown is what the other phone asks the server for (sent with an "m" before it)
        val code = Regex("\\d{6}").find(shown)!!.value
        val stored = JSONArray(backendGet("/app/store_user_data.php?inst_id=m$code")).getJSONObject(0)
        // Both lifting and body arrive as JSON text inside the stored entry. The programs array
        // sits at index 1 of lifting, and each program gives its name under n.
        val lifting = JSONObject(stored.getString("lifting")).getJSONArray("lifting")
        val programs = lifting.getJSONObject(1).getJSONArray("programs")
        assertEquals(GlobalContext.get().get<ProgramRepo>().getUserPrograms().single().name, programs.getJSONObject(0).getString("n"))
        assertTrue(JSONObject(stored.getString("body")).has("body"))
    }
}
