/*
 * Checks that a day can get a comment from the title row of the body measurement list and of the
 * body photo list, and that FixDayRepo stores it under that day's date. Both tests save their
 * record with the current time and read the comment back with getCommentByDate using that same
 * time. The two lists use different popup menus: the measurement list's is reached through
 * ShadowPopupMenu, while the photo list's menu items are found as a ListView inside the window
 * Robolectric last showed. In both cases the comment is typed into the Enter1ValueBottomFragment
 * that opens and saved with its add button.
 */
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
import android.widget.TextView
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.feature.bphoto.domain.BPhoto
import com.torlaria.gymup.feature.bphoto.domain.BPhotoRepo
import java.io.File
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

class FixDayJobsTest : BodyAppTest() {

    /**
     * Adds one measurement today, comments its day from the list's title row, and reads the
     * comment back from the repository.
     */
    @Test
    fun measurementDayGetsItsComment() {
        val time = System.currentTimeMillis()
        // The first body part the repository returns is enough; only the day matters here.
        val thBParamId = get<ThBParamRepo>(ThBParamRepo::class.java).getThBParams().first().id
        get<BParamRepo>(BParamRepo::class.java).addBParam(BParam(Long.MIN_VALUE, null, time, thBParamId, 70f, null))
        val activity = launchMain().get()
        // The measurement list is reached from the notebooks tab, so that tab is selected before
        // navigating on.
        activity.findViewById<BottomNavigationView>(R.id.bnv_navigation).selectedItemId = R.id.notebooksFragment
        idle()
        activity.navController.navigate(NotebooksFragmentDirections.actionNotebooksFragmentToBParamsFragment())
        idle()

        // holder() waits until the list, loaded in the background, shows its date title row.
        val title = activity.findViewById<RecyclerView>(R.id.rv_items).holder("TitleDateHolder").itemView
        tap(title.findViewById(R.id.ib_more))
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's click listener is called directly with the comment item, as a tap on that
        // menu entry would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.menu_comment))
        idle()
        // Exactly one value dialog may be open; single() fails the test if there are none or
        // several.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<Enter1ValueBottomFragment>().single()
        dialog.requireView().findViewById<EditText>(R.id.et_value).setText("Before breakfast")
        tap(dialog.requireView().findViewById(R.id.iv_add))
        // The comment is read by the same timestamp the measurement was saved with, so it ties the
        // two together.
        assertEquals("Before breakfast", get<FixDayRepo>(FixDayRepo::class.java).getCommentByDate(time))
    }

    /**
     * Same flow on the photo list, and in addition the comment must appear above that day's
     * photos.
     */
    @Test
    fun photoDayGetsItsCommentShownOverItsPhotos() {
        val time = System.currentTimeMillis()
        val name = "1700000000000.jpg"
        // The photos folder may not exist yet, so its parents are created before a real JPEG is
        // written there.
        File(get<StorageManager>(StorageManager::class.java).photosDir, name).apply { parentFile!!.mkdirs() }.writeBytes(jpeg())
        // The record points at the file by name; its date, the current time, is the day being
        // commented.
        get<BPhotoRepo>(BPhotoRepo::class.java).addBPhoto(BPhoto(Long.MIN_VALUE, null, time, null, ByteArray(1), name, null))
        val activity = launchMain().get()
        activity.findViewById<BottomNavigationView>(R.id.bnv_navigation).selectedItemId = R.id.notebooksFragment
        idle()
        activity.navController.navigate(NotebooksFragmentDirections.actionNotebooksFragmentToBPhotosFragment(Long.MIN_VALUE))
        idle()

        val list = activity.findViewById<RecyclerView>(R.id.rv_items)
        tap(list.holder("TitleDateHolder").itemView.findViewById(R.id.ib_more))
        // this list's popup is the support library's: its items sit in a list inside the shown popup window
        fun View.popupList(): ListView? = this as? ListView
            ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).popupList() } }
        // Robolectric's latest popup window holds the menu; its list is required, so a missing one
        // fails here.
        val items = shadowOf(app).latestPopupWindow.contentView.popupList()!!
        // The position is found by matching each adapter item's menu id, so the click does not
        // depend on the order of the menu entries.
        items.performItemClick(null, (0 until items.adapter.count).first {
            (items.adapter.getItem(it) as MenuItem).itemId == R.id.menu_comment }, 0)
        idle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<Enter1ValueBottomFragment>().single()
        dialog.requireView().findViewById<EditText>(R.id.et_value).setText("Morning, empty stomach")
        tap(dialog.requireView().findViewById(R.id.iv_add))
        assertEquals("Morning, empty stomach", get<FixDayRepo>(FixDayRepo::class.java).getCommentByDate(time))
        // The list shows the comment only after it reloads, so the test polls the laid-out list
        // until tv_comment has the saved text.
        waitUntil { list.laidOut().findViewById<TextView>(R.id.tv_comment)?.text?.toString() == "Morning, empty stomach" }
    }
}
