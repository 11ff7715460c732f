/*
 * Builds a user exercise end to end in the exercise handbook. The name comes from the bottom value
 * dialog; main muscle, other muscles and equipment come from list dialogs; a photo comes back from
 * a fake gallery app. The exercise is then saved and its photo is opened in the viewer. The
 * repository is fetched from Koin on each access to repo, and the saved exercise is found by its
 * custom name. Dialog picks go by list position, and the assertions tie those positions to keys of
 * muscleMap and equipmentMap in iteration order.
 */
package com.torlaria.gymup.feature.thexercise

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.AppTest
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.dialog.Enter1ValueBottomFragment
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.main.presentation.handbooks.HandbooksFragmentDirections
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.ThExercisesFragment
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.ThExercisesFragmentDirections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/** An own exercise made in the handbook: its muscles, equipment and a photo from the gallery, then the photo viewer. */
class ThExerciseJobsTest : AppTest() {
    /**
     * A getter, so each use resolves ThExerciseRepo from the Koin context live at that moment.
     */
    private val repo get() = get<ThExerciseRepo>(ThExerciseRepo::class.java)

    /**
     * Clicks a row of the most recent AlertDialog by list position. confirm presses the positive
     * button, which the multi-choice other-muscles dialog needs; the main-muscle and equipment
     * picks take effect on the click alone.
     */
    private fun pickInDialog(position: Int, confirm: Boolean = false) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(dialog.listView, position, position.toLong())
        if (confirm) dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun ownExerciseGetsMusclesEquipmentAndAGalleryPhotoThenShowsIt() {
        // a gallery app on the phone answers the pick intent
        val gallery = ComponentName("com.example.gallery", "com.example.gallery.Pick")
        // Registers a gallery activity with an ACTION_PICK filter for content URIs, so the pick
        // intent resolves to a handler.
        shadowOf(app.packageManager).addActivityIfNotPresent(gallery)
        shadowOf(app.packageManager).addIntentFilterForActivity(gallery,
            IntentFilter(Intent.ACTION_PICK).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("content") })
        val activity: MainActivity = launchMain().get()
        activity.navController.navigate(R.id.handbooksFragment)
        activity.navController.navigate(HandbooksFragmentDirections.actionHandbooksFragmentToThExercisesFragment(Long.MIN_VALUE, false))
        idle()
        (activity.shown as ThExercisesFragment).onMenuItemSelected(RoboMenuItem(R.id.menu_add))
        assertTrue(waitFor { activity.navController.currentDestination!!.id == R.id.thExerciseFragment })

        tap(activity.findViewById(R.id.tv_customName))
        val nameDialog = activity.supportFragmentManager.fragments.filterIsInstance<Enter1ValueBottomFragment>().single()
        nameDialog.requireView().findViewById<EditText>(R.id.et_value).setText("Sled push")
        tap(nameDialog.requireView().findViewById(R.id.iv_add))
        tap(activity.findViewById(R.id.tv_mainMuscleWorked))
        pickInDialog(1)
        tap(activity.findViewById(R.id.tv_otherMuscles))
        // Multi-choice: position 2 is ticked and confirmed, and the saved otherMuscles string is
        // asserted below as "3".
        pickInDialog(2, confirm = true)
        tap(activity.findViewById(R.id.tv_equipment))
        pickInDialog(4)

        tap(activity.findViewById(R.id.btn_addPhotoByGallery))
        // The tap only records an activity-for-result request; the test plays the gallery by
        // answering it below.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picked = Uri.parse("content://com.example.gallery.files/picked/7")
        // A real 300 by 200 JPEG at quality 90, so the app gets decodable image bytes when it
        // opens the picked URI.
        val jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        // The content resolver serves those bytes for the picked URI, and receiveResult hands the
        // URI back as data with RESULT_OK.
        shadowOf(app.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(jpeg) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        idle()
        val photos = activity.findViewById<RecyclerView>(R.id.rv_photos)
        assertTrue(waitFor { photos.adapter!!.itemCount == 1 })

        tap(activity.findViewById(R.id.bt_mainAction))
        assertTrue(waitFor { activity.navController.currentDestination!!.id == R.id.thExercisesFragment })
        // single() also fails if two exercises carry the name.
        val saved = repo.getThExercises(null).single { it.customName == "Sled push" }
        assertEquals(repo.muscleMap.keys.elementAt(1), saved.mainMuscleWorked)
        assertEquals("3", saved.otherMuscles)
        assertEquals(repo.equipmentMap.keys.elementAt(4), saved.equipment)
        assertNotNull(saved.photosIds)

        // the saved exercise's photo opens in the image viewer
        activity.navController.navigate(ThExercisesFragmentDirections.actionThExercisesFragmentToThExerciseFragment(saved.id, false, null))
        idle()
        val shownPhotos = activity.shown.requireView().findViewById<RecyclerView>(R.id.rv_photos)
        assertTrue(waitFor { shownPhotos.adapter!!.itemCount == 1 })
        tap(shownPhotos.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.iv_photo))
        assertEquals(R.id.thExerciseImageFragment, activity.navController.currentDestination!!.id)
        // One photo, shown as the first of one.
        assertEquals("1/1", activity.findViewById<Toolbar>(R.id.toolbar).subtitle)
    }
}
