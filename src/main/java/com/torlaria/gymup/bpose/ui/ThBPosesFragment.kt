/*
 * Shows the list of body poses below a header checkbox, which narrows the list to poses used at
 * least once. The checkbox state is saved in PrefManager. fillList rebuilds the list and the
 * adapter on create and on each toggle, sorting the poses by most recent use. A row tap depends on
 * selectionMode. In selection mode the pose id goes back to the caller as a fragment result and
 * the screen is popped. Otherwise the tap opens the read-only info screen or the add/edit screen,
 * and the menu's add item also opens the add/edit screen.
 */
package com.torlaria.gymup.bpose.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.bpose.model.ThBPose
import com.torlaria.gymup.bpose.model.ThBPoseManager
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.ui.base.fragment.MyListFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.HdrBodyParamsBinding
import java.util.Collections

class ThBPosesFragment : MyListFragment() {
  /**
   * selectionMode decides whether a row tap returns a result or opens a detail screen.
   */
  private val args by navArgs<ThBPosesFragmentArgs>()

  /**
   * Must stay in the adapter's order, because onListItemClick indexes into it by list position.
   */
  private var thBPoses: List<ThBPose> = emptyList() // список отображаемых поз
  private lateinit var bindingHeader: HdrBodyParamsBinding

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    bindingHeader = HdrBodyParamsBinding.inflate(layoutInflater)
    // The header is added as non-selectable, but it still takes list position 0, which shifts
    // every pose by one.
    listView.addHeaderView(bindingHeader.root, null, false)

    // читаем настройку показывать только позы, которые были использованы хотя бы 1 раз
    bindingHeader.cbUsedBefore.isChecked =
      PrefManager.get().getBoolean("isCheckedBPosesFilter", false)
    // fillList reads the checkbox itself rather than the preference, so rebuilding before the save
    // still uses the new state.
    bindingHeader.cbUsedBefore.setOnCheckedChangeListener { buttonView, isChecked ->
      fillList()
      // сохр-ем настройку фильтрации по позам, использованным хоть раз
      PrefManager.get().save("isCheckedBPosesFilter", isChecked)
    }

    fillList()

    act.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    setHasOptionsMenu(true)
  }

  //region > Handling events

  override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
    super.onListItemClick(l, v, position, id)

    // позиция 0 занята шапкой
    val thBPose = thBPoses[position-1]

    // The caller must listen on EXTRA_REQUEST_KEY_TH_BPOSE_ID to receive the id under
    // EXTRA_RESULT_TH_BPOSE_ID.
    if (args.selectionMode) {
      // explicit setFragmentResult and popBackStack
      setFragmentResult(EXTRA_REQUEST_KEY_TH_BPOSE_ID, bundleOf(
        EXTRA_RESULT_TH_BPOSE_ID to thBPose._id
      ))
      findNavController().popBackStack()
    } else {
      // go to ThBPoseInfoFragment/ThBPoseInfoAeFragment
      navigateToThBPoseScreen(thBPose)
    }
  }

  /**
   * A null pose means a new pose: it opens the add/edit screen with id -1. A user-added pose opens
   * the add/edit screen with its own id, and any other pose opens the info screen.
   */
  private fun navigateToThBPoseScreen(thBPose: ThBPose?) {
    var direction : NavDirections
    if (thBPose == null || thBPose.isAddedByUser) {
      direction = ThBPosesFragmentDirections.actionThBPosesFragmentToThBPoseInfoAeFragment(
        thBPoseId = thBPose?._id ?: -1)
    } else {
      direction = ThBPosesFragmentDirections.actionThBPosesFragmentToThBPoseInfoFragment(
        thBPoseId = thBPose._id)
    }
    findNavController().navigateSafe(direction)
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    inflater.inflate(R.menu.fragment_thbodyposes, menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.mThBPoses_add -> {
        navigateToThBPoseScreen(null)
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }

  //endregion

  //region > Helper methods

  private fun fillList() {
    // Reloads every pose from ThBPoseManager, so turning the filter off brings back the hidden
    // poses.
    thBPoses = ThBPoseManager.getThBPoses2()

    // A lastUsageTime of 0 or less counts as never used and is dropped.
    if (bindingHeader.cbUsedBefore.isChecked) { // если надо отфильтровать
      // удаляем неиспользуемые
      thBPoses = thBPoses.filter { it.lastUsageTime > 0 }
    }

    // Sorts in descending order, for example usage times 100, 0, 300 become 300, 100, 0. Unused
    // poses therefore go last.
    Collections.sort(thBPoses) { thBPose1, thBPose2 ->
      thBPose2.lastUsageTime.compareTo(thBPose1.lastUsageTime)
    }
    // The adapter is recreated on each call, and its action listener sends its taps to the same
    // routing as the add menu item.
    listAdapter = ThBPosesArrayAdapter(act, thBPoses, args.selectionMode).apply {
      setActionListener { thBPose ->
        navigateToThBPoseScreen(thBPose)
      }
    }
  }

  //endregion

  companion object {
    /**
     * Keys shared with the screen that asks for a pose selection.
     */
    const val EXTRA_REQUEST_KEY_TH_BPOSE_ID = "requestKeyThBPoseId"
    const val EXTRA_RESULT_TH_BPOSE_ID = "resultThBPoseId"
  }
}
