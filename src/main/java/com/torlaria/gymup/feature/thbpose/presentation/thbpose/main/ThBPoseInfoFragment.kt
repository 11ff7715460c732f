/*
 * Shows the details of one pose, picked by the id in the navigation arguments. onCreate loads the
 * pose from the repository and listens for change events carrying its id, which only set a flag.
 * Each onCreateView then runs checkEntity, which reloads a changed pose or pops back when there is
 * none, before filling in the name, the asset image and the guide text. A menu item opens a photos
 * screen for the same id.
 */
package com.torlaria.gymup.feature.thbpose.presentation.thbpose.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.graphics.drawable.Drawable
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentThbposeInfoBinding
import com.torlaria.gymup.feature.thbpose.domain.ThBPose
import com.torlaria.gymup.feature.thbpose.domain.ThBPoseRepo
import com.torlaria.gymup.feature.thbpose.domain.getThBPoseInfo
import java.io.IOException
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import timber.log.Timber

class ThBPoseInfoFragment : MyFragment(), MenuProvider {
    private lateinit var binding: FragmentThbposeInfoBinding
    internal lateinit var thBPose: ThBPose
    private var thBPoseChanged: Boolean = false
    private val args: ThBPoseInfoFragmentArgs by navArgs()
    private val thBPoseRepo: ThBPoseRepo by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null result returns early, leaving thBPose uninitialized and the listener
        // unregistered, so checkEntity later returns false and the screen pops back.
        thBPose = thBPoseRepo.getThBPose(args.thBPoseId) ?: return

        // This runs in the fragment's lifecycleScope, so it keeps collecting while only the view
        // is destroyed, such as on the back stack, and the reload waits for the next onCreateView.
        thBPoseRepo.listenThBPoseChange()
            .filter { it == thBPose.id }
            .onEach { thBPoseChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        if (!checkEntity()) {
            // Returning null after popping means no layout is inflated for a missing or removed
            // pose.
            findNavController().popBackStack()
            return null
        }
        binding = FragmentThbposeInfoBinding.inflate(layoutInflater)
        binding.tvName.text = thBPose.name

        // User-added poses get a fixed message and no image instead of the bundled description.
        if (thBPose.isAddedByUser) {
            binding.tvGuide.setText(R.string.thBPose_noDescriptionForUserThBPose_msg)
            binding.ivImg1.visibility = View.GONE
        } else {
            val assets = requireContext().assets
            try {
                // The asset name comes from the pose id, so id 7 reads th_poses/7.jpg; if the file
                // does not exist, the IOException hides the image.
                val ims = assets.open("th_poses/${thBPose.id}.jpg")
                val drawable = Drawable.createFromStream(ims, null)
                binding.ivImg1.setImageDrawable(drawable)
            } catch (e: IOException) {
                Timber.e(e)
                binding.ivImg1.visibility = View.GONE
            }
            binding.tvGuide.text = thBPose.getThBPoseInfo(requireContext())
        }

        // Because the provider is bound to viewLifecycleOwner at RESUMED, the menu shows only
        // while the view is resumed and is removed along with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return binding.root
    }

    // Reloads the pose if it changed; false when it is missing or was removed
    private fun checkEntity(): Boolean {
        if (!::thBPose.isInitialized) return false
        if (thBPoseChanged) {
            thBPoseChanged = false
            thBPose = thBPoseRepo.getThBPose(thBPose.id) ?: return false
        }
        return true
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_thbpose, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // This is the only handled id; any other returns false.
            R.id.menu_stat -> {
                val action = ThBPoseInfoFragmentDirections.actionThBPoseInfoFragmentToBPhotosFragment(thBPose.id)
                findNavController().navigateSafe(action)
                return true
            }
            else -> return false
        }
    }
}
