/*
 * Shows the images of one exercise one at a time, taken from one of three sources chosen by
 * args.type: built-in images (an SD copy, or else an asset thumbnail plus a server download),
 * replaced custom images, or photos listed by guid. currNum is a 1-based position shared by the
 * swipe listener, the slideshow runnable, the menu actions and the show methods. Every change of
 * position goes through showImg, which draws the image, refreshes the menu and updates the
 * toolbar. onCreate must load thExercise before onCreateView runs; if that failed, or the exercise
 * vanished after a change notice, the view is not built and the screen pops itself.
 */
package com.torlaria.gymup.exercise.ui.th_exercise

import a.fu445

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.torlaria.app_wear.common.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.model.StorageHelper
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.databinding.FragmentImageBinding
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.exercise.model.ThExerciseManager
import com.torlaria.gymup.exercise.model.image.ThExPhoto
import com.torlaria.gymup.purchase.ui.PurchaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.snackbar.Snackbar

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Экран просмотра изображений упражнения
 */
class ThExerciseImageFragment : MyFragment() {
    /**
     * Values of args.type; each when below branches on them to pick the image source.
     */
    companion object {
        const val TYPE_INNER_IMAGES = 1
        const val TYPE_REPLACED_IMAGES = 2
        const val TYPE_PHOTO = 3
    }

    private val args: ThExerciseImageFragmentArgs by navArgs()
    private lateinit var binding: FragmentImageBinding
    /**
     * Set by the change listener in onCreate; checkEntity reloads the exercise and clears it.
     */
    private var thExerciseChanged = false
    /**
     * Used only for TYPE_PHOTO, one entry per guid in order, so image currNum is at index currNum
     * - 1.
     */
    private val photos = mutableListOf<ThExPhoto>()
    lateinit var thExercise: ThExercise
    /**
     * Kept within 1..imagesAmount; leaving that range resets it to 1.
     */
    var currNum = 0 // 1,2,3,...
    private var imagesAmount = 0
    private var firstTouchedPlaceX = 0f // Где изначально нажали палец на экране
    private var isAnimating = false
    private val handler = Handler() // для анимации
    /**
     * One slideshow step: advances, wraps and redraws, then reposts itself every 500 ms until
     * stopAnimation removes it. Example: with imagesAmount 3 and currNum 3, currNum becomes 4 and
     * is reset to 1.
     */
    private val runnable = object : Runnable {
        override fun run() {
            currNum++
            if (currNum < 1 || currNum > imagesAmount) {
                currNum = 1
            }
            showImg()
            handler.postDelayed(this, 500)
        }
    }
    /**
     * -1 means no snackbar yet, so the 5-second gap check in showProAdvantagesSnackbarIfNecessary
     * passes the first time.
     */
    private var lastSnackbarTime: Long = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing exercise leaves thExercise uninitialised and skips the rest, which checkEntity
        // later detects.
        thExercise = try {
            ThExercise(args.thExerciseId)
        } catch (e: NoEntityException) {
            return
        }

        currNum = args.num

        // Only marks the exercise as stale; the reload happens in checkEntity. The collection is
        // bound to lifecycleScope.
        ThExerciseManager.listenThExerciseChange()
            .filter { it == thExercise.id }
            .onEach {
                thExerciseChanged = true
            }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Fails when onCreate could not load the exercise or the reload after a change finds it
        // gone.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentImageBinding.inflate(layoutInflater)

