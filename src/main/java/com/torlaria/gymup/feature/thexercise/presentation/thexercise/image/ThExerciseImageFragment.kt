/*
 * Shows one picture at a time from an exercise's image set, with the source picked by args.type:
 * built-in images (a stored copy, else an asset thumb plus a server download), replaced custom
 * images, or photos listed by guid. currNum is a 1-based position shared by touch swipes, the
 * slideshow runnable, the menu and the loaders. Every change of position goes through showImg,
 * which redraws the image, the toolbar and the menu. onCreate loads the exercise and listens for
 * its changes; onCreateView reloads it if it changed and leaves the screen if it cannot be loaded.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercise.image

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.diffToNow
import com.torlaria.gymup.core.toastLong
import com.torlaria.gymup.core.updateOptionsMenu
import com.torlaria.gymup.databinding.FragmentImageBinding
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.thexercise.domain.InnerImageType
import com.torlaria.gymup.feature.thexercise.domain.ThExPhoto
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import java.io.File

class ThExerciseImageFragment : MyFragment(), MenuProvider {

    private val args: ThExerciseImageFragmentArgs by navArgs()
    private lateinit var thExercise: ThExercise
    private lateinit var binding: FragmentImageBinding
    /**
     * Keeps the runnable posted at most once and decides whether play or pause shows in the menu.
     */
    private var isAnimating: Boolean = false
    /**
     * 1-based, starting from args.num; any value outside 1..imagesAmount is reset to 1.
     */
    private var currNum = 0
    private var imagesAmount = 0
    private var firstTouchedPlaceX = 0f // position for first detect down or up
    /**
     * Set by the change listener and cleared by checkEntity, which then reloads the exercise.
     */
    private var thExerciseChanged = false

    /** Photo and its thumb and origin (for expand) if exists or thumb according to id(guid)s */
    private val photos = ArrayList<ThExPhoto>()

    /** анимация */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Advances one image and reposts itself every 500 ms until stopAnimation removes it. With 3
     * images, currNum 3 becomes 4, which is out of range, so it resets to 1.
     */
    private val runnable = object : java.lang.Runnable {
        override fun run() {
            currNum++
            if (currNum < 1 || currNum > imagesAmount) currNum = 1
            showImg()
            handler.postDelayed(this, 500)
        }
    }
    /**
     * -1 until the first snackbar is shown, then the time it was last shown.
     */
    private var lastSnackbarTime: Long = -1

    private val configProvider: ConfigProvider by inject()
    private val analyticManager: AnalyticManager by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()

    private val appStatusProvider: AppStatusProvider by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the exercise is missing, onCreate returns here, so thExercise stays uninitialized and
        // no listener starts; checkEntity then returns false.
        this.thExercise = thExerciseRepo.getThExercise(args.thExerciseId) ?: return
        currNum = args.num

        // Only change events carrying this exercise's id set the flag; collection runs in
        // lifecycleScope.
        thExerciseRepo.listenThExerciseChange()
            .filter { it == this.thExercise.id }
            .onEach { thExerciseChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Without a usable exercise no view is built and the fragment pops itself off the back
        // stack.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentImageBinding.inflate(layoutInflater)
        // Returns false for a single image so the touch is not consumed. Any handled touch stops
        // the slideshow. A release at or left of the press point advances, otherwise it steps
        // back. For example, stepping back from 1 gives 0, which resets to 1.
        binding.ivImage.setOnTouchListener { _, motionEvent ->
            if (imagesAmount <= 1) return@setOnTouchListener false

            stopAnimation()
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> firstTouchedPlaceX = motionEvent.x
                MotionEvent.ACTION_UP -> {
                    currNum += if (motionEvent.x <= firstTouchedPlaceX) 1 else -1
                    if (currNum < 1 || currNum > imagesAmount) currNum = 1
                    showImg()
                }
            }
            true
        }
        binding.pbProgress.visibility = View.GONE
        binding.tvPose.visibility = View.GONE
        binding.tvComment.visibility = View.GONE

        // An unknown type leaves imagesAmount at 0.
        when (args.type) {
            TYPE_INNER_IMAGES -> {
                imagesAmount = thExerciseRepo.getAssetsImagesAmount(thExercise)
            }
            TYPE_REPLACED_IMAGES -> {
                imagesAmount = thExercise.getCustomImageAndThumbsAmount()
            }
            TYPE_PHOTO -> {
                imagesAmount = args.guids?.size ?: 0
                photos.clear()
                // photos is indexed by currNum - 1 in showPhoto and viewInExternalApp.
                args.guids?.forEach { photos.add(ThExPhoto(it)) }
            }
        }
        // The first draw happens before the menu provider is registered.
        showImg()

        // Tied to the view lifecycle, so the items are removed with the view and only shown while
        // it is resumed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return binding.root
    }

    private fun checkEntity(): Boolean {
        if (!::thExercise.isInitialized) return false
        if (thExerciseChanged) {
            thExerciseChanged = false
            // The flag is cleared before the reload, so a failed reload still returns false once
            // and is not retried by the next call.
            thExercise = thExerciseRepo.getThExercise(thExercise.id) ?: return false
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        stopAnimation()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_thexercise_image, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // view in external app visibility
        val isSysMenuItemVisible = when (args.type) {
            TYPE_INNER_IMAGES -> {
                // Built-in images open in another app only when their stored copy exists at that
                // path; reload uses the same condition.
                val sdPath = thExerciseRepo.getInnerImageSdPath(thExercise, currNum)
                sdPath != null && File(sdPath).exists()
            }

            TYPE_REPLACED_IMAGES -> true
            TYPE_PHOTO -> true
            else -> false
        }
        menu.findItem(R.id.menu_openInExtApp).isVisible = isSysMenuItemVisible

        // reload from sd card visibility
        val isReloadVisible = when (args.type) {
            TYPE_INNER_IMAGES -> isSysMenuItemVisible
            TYPE_REPLACED_IMAGES -> false
            TYPE_PHOTO -> false
            else -> false
        }
        menu.findItem(R.id.menu_reload).isVisible = isReloadVisible

        // play & pause (start & stop)
        menu.findItem(R.id.menu_play).isVisible = imagesAmount > 1 && !isAnimating
        menu.findItem(R.id.menu_pause).isVisible = imagesAmount > 1 && isAnimating
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_openInExtApp -> viewInExternalApp()
            R.id.menu_reload -> {
                try {
                    // Deleting the stored copy makes showImg fall back to the asset thumb and,
                    // where allowed, a fresh server download.
                    thExerciseRepo.deleteInnerImageFromSD(thExercise, currNum)
                } catch (e: Exception) {
                    toastLong(R.string.thExercise_cantDelImgFromCache_error)
                }
                showImg()
            }

            R.id.menu_play -> startAnimation()
            R.id.menu_pause -> stopAnimation()
            else -> return false
        }
        return true
    }

    private fun startAnimation() {
        if (isAnimating) return
        handler.post(runnable)
        isAnimating = true
        // Refreshes the menu so pause replaces play.
        updateOptionsMenu()
    }

    private fun stopAnimation() {
        if (!isAnimating) return
        handler.removeCallbacks(runnable)
        isAnimating = false
        updateOptionsMenu()
    }

    private fun viewInExternalApp() {
        val path = when (args.type) {
            TYPE_INNER_IMAGES -> thExerciseRepo.getInnerImageSdPath(thExercise, currNum)
            TYPE_REPLACED_IMAGES -> thExercise.getExistCustomImagePath(currNum)
            // Relies on currNum being within 1..photos.size.
            TYPE_PHOTO -> photos[currNum - 1].findPhotoOrThumbPath()
            else -> null
        } ?: return
        val intent = IntentUtils.getViewImageIntent(requireContext(), path)
        // The activity starts only if checkIntent accepts the intent.
        if (checkIntent(intent)) startActivity(intent)
    }

    /** Уст-ет изображение в imageView и заголовок тулбара */
    private fun showImg() {
        // The menu is refreshed on every image change because its external-app and reload items
        // depend on currNum.
        updateOptionsMenu()

        when (args.type) {
            TYPE_INNER_IMAGES -> showInnerImage()
            TYPE_REPLACED_IMAGES -> showCustomImage()
            TYPE_PHOTO -> showPhoto()
        }

        showProAdvantagesSnackbarIfNecessary()

        toolbarTitle = thExercise.bestName
        toolbarSubTitle = "$currNum/$imagesAmount"
    }

    private fun showProAdvantagesSnackbarIfNecessary() {
        // No snackbar for full access, on the first image, within 5000 ms of the previous one, or
        // before the configured time since first launch has passed.
        if (appStatusProvider.isFullAccess()
            || currNum <= 1
            || lastSnackbarTime.diffToNow() < 5000
            || analyticManager.firstLaunchTime.diffToNow() < configProvider.config.suggestProOnExerciseImageAfter
        ) return
        lastSnackbarTime = System.currentTimeMillis()
        uiHelper.showAvailableInProSnackbar("thExImage", getString(R.string.main_advantages_msg), getString(R.string.msg_know))
    }

    private fun showInnerImage() {
        // The stored copy wins. Otherwise the asset thumb is shown at once and, for supported
        // image types, the full image is fetched in the background.
        val image = thExerciseRepo.getInnerImageFromSD(thExercise, currNum)
        if (image == null) {
            val thumb = thExerciseRepo.getInnerThumbFromAssets(thExercise, currNum)
            if (isPossibleToLoadFromServer())
                lifecycleScope.launch { loadFromServer() }
            binding.ivImage.setImageBitmap(thumb)
        } else binding.ivImage.setImageBitmap(image)
    }

    /** Is it assets images and it exists on server? */
    private fun isPossibleToLoadFromServer(): Boolean =
        thExercise.innerImageType in listOf(InnerImageType.MAN2_SANYA, InnerImageType.MAN3_DENIS)

    private fun showPhoto() {
        val photo = photos[currNum - 1]
        val originGifPath = photo.getOriginGifPath()
        // A gif is loaded with Glide's disk and memory caches off, so every load reads the file.
        // Without a gif the origin bitmap is used, falling back to the thumb.
        if (File(originGifPath).exists()) {
            // show origin gif
            Glide.with(this)
                .load(originGifPath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(binding.ivImage)
        } else {
            val origin = photo.origin ?: photo.thumb
            binding.ivImage.setImageBitmap(origin)
        }
    }

    private fun showCustomImage() {
        // Order of preference: gif file, then the full custom image, then its thumb.
        val gifPath = thExercise.getCustomImageSdPathForGif(currNum)
        if (File(gifPath).exists()) {
            // show origin gif
            Glide.with(this)
                .load(gifPath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(binding.ivImage)
            return
        }
        val image = thExerciseRepo.getCustomImageFromSd(thExercise, currNum)
            ?: thExerciseRepo.getCustomThumbFromSd(thExercise, currNum)
        binding.ivImage.setImageBitmap(image)
    }

    private suspend fun loadFromServer() {
        binding.pbProgress.visibility = View.VISIBLE
        // The index is captured so that a result arriving after the user has moved to another
        // image is dropped instead of replacing it.
        val loadedNum = currNum
        val image = try {
            thExerciseRepo.getInnerImageFromServer(thExercise, loadedNum)
        } catch (e: Throwable) {
            // Any failure counts as no image: the thumb stays and only the progress bar is hidden.
            null
        }
        binding.pbProgress.visibility = View.GONE

        if (loadedNum == currNum && image != null) {
            binding.ivImage.setImageBitmap(image)
        }
        // Refreshes the menu once the download attempt ends.
        updateOptionsMenu()
    }

    /**
     * Values compared with args.type to choose how images are counted, drawn and opened.
     */
    companion object {
        const val TYPE_INNER_IMAGES = 1

        const val TYPE_REPLACED_IMAGES = 2

        const val TYPE_PHOTO = 3
    }
}
