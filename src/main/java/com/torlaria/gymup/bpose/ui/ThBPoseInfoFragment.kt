/*
 * Shows one pose's name, guide text and bundled image, loading the pose by the id from the
 * navigation arguments. In onCreate a flow subscription sets a flag when a change event arrives
 * for this pose's id. onCreateView then calls checkEntity, which reloads the pose if the flag is
 * set, and pops the back stack if the pose could not be loaded. The options menu opens the photos
 * screen for the same id.
 */
package com.torlaria.gymup.bpose.ui

import android.graphics.drawable.Drawable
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
import com.torlaria.gymup.R
import com.torlaria.gymup.bpose.model.ThBPose
import com.torlaria.gymup.bpose.model.ThBPoseManager
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentThbposeInfoBinding
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import timber.log.Timber
import java.io.IOException

class ThBPoseInfoFragment : MyFragment() {
	/**
	 * This stays uninitialized if loading throws in onCreate, and checkEntity tests for exactly
	 * that case.
	 */
	internal lateinit var thBPose: ThBPose
	private val args: ThBPoseInfoFragmentArgs by navArgs()
	/**
	 * This flag is set by the change subscription and cleared by checkEntity once it has reloaded
	 * the pose.
	 */
	private var thBPoseChanged = false
	private lateinit var binding: FragmentThbposeInfoBinding

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		try {
			thBPose = ThBPose(args.thBPoseId)
		} catch (e: NoEntityException) {
            // Returning here leaves thBPose unset and skips the subscription, so onCreateView will
            // pop the back stack.
            return
		}

		// Only events whose value equals this pose's id raise the flag, and collection is tied to
		// the fragment's lifecycleScope.
		ThBPoseManager.listenThBPoseChange()
			.filter { it == thBPose._id }
			.onEach { thBPoseChanged = true }
			.launchIn(lifecycleScope)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
        // If the pose is missing or was deleted, the fragment leaves the back stack and returns no
        // view.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentThbposeInfoBinding.inflate(layoutInflater).apply {
			tvName.text = thBPose.name

			// Poses added by the user get a fixed message and no image, because only built-in
			// poses have an asset file.
			if (thBPose.isAddedByUser) {
				tvGuide.setText(R.string.thBPose_noDescriptionForUserThBPose_msg)
				ivImg1.visibility = View.GONE
			} else {
				try {
					// The asset name is built from the id; for example, id 12 opens
					// th_poses/12.jpg.
					val stream = getAct().assets.open("th_poses/${thBPose._id}.jpg")
					val d = Drawable.createFromStream(stream, null)
					ivImg1.setImageDrawable(d)
				} catch (e: IOException) {
					// A missing or unreadable asset is logged, and the image view is hidden
					// instead of showing an empty frame.
					Timber.e(e)
					ivImg1.visibility = View.GONE
				}
				tvGuide.text = thBPose.getBPoseInfo()
			}
		}
		setHasOptionsMenu(true)
		return binding.root
	}

    /**
     * Check thBPose entity.
     * @return true если сущность thBPose прочитана успешно; instead - false
     */
    private fun checkEntity(): Boolean {
        if (!this::thBPose.isInitialized) return false
        // The pose is reloaded only after a change event, and a NoEntityException during the
        // reload (the pose no longer exists) makes the check fail.
        if (thBPoseChanged) {
			thBPoseChanged = false
			try {
                thBPose = ThBPose(thBPose._id)
            } catch (e: NoEntityException) {
				return false
			}
        }
        return true
    }

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		super.onCreateOptionsMenu(menu, inflater)
		inflater.inflate(R.menu.fragment_thbpose, menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.menu_stat -> {
				// The id of the currently loaded pose is passed on, so the photos screen opens for
				// the same pose.
				val action = ThBPoseInfoFragmentDirections.actionThBPoseInfoFragmentToBPhotosFragment(
					thBPoseId = thBPose._id
				)
				findNavController().navigateSafe(action)
				return true
			}
		}
		return super.onOptionsItemSelected(item)
	}
}