        // Swipe paging. With 0 or 1 image the event is not consumed. Any touch stops the
        // slideshow. Releasing at or left of the press point moves forward, otherwise back.
        // Example: imagesAmount 4, currNum 1, swipe right gives 0, which is reset to 1.
        binding.ivImage.setOnTouchListener { _: View?, event: MotionEvent ->
            if (imagesAmount <= 1) return@setOnTouchListener false
            stopAnimation()
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    firstTouchedPlaceX = event.x
                }
                MotionEvent.ACTION_UP -> {
                    currNum += if (event.x <= firstTouchedPlaceX) 1 else -1
                    if (currNum < 1 || currNum > imagesAmount) {
                        currNum = 1
                    }
                    showImg()
                }
            }
            true
        }
        // The progress bar is shown again only by loadFromServer.
        binding.pbProgress.visibility = View.GONE
        binding.tvPose.visibility = View.GONE
        binding.tvComment.visibility = View.GONE

        // For TYPE_PHOTO, null guids give 0 images and an empty photos list.
        when (args.type) {
            TYPE_INNER_IMAGES -> imagesAmount = thExercise.assetsImagesAmount
            TYPE_REPLACED_IMAGES -> imagesAmount = thExercise.customImageAndThumbsAmount
            TYPE_PHOTO -> {
                imagesAmount = args.guids?.size ?: 0
                photos.clear()
                args.guids?.forEach { photos.add(ThExPhoto(it)) }
            }
        }

        showImg()
        setHasOptionsMenu(true)

        return binding.root
    }

    /**
     * Returns false if thExercise was never loaded or a pending reload fails; otherwise it reloads
     * only when a change was flagged.
     */
    private fun checkEntity(): Boolean {
        if (!this::thExercise.isInitialized) {
            return false
        }

        if (thExerciseChanged) {
            thExerciseChanged = false
            try {
                thExercise = ThExercise(thExercise.id)
            } catch (e: NoEntityException) {
                return false
            }
        }

        return true
    }

    /**
     * Stops the runnable so it does not keep posting while the screen is paused.
     */
    override fun onPause() {
        super.onPause()
        stopAnimation()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_thexercise_image, menu)
    }

    /**
     * For built-in images, opening and reloading are offered only when the current image has an SD
     * copy. Play and pause need more than one image and exclude each other through isAnimating.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        var openInExtApp = false
        var reload = false
        when (args.type) {
            TYPE_INNER_IMAGES -> {
                openInExtApp =
                    StorageHelper.isFileExists(thExercise.getInnerImageSdPath(currNum))
                reload = openInExtApp // можно удалить (и заменить) только картинку на SD
            }
            TYPE_REPLACED_IMAGES -> {
                openInExtApp = true
            }
            TYPE_PHOTO -> {
                openInExtApp = true
            }
        }

        menu.findItem(R.id.menu_openInExtApp).isVisible = openInExtApp
        menu.findItem(R.id.menu_reload).isVisible = reload
        menu.findItem(R.id.menu_play).isVisible = (imagesAmount > 1) && !isAnimating
        menu.findItem(R.id.menu_pause).isVisible = (imagesAmount > 1) && isAnimating
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_play -> {
                startAnimation()
                return true
            }
            R.id.menu_pause -> {
                stopAnimation()
                return true
            }
            R.id.menu_openInExtApp -> {
                viewInExternalApp()
                return true
            }
            R.id.menu_reload -> {
                // Removing the SD copy makes showImg fall back to the asset thumbnail and start a
                // fresh server download. If the delete fails a toast is shown, but the image is
                // still redrawn.
                try {
                    thExercise.deleteInnerImageFromSD(currNum!!)
                } catch (e: Exception) {
                    toastLong(R.string.thExercise_cantDelImgFromCache_error)
                }
                showImg()
                return true
            }
            else -> return super.onOptionsItemSelected(menuItem)
        }
    }

    private fun startAnimation() {
        // The guards here and in stopAnimation keep the runnable from being posted twice and skip
        // needless menu refreshes.
        if (isAnimating) return

        // The first step runs without the 500 ms delay, so the position advances as soon as play
        // is pressed.
        handler.post(runnable)
        isAnimating = true
        getAct().invalidateOptionsMenu()
    }

    private fun stopAnimation() {
        if (!isAnimating) return

        handler.removeCallbacks(runnable)
        isAnimating = false
        getAct().invalidateOptionsMenu()
    }

    private fun viewInExternalApp() {
        // Resolves a file path for the current image. For photos an out-of-range position gives
        // null, and nothing opens. The intent starts only if act.checkIntent accepts it.
        val path: String? = when (args.type) {
            TYPE_INNER_IMAGES -> {
                thExercise.getInnerImageSdPath(currNum!!)
            }
            TYPE_REPLACED_IMAGES -> {
                thExercise.getExistCustomImagePath(currNum!!)
            }
            TYPE_PHOTO -> {
                photos.getOrNull(currNum - 1)?.getExistPhotoPath()
            }
            else -> null
        }
        if (path != null) {
            val intent = IntentUtils.getViewImageIntent(app, path)
            val act = act
            if (act.checkIntent(intent)) {
                startActivity(intent)
            }
        }
    }

    /**
     * Метод показывает текущую картинку для упражнения.
     */
    private fun showImg() {
        // Refreshes the menu, since its visibility depends on currNum (SD file presence) and on
        // isAnimating.
        getAct().invalidateOptionsMenu()
        when (args.type) {
            TYPE_INNER_IMAGES -> showInnerImage()
            TYPE_REPLACED_IMAGES -> showCustomImage()
            TYPE_PHOTO -> showPhoto()
        }
        showProAdvantagesSnackbarIfNecessary()
        setToolbarTitle(thExercise.bestName)
        setToolbarSubTitle("$currNum/$imagesAmount")
    }

    /**
     * Shows a purchase hint only past the first image, at most once per 5000 ms, and only after
     * suggestProOnExerciseImageAfter ms have passed since the first launch.
     */
    private fun showProAdvantagesSnackbarIfNecessary() {
        if (fu445.а()) {
            return
        }
        if (currNum <= 1) return
        if (System.currentTimeMillis() - lastSnackbarTime < 5000) {
            return
        }
        if ((System.currentTimeMillis() - AnalyticManager.getFirstLaunchTime() <
                    ConfigManager.suggestProOnExerciseImageAfter)
        ) {
            return
        }
        Snackbar
            .make(binding.ivImage, R.string.main_advantages_msg, Snackbar.LENGTH_SHORT)
            .setAction(R.string.msg_know) {
                // The action opens the purchase screen and records the source "thExImage".
                startActivity(Intent(getAct(), PurchaseActivity::class.java))
                AnalyticManager.registerPurchaseOpen("thExImage")
            }
            .show()
        lastSnackbarTime = System.currentTimeMillis()
    }

    /**
     * Метод показывает нативное изображение упражнения с SD, а если там его нет, то
     * миниатюру из assets, и пытается загрузить изображение с сервера.
     */
    private fun showInnerImage() {
        // A null SD bitmap falls back to the asset thumbnail, and a server download is started
        // that may replace it.
        var b = thExercise.getInnerImageFromSD(currNum!!)
        //noinspection ConstantConditions
        if (b == null) { // если картинки на SD нет
            b = thExercise.getInnerThumbFromAssets(currNum)
            loadFromServer()
        }
        binding.ivImage.setImageBitmap(b)
    }

    private fun showPhoto() {
        // With no photo at this position the view keeps its previous image.
        val photo = photos.getOrNull(currNum - 1) ?: return
        val exPhotoPathForGif = photo.getSdOriginPathForGif()
        // An existing GIF file takes priority. Glide loads it with both caches off, so a file
        // replaced at the same path is read again.
        if (StorageHelper.isFileExists(exPhotoPathForGif)) {
            Glide.with(this)
                .load(exPhotoPathForGif)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(binding.ivImage)
            return
        }
        // Full image if present, else the thumbnail.
        val b = photo.origin ?: photo.thumb
        binding.ivImage.setImageBitmap(b)
    }

    private fun showCustomImage() {
        // Same order as showPhoto: the GIF first, then the full image, then the thumbnail.
        val exImagePathForGif = thExercise.getCustomImageSdPathForGif(currNum!!)
        if (StorageHelper.isFileExists(exImagePathForGif)) {
            Glide.with(this)
                .load(exImagePathForGif)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(binding.ivImage)
            return
        }
        var b = thExercise.getCustomImageFromSd(currNum!!)
        if (b == null) b = thExercise.getCustomThumbFromSd(currNum)
        binding.ivImage.setImageBitmap(b)
    }

    /**
     * Метод пытается загрузить нативное изображение упражнения с сервера.
     * Если получилось - то отображает его на экране.
     */
    private fun loadFromServer() {
        binding.pbProgress.visibility = View.VISIBLE

        // The download runs on Dispatchers.IO, and the view updates return to the scope's
        // dispatcher. imgNum records which position was requested.
        lifecycleScope.launch {
            var imgNum = 0
            var b: Bitmap? = null // нативное изображение
            withContext(Dispatchers.IO) {
                imgNum = currNum
                b = try {
                    thExercise.getInnerImageFromServer(imgNum)
                } catch (e: IOException) {
                    Timber.e(e)
                    null
                }
            }
            binding.pbProgress.visibility = View.GONE
            // Skips a download that finishes after the user has moved on. Example: fetching image
            // 2 while currNum is now 3 is not shown. The menu is refreshed either way.
            if (imgNum == currNum && b != null) { // пора показать загруженную картинку
                binding.ivImage.setImageBitmap(b)
            }
            getAct().invalidateOptionsMenu() // чтобы меню отражало наличие файла на SD
        }
    }
}
