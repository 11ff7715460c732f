package com.torlaria.gymup.feature.backend

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.main.presentation.notebooks.NotebooksFragmentDirections
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.program.presentation.program.addway.AddProgramBottomSheetFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

class ShareTest : BackendTest() {

    @Test
    fun programSharedByCodeIsImportedFromItsLink() {
        val controller = launchMain()
        val activity = controller.get()
        acceptShares()
        // a program of one's own: Notebooks -> Programs -> "+" -> make it yourself
        activity.navController.navigate(R.id.notebooksFragment)
        activity.navController.navigate(NotebooksFragmentDirections.actionNotebooksFragmentToProgramsFragment(Long.MIN_VALUE, false, false))
        idle()
        tap(activity.findViewById(R.id.fab))
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<AddProgramBottomSheetFragment>().single()
        sheet.requireView().findViewById<ListView>(R.id.lvItems).performItemClick(null, 1, 1)
        idle()
        activity.findViewById<EditText>(R.id.et_name).setText("Push pull")
        tap(activity.findViewById(R.id.bt_mainAction))

        (activity.shown as MenuProvider).onMenuItemSelected(RoboMenuItem(R.id.menu_export))
        val link = Regex("https?://\\S+").find(sharedText())!!.value
        val code = Uri.parse(link).getQueryParameter("code")!!
        assertEquals("Push pull", org.json.JSONObject(backendGet("/app/programs/$code.json")).getJSONObject("program").getString("name"))

        // the link opened on a phone: the app offers the import, the program comes from the server
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        idle()
        assertEquals(R.id.programsFragment, activity.navController.currentDestination!!.id)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val programs = GlobalContext.get().get<ProgramRepo>()
        assertEquals(listOf("Push pull", "Push pull"), await("the imported program") {
            programs.getUserPrograms().map { it.name }.takeIf { it.size == 2 }
        })
    }
}
