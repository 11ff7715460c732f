/*
 * Shows one ThBPose chosen by a navigation argument. The screen shows its name, plus either an
 * asset image and guide text from resources for built-in entries or a fixed message for user-added
 * ones. onCreate loads the entity and starts collecting change ids for it. onCreateView then calls
 * checkEntity, which reloads the entity when a change was flagged or pops the back stack if it is
 * unavailable. A menu item opens the photos screen for this ThBPose's id.
 */
package com.torlaria.gymup.th_bpose.presentation.thbpose

import android.graphics.drawable.Drawable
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

import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentThbposeInfoBinding
import com.torlaria.gymup.th_bpose.domain.ThBPose
import com.torlaria.gymup.th_bpose.domain.ThBPoseRepo
import com.torlaria.gymup.th_bpose.domain.getThBPoseInfo

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.koin.android.ext.android.inject

import timber.log.Timber

import java.io.IOException

class ThBPoseInfoFragment : MyFragment(), MenuProvider {
    private val args: ThBPoseInfoFragmentArgs by navArgs()
    private val thBPoseRepo: ThBPoseRepo by inject()

    /**
     * Set by the change listener and cleared in checkEntity, so the next view creation reads fresh
     * data from the repo.
     */
    private var thBPoseChanged = false
    private lateinit var binding: FragmentThbposeInfoBinding
    lateinit var thBPose: ThBPose

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a null result thBPose stays uninitialized and no listener starts, so checkEntity
        // returns false.
        thBPose = thBPoseRepo.getThBPose(args.thBPoseId) ?: return

        // Collected in the fragment's lifecycleScope, so it keeps running across view recreations
        // until the fragment is destroyed.
        thBPoseRepo.listenThBPoseChange()
            .filter { it == thBPose.id }
            .onEach { thBPoseChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A missing or deleted entity closes this screen instead of inflating a view.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentThbposeInfoBinding.inflate(layoutInflater)

        binding.tvName.text = thBPose.name
        if (thBPose.isAddedByUser) {
            binding.tvGuide.setText(R.string.thBPose_noDescriptionForUserThBPose_msg)
            binding.ivImg1.visibility = View.GONE
        } else {
            try {
                // For id 7 this opens th_poses/7.jpg, and a missing file throws IOException, which
                // hides the image.
                val bitmap = Drawable.createFromStream(act.assets.open("th_poses/" + thBPose.id + ".jpg"), null)
                binding.ivImg1.setImageDrawable(bitmap)
            } catch (e: IOException) {
                Timber.e(e)
                binding.ivImg1.visibility = View.GONE
            }
            binding.tvGuide.text = thBPose.getThBPoseInfo(resources)
        }
        // The menu is tied to the view lifecycle and shown only while it is at least RESUMED.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return binding.root
    }

    /**
     * Check thBPose is loaded. Reread it if some change was registered.
     * @return Is thBPose available.
     */
    private fun checkEntity(): Boolean {
        // Guards against onCreate having returned early without assigning thBPose.
        if (!::thBPose.isInitialized) return false
        if (thBPoseChanged) {
            thBPoseChanged = false
            // A null reload means the entity no longer exists, so the caller pops back.
            thBPose = thBPoseRepo.getThBPose(thBPose.id) ?: return false
        }
        return true
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_thbpose, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_stat -> {
                findNavController().navigateSafe(
                    ThBPoseInfoFragmentDirections.actionThBPoseInfoFragmentToBPhotosFragment(thBPose.id)
                )
                return true
            }
        }
        return false
    }
}
