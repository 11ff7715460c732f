/*
 * Shows a swipeable gallery of body photos whose ids arrive as navigation arguments. It keeps a
 * page counter in the toolbar and offers menu actions to open, edit or delete the photo on screen.
 * onCreate loads the photos once, attaching each photo's pose name, and subscribes to repository
 * change events for those ids. Each event only sets a flag. onCreateView reloads the list when
 * that flag is set, leaves the screen if nothing remains, and then wires the ViewPager and the
 * menu. The bPhotos list and currPos index are shared by the adapter, the counter and every menu
 * action, so a deletion must update all of them together.
 */
package com.torlaria.gymup.feature.bphoto.presentation.bphoto.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager.widget.ViewPager
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.toHumanDate
import com.torlaria.gymup.databinding.FragmentBphotoViewBinding
import com.torlaria.gymup.feature.bphoto.domain.BPhoto
import com.torlaria.gymup.feature.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.feature.thbpose.domain.ThBPoseRepo
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

class BPhotoViewFragment : MyFragment(), UserChangeController, MenuProvider {
    override val userIntegrationLevel: UserIntegrationLevel =
        UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    private lateinit var binding: FragmentBphotoViewBinding
    private val bPhotoRepo: BPhotoRepo by inject()
    private val thBPoseRepo: ThBPoseRepo by inject()
    private val bPhotos = ArrayList<BPhoto>()
    private lateinit var adapter: PhotoAdapter
    /**
     * Set by the change subscription and cleared by checkEntity, which reloads bPhotos the next
     * time the view is created.
     */
    private var bPhotoChanged: Boolean = false
    /**
     * Index into bPhotos of the page on screen, kept in step only through onPhotoChanged.
     */
    private var currPos: Int = 0
    private val args: BPhotoViewFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Ids with no stored photo are skipped, so bPhotos can be shorter than bPhotoIds and its
        // indexes need not match the id order.
        for (id in args.bPhotoIds) {
            bPhotoRepo.getBPhoto(id)
                ?.let {
                    it.thBPoseName = thBPoseRepo.getThBPose(it.thBPoseId)?.name
                    bPhotos.add(it)
                }
        }
        // Null events and ids outside this gallery are dropped. The subscription lives in the
        // fragment's lifecycleScope, not the view's, so it keeps running while the view is
        // destroyed.
        bPhotoRepo.listenBPhotoChange()
            .filter { it != null && it in args.bPhotoIds }
            .onEach {
                bPhotoChanged = true
            }.launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The check runs before inflating anything. When it fails, the screen pops itself and
        // returns no view.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentBphotoViewBinding.inflate(layoutInflater)

        adapter = PhotoAdapter(requireContext(), bPhotos)
        binding.viewpager.adapter = adapter
        // startPos indexes bPhotos, not bPhotoIds.
        binding.viewpager.currentItem = args.startPos
        binding.viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                onPhotoChanged(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // The listener is added after currentItem is set, so it never sees the initial page and
        // the counter must be set here.
        onPhotoChanged(binding.viewpager.currentItem)

        // Tied to viewLifecycleOwner, so the menu is shown only while the view is resumed and goes
        // away with it.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        return binding.root
    }

    /**
     * @return `true`, если entity актуально, т.е. существует в БД
     */
    private fun checkEntity(): Boolean {
        if (bPhotoChanged) {
            bPhotoChanged = false
            bPhotos.clear()
            for (id in args.bPhotoIds) {
                bPhotoRepo.getBPhoto(id)?.let {
                    it.thBPoseName = thBPoseRepo.getThBPose(it.thBPoseId)?.name
                    bPhotos.add(it)
                }
            }
        }
        return bPhotos.isNotEmpty()
    }

    private fun onPhotoChanged(pos: Int) {
        currPos = pos
        // For example, pos 0 of 3 photos shows "1/3".
        toolbarSubTitle = "${pos + 1}/${bPhotos.size}"
        uiHelper.toolbarSubTitle = toolbarSubTitle
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_body_photo, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_openInExtApp -> {
                val intent: Intent = IntentUtils.getViewImageIntent(
                    requireContext(), bPhotos[currPos].fullPathOnSD
                )
                if (checkIntent(intent)) {
                    startActivity(intent)
                }
                return true
            }

            R.id.menu_edit -> {
                findNavController().navigateSafe(
                    BPhotoViewFragmentDirections.actionBPhotoViewFragmentToBPhotoInfoAeFragment(
                        bPhotos[currPos].id, Long.MIN_VALUE, Long.MIN_VALUE
                    )
                )
                return true
            }

            R.id.menu_delete -> {
                val viewDates = listOf(bPhotos[currPos].fixDateTime.toHumanDate(requireContext()))
                // The callback reads currPos when the user confirms, which is the page selected at
                // that moment.
                uiHelper.showDeleteDialog(viewDates) {
                    bPhotoRepo.deleteBPhoto(bPhotos[currPos])
                    // The list is changed in place, so the adapter must be told before the pager
                    // is read again.
                    bPhotos.removeAt(currPos)
                    if (bPhotos.isEmpty()) {
                        // The last photo was deleted, so there is nothing left to display.
                        findNavController().popBackStack()
                    } else {
                        adapter.notifyDataSetChanged()
                        // Reads the pager's position after the refresh so currPos and the counter
                        // follow the page now shown. For example, deleting photo 2 of 3 should
                        // leave the counter at "2/2".
                        onPhotoChanged(binding.viewpager.currentItem)
                    }
                }
                return true
            }

            else -> return false
        }
    }
}
