/*
 * Tests the body photo screens started from MainActivity: adding a photo from the camera or the
 * gallery, opening and deleting one in the viewer, and editing one from the selection bar. Camera
 * and gallery are Robolectric activities registered on the package manager, and their results are
 * delivered by hand once the app has started them. Photos made ahead of a test are a JPEG file in
 * the photos folder plus a BPhotoRepo record naming it. Results are checked in the repository and
 * in the list, which reloads in the background.
 */
package com.torlaria.gymup.feature.bphoto

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.feature.bparam.BodyAppTest
import com.torlaria.gymup.feature.bphoto.domain.BPhoto
import com.torlaria.gymup.feature.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.main.presentation.notebooks.NotebooksFragmentDirections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class BPhotoJobsTest : BodyAppTest() {

    /**
     * Getters, so each use looks up the current instance in Koin.
     */
    private val bPhotoRepo get() = get<BPhotoRepo>(BPhotoRepo::class.java)
    private val storageManager get() = get<StorageManager>(StorageManager::class.java)

    private fun writeJpeg(path: String) {
        // The target folder may not exist yet, so it is created before writing.
        File(path).parentFile!!.mkdirs()
        File(path).writeBytes(jpeg())
    }

    /**
     * The photo list is opened from the notebooks tab, so that tab is selected first; the
     * Long.MIN_VALUE argument is passed as it stands.
     */
    private fun openPhotos(): MainActivity {
        val activity = launchMain().get()
        activity.findViewById<BottomNavigationView>(R.id.bnv_navigation).selectedItemId = R.id.notebooksFragment
        idle()
        activity.navController.navigate(NotebooksFragmentDirections.actionNotebooksFragmentToBPhotosFragment(Long.MIN_VALUE))
        idle()
        return activity
    }

    /**
     * Takes a photo with a registered camera app, saves it, and expects one record whose file
     * exists and a row for it in the list.
     */
    @Test
    fun photoTakenWithCameraIsStoredAndListed() {
        // a camera app on the phone answers the capture intent
        val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        // The filter matches ACTION_IMAGE_CAPTURE with the default category, so the app's capture
        // intent resolves to the camera.
        shadowOf(app.packageManager).addIntentFilterForActivity(camera,
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val activity = openPhotos()
        assertEquals(R.id.bPhotosFragment, activity.destination())
        activity.tapFab()
        assertEquals(R.id.bPhotoInfoAeFragment, activity.destination())

        tap(activity.findViewById(R.id.btn_makePhoto))
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The result carries no data, so the picture must already be at tmpImagePath when the
        // result arrives.
        writeJpeg(storageManager.tmpImagePath)
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        idle()
        activity.tapMainAction()

        assertEquals(R.id.bPhotosFragment, activity.destination())
        val photos = bPhotoRepo.getAllBPhotos(null)
        assertEquals(1, photos.size)
        assertTrue(photos[0].isPhotoExistOnSD)
        // the list reloads after the change (debounced) and diffs the new list off the main thread
        settle()
        val list = activity.findViewById<RecyclerView>(R.id.rv_items)
        // holder() asserts inside, so runCatching turns its failure into a false and waitUntil
        // keeps polling.
        waitUntil { runCatching { list.holder("BPhotoHolder") }.isSuccess }
    }

    /**
     * Opens a stored photo from the list in the viewer, deletes it there, and expects no records
     * and a return to the list.
     */
    @Test
    fun photoViewerOpensFromListAndDeletesPhoto() {
        // a photo stored earlier
        val name = "1700000000000.jpg"
        writeJpeg(storageManager.photosDir + File.separator + name)
        bPhotoRepo.addBPhoto(BPhoto(Long.MIN_VALUE, null, System.currentTimeMillis(), null,
            ByteArray(1), name, "front"))
        val activity = openPhotos()
        // the list is loaded off the main thread
        val list = activity.findViewById<RecyclerView>(R.id.rv_items)
        waitUntil { runCatching { list.holder("BPhotoHolder") }.isSuccess }
        tap(list.holder("BPhotoHolder").itemView)
        assertEquals(R.id.bPhotoViewFragment, activity.destination())

        activity.menu(R.id.menu_delete)
        confirm()
        // Checked right after the confirmation, with no wait, so the delete is finished by then.
        assertEquals(0, bPhotoRepo.getAllBPhotos(null).size)
        assertEquals(R.id.bPhotosFragment, activity.destination())
    }

    /**
     * Picks a picture through the registered gallery, saves it, and expects one photo whose file
     * exists and whose bytes are not empty.
     */
    @Test
    fun photoPickedFromGalleryIsStored() {
        val picture = installGallery()
        val activity = openPhotos()
        activity.tapFab()
        tap(activity.findViewById(R.id.btn_chooseFromGallery))
        activity.galleryReturns(picture)
        activity.tapMainAction()

        assertEquals(R.id.bPhotosFragment, activity.destination())
        val photo = bPhotoRepo.getAllBPhotos(null).single()
        assertTrue(photo.isPhotoExistOnSD)
        assertTrue(photo.photo!!.isNotEmpty())
    }

    /**
     * Builds a record that points at a new JPEG file in the photos folder, writes that file,
     * stores the record and returns it.
     */
    private fun storedPhoto(name: String, time: Long) = BPhoto(Long.MIN_VALUE, null, time, null, ByteArray(1), name, "front")
        .also { writeJpeg(storageManager.photosDir + File.separator + name); bPhotoRepo.addBPhoto(it) }

    /**
     * Long-presses a stored photo, then edits it from the selection bar; the editor must open for
     * that photo's id.
     */
    @Test
    fun selectedPhotoOpensForEditingFromSelectionBar() {
        storedPhoto("1700000000000.jpg", System.currentTimeMillis())
        val activity = openPhotos()
        val list = activity.findViewById<RecyclerView>(R.id.rv_items)
        list.holder("BPhotoHolder").itemView.performLongClick()
        idle()
        assertEquals("1", activity.actionMode!!.title)
        // With a single photo selected, edit is offered.
        assertTrue(activity.actionMode!!.menu.findItem(R.id.menu_edit).isVisible)
        activity.actionItem(R.id.menu_edit)
        assertEquals(R.id.bPhotoInfoAeFragment, activity.destination())
        // The stored photo's id must match the editor's bPhotoId argument, which proves the editor
        // opened the selected photo.
        assertEquals(bPhotoRepo.getAllBPhotos(null).single().id,
            activity.navController.currentBackStackEntry!!.arguments!!.getLong("bPhotoId"))
    }
}
