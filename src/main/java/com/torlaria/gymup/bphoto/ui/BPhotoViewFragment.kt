/*
 * Shows a swipeable pager of body photos, chosen by id from the navigation arguments and opened at
 * a given page, with a menu to edit, delete or open the current photo in another app. The photo
 * list is loaded in onCreate and shared with the pager adapter. It is reloaded in onCreateView
 * only when a change event for one of these ids has arrived. currPos tracks the page that every
 * menu action works on.
 */
package com.torlaria.gymup.bphoto.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager.widget.ViewPager
import com.torlaria.gymup.R
import com.torlaria.gymup.bphoto.model.BPhoto
import com.torlaria.gymup.bphoto.model.BPhotoManager
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentBphotoViewBinding
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class BPhotoViewFragment : MyFragment() {

    private val args: BPhotoViewFragmentArgs by navArgs()

    private lateinit var binding: FragmentBphotoViewBinding
    private lateinit var adapter: PhotoAdapter

    /**
     * This is the same list instance handed to PhotoAdapter, so removals made here reach the pager
     * once notifyDataSetChanged is called.
     */
    private val bPhotos = ArrayList<BPhoto>()
    private var currPos: Int = 0
    /**
     * Set by the change listener and consumed by checkEntity the next time the view is built,
     * which clears it after reloading.
     */
    private var bPhotoChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        args.bPhotoIds.forEach {
            // An id whose BPhoto cannot be built is skipped, so bPhotos may be shorter than
            // bPhotoIds.
            runCatching { bPhotos.add(BPhoto(it)) }
        }
        // Events for ids outside this viewer are ignored. The flow runs in the fragment's
        // lifecycleScope, so it keeps flagging changes while the fragment's view is gone but the
        // fragment itself is not destroyed.
        BPhotoManager.listenBPhotoChange()
            .filter { args.bPhotoIds.contains(it) }
            .onEach { bPhotoChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With no loadable photos there is nothing to page through, so the screen closes and no
        // view is created.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentBphotoViewBinding.inflate(layoutInflater)
        adapter = PhotoAdapter(
            mainActivity = getAct(),
            bPhotos = bPhotos
        )
        binding.viewpager.adapter = adapter
        // This is set before the listener is attached, so onPageSelected does not report it, and
        // the subtitle comes from the direct onPhotoChanged call below.
        binding.viewpager.currentItem = args.startPos
        binding.viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                onPhotoChanged(position)
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
        onPhotoChanged(binding.viewpager.currentItem)
        setHasOptionsMenu(true)

        return binding.root
    }

    private fun checkEntity(): Boolean {
        if (bPhotoChanged) {   // произошло событие!
            bPhotoChanged = false
            bPhotos.clear()
            args.bPhotoIds.forEach {
                runCatching { bPhotos.add(BPhoto(it)) }
            }
        }
        return bPhotos.size != 0
    }

    private fun onPhotoChanged(position: Int) {
        currPos = position
        // Shows a one-based counter: position 0 out of 3 photos gives "1/3".
        setToolbarSubTitle("${position+1}/${bPhotos.size}")
        getAct().supportActionBar?.subtitle = getToolbarSubTitle()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_body_photo, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_edit -> {
                // Passes the id of the photo on screen, with -1L for userId and takenDate.
                val directions = BPhotoViewFragmentDirections.actionBPhotoViewFragmentToBPhotoInfoAeFragment(
                    bPhotoId = bPhotos[currPos]._id,
                    userId = -1L,
                    takenDate = -1L
                )
                findNavController().navigateSafe(directions)
                return true
            }
            R.id.menu_delete -> {
                getAct().showDeleteDialog {
                    BPhotoManager.deleteBphoto(bPhotos[currPos])
                    // The adapter shares this list, so it must be refreshed before the counter is
                    // recomputed. The pager's currentItem is read instead of currPos because the
                    // pager may have moved after the removal.
                    bPhotos.removeAt(currPos)

                    // Deleting the last remaining photo leaves nothing to show, so the screen
                    // closes.
                    if (bPhotos.size == 0) {
                        findNavController().popBackStack()
                    } else {
                        adapter.notifyDataSetChanged()
                        onPhotoChanged(binding.viewpager.currentItem)
                    }
                }
                return true
            }
            R.id.menu_openInExtApp -> {
                val viewImageIntent = IntentUtils.getViewImageIntent(app, bPhotos[currPos].fullPathOnSD)
                // The activity starts only when checkIntent accepts the intent; the menu item
                // counts as handled either way.
                if ( getAct().checkIntent(viewImageIntent) ) {
                    startActivity(viewImageIntent)
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
