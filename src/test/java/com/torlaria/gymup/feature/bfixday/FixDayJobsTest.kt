package com.torlaria.gymup.feature.bfixday

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.dialog.Enter1ValueBottomFragment
import com.torlaria.gymup.feature.bfixday.domain.FixDayRepo
import com.torlaria.gymup.feature.bparam.BodyAppTest
import com.torlaria.gymup.feature.bparam.domain.BParam
import com.torlaria.gymup.feature.bparam.domain.BParamRepo
import com.torlaria.gymup.feature.main.presentation.notebooks.NotebooksFragmentDirections
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

class FixDayJobsTest : BodyAppTest() {

    @Test
    fun measurementDayGetsItsComment() {
        val time = System.currentTimeMillis()
        val thBParamId = get<ThBParamRepo>(ThBParamRepo::class.java).getThBParams().first().id
        get<BParamRepo>(BParamRepo::class.java).addBParam(BParam(Long.MIN_VALUE, null, time, thBParamId, 70f, null))
        val activity = launchMain().get()
        activity.findViewById<BottomNavigationView>(R.id.bnv_navigation).selectedItemId = R.id.notebooksFragment
        idle()
        activity.navController.navigate(NotebooksFragmentDirections.actionNotebooksFragmentToBParamsFragment())
        idle()

        val title = activity.findViewById<RecyclerView>(R.id.rv_items).holder("TitleDateHolder").itemView
        tap(title.findViewById(R.id.ib_more))
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.menu_comment))
        idle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<Enter1ValueBottomFragment>().single()
        dialog.requireView().findViewById<EditText>(R.id.et_value).setText("Before breakfast")
        tap(dialog.requireView().findViewById(R.id.iv_add))
        assertEquals("Before breakfast", get<FixDayRepo>(FixDayRepo::class.java).getCommentByDate(time))
    }
}
