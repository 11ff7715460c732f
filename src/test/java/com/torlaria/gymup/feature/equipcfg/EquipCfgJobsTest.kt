/*
 * Exercises the equipment-configuration flow from a workout exercise. A camera activity is
 * registered so the capture intent resolves. The test writes a JPEG to the app's temp image path
 * and delivers RESULT_OK, then saves, and checks the repository record, its photo flag and the
 * link to the workout exercise. It then reopens the entry, views the photo and edits the
 * description.
 */
package com.torlaria.gymup.feature.equipcfg

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.provider.MediaStore
import android.widget.EditText
import androidx.core.view.MenuProvider
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.feature.equipcfg.domain.EquipCfgRepo
import com.torlaria.gymup.feature.training.TrainingAppTest
import com.torlaria.gymup.feature.training.koin
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.io.File
import java.io.FileOutputStream

/** Equipment configurations of a workout exercise: the list, adding one with a camera photo, viewing and editing it. */
class EquipCfgJobsTest : TrainingAppTest() {

    @Test
    fun configurationWithPhotoIsAddedViewedAndEdited() {
        // a camera app on the phone answers the capture intent
        val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
        // Without a matching activity, the capture intent would resolve to nothing on the
        // Robolectric package manager.
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        // The filter needs CATEGORY_DEFAULT, because implicit activity starts match only filters
        // that declare it.
        shadowOf(app.packageManager).addIntentFilterForActivity(camera,
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // openExercise gives the activity and the workout exercise whose screen is shown.
        val (activity, wExercise) = openExercise()
        (activity.shown as MenuProvider).onMenuItemSelected(RoboMenuItem(R.id.menu_equipcfg))
        idle()
        assertEquals(R.id.equipCfgsFragment, activity.navController.currentDestination!!.id)

        // The FAB starts adding a new configuration.
        tap(activity.findViewById(R.id.fab))
        assertEquals(R.id.equipCfgInfoAeFragment, activity.navController.currentDestination!!.id)
        activity.findViewById<EditText>(R.id.et_description).setText("Seat 4")
        tap(activity.findViewById(R.id.btn_makePhoto))
        // The intent is recorded rather than run, so the test must supply the camera's result
        // itself.
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The photo is read from this temp path rather than from the result intent, so the JPEG
        // must be there before the result arrives.
        val tmp = koin<StorageManager>().tmpImagePath
        // The parent directory may not exist in the test's file system.
        File(tmp).parentFile!!.mkdirs()
        FileOutputStream(tmp).use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // An empty result intent is enough, because the image comes from the file written above.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        idle()
        // The main action saves the configuration and returns to the list.
        tap(activity.findViewById(R.id.bt_mainAction))

        assertEquals(R.id.equipCfgsFragment, activity.navController.currentDestination!!.id)
        // Configurations are stored per handbook exercise. single() also asserts that the save
        // added exactly one.
        val cfg = koin<EquipCfgRepo>().getEquipCfgs(wExercise.thExerciseId!!).single()
        assertEquals("Seat 4", cfg.comment)
        assertTrue(cfg.isPhotoExistOnSD)
        // Saving also links the new configuration to the workout exercise it was made from.
        assertEquals(cfg.id, koin<WExerciseRepo>().getWExercise(wExercise.id)!!.equipCfgId)

        // the listed configuration opens; its photo shows on its own screen
        activity.tapRow(0)
        assertEquals(R.id.equipCfgInfoAeFragment, activity.navController.currentDestination!!.id)
        tap(activity.shown.requireView().findViewById(R.id.iv_photo))
        assertEquals(R.id.equipCfgPhotoFragment, activity.navController.currentDestination!!.id)
        // Popping the photo screen returns to the info screen, where editing continues.
        activity.navController.popBackStack()
        idle()
        activity.findViewById<EditText>(R.id.et_description).setText("Seat 5")
        tap(activity.findViewById(R.id.bt_mainAction))
        assertEquals("Seat 5", koin<EquipCfgRepo>().getEquipCfg(cfg.id)!!.comment)
        val list = activity.shown.requireView().findViewById<RecyclerView>(R.id.rv_items)
        // The list refreshes after the edit. It still holds one row, so the edit did not add a
        // second configuration.
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals(1, list.adapter!!.itemCount)
    }
}
