/*
 * Lets the user edit an exercise filter read from stored slot 1, with flag chips in one group and
 * a chip set per filter parameter, and saves it when the main action button is pressed. onCreate
 * loads the filter, and onCreateView builds every chip from it through updateAllByFilter. Each
 * chip listener changes the shared filter in place and calls refreshApplyButtonText, which asks
 * the repository for the match count and relabels the button. The menu can clear the filter or
 * swap in one of the non-empty stored slots 1 to 5. Applying saves the filter, sends an empty
 * result and pops the screen.
 */
package com.torlaria.gymup.th_exercise.presentation.thexercises_filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import com.torlaria.app_wear.utils.toast
import com.torlaria.app_wear.utils.updateOptionsMenu
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.ActionButtonState
import com.torlaria.gymup.common.presentation.base.fragment.MainActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.databinding.FragmentThexercisesFilterBinding
import com.torlaria.gymup.th_exercise.domain.FilterParameter
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.ThExercisesFilter
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONException
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Filter for [ThExercise].
 */
class ThExercisesFilterFragment : MyFragment(), MainActionButtonController,
	MenuProvider {

	companion object {
		const val EXTRA_REQUEST_CODE_FILTER = "EXTRA_REQUEST_CODE_FILTER"
	}

	/**
	 * Stays null until refreshApplyButtonText first sets a label.
	 */
	override val mainActionButtonState =
		MutableStateFlow<ActionButtonState?>(null)

	private val thExerciseRepo: ThExerciseRepo by inject()
	/**
	 * The history dialog can replace this object, after which updateAllByFilter rebuilds the views
	 * so chip listeners point at the new filter's parameters.
	 */
	private lateinit var filter: ThExercisesFilter
	private lateinit var binding: FragmentThexercisesFilterBinding

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		filter = ThExercisesFilter()
		try {
			// If parsing fails, only a toast is shown and the fragment keeps this object.
			filter.loadFromPreferences(1)
		} catch (e: JSONException) {
			context?.toast(R.string.filter_cantLoad_error)
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		binding = FragmentThexercisesFilterBinding.inflate(layoutInflater)
		// Relies on onCreate having set filter first.
		updateAllByFilter()

		// Tied to the view lifecycle and only active while RESUMED, so the menu goes away with the
		// view.
		requireActivity().addMenuProvider(
			this,
			viewLifecycleOwner,
			Lifecycle.State.RESUMED
		)

		return binding.root
	}

	override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
		menuInflater.inflate(R.menu.fragment_filter, menu)
	}

	override fun onPrepareMenu(menu: Menu) {
		val clearItem = menu.findItem(R.id.menu_clear)
		// refreshApplyButtonText calls updateOptionsMenu, so this visibility follows each edit.
		clearItem.isVisible = !filter.isEmpty
	}

	override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
		when (menuItem.itemId) {
			R.id.menu_clear -> {
				// The views must be rebuilt afterwards because reset changes the filter without
				// touching any chip.
				filter.reset()
				updateAllByFilter()
			}

			R.id.menu_history -> showChooseFilterDialog()
			else -> return false
		}
		return true
	}

	override fun onMainActionButtonClicked() {
		// save filter
		try {
			// A failed save only shows a toast; the result is still sent and the screen still
			// closes.
			filter.saveToPreferences()
		} catch (e: JSONException) {
			context?.toast(R.string.filter_cantSave_error)
		}
		// The bundle is empty, so the receiver has to read the filter back from preferences.
		setFragmentResult(
			requestKey = EXTRA_REQUEST_CODE_FILTER,
			result = bundleOf()
		)
		findNavController().popBackStack()
	}

	/**
	 * Delete old views and add chips from the FilterParameter object.
	 */
	private fun updateFilterViews(
		filterParameter: FilterParameter,
		chipGroup: ChipGroup
	) {
		chipGroup.removeAllViews()

		// titles and ids are parallel lists, so ids needs at least as many entries as titles.
		filterParameter.titles.forEachIndexed { index, caption ->
			val id = filterParameter.ids[index]

			val checkBox = layoutInflater.inflate(
				R.layout.item_filter_param,
				chipGroup,
				false
			) as Chip
			checkBox.text = caption
			checkBox.id = id
			chipGroup.addView(checkBox)
			if (filterParameter.selectedIds.contains(id)) {
				// The chip is checked before its listener is attached, so preselection does not
				// re-add the id or query the count.
				chipGroup.check(checkBox.id)
			}
			checkBox.setOnCheckedChangeListener { _, isChecked ->
				if (isChecked) {
					// selectedIds is edited in place, changing the filter that owns this
					// parameter.
					filterParameter.selectedIds.add(id)
				} else {
					filterParameter.selectedIds.remove(id)
				}
				refreshApplyButtonText()
			}
		}
	}

	/**
	 * Show a dialog for selecting previously used filters.
	 */
	private fun showChooseFilterDialog() {
		val filters = ArrayList<ThExercisesFilter>()
		// Slots 1 to 5 are read; empty slots are skipped and unreadable ones are only logged.
		for (i in 1..5) {
			val filter = ThExercisesFilter()
			try {
				filter.loadFromPreferences(i)
				if (!filter.isEmpty) {
					filters.add(filter)
				}
			} catch (e: JSONException) {
				Timber.e(e)
			}
		}
		if (filters.size == 0) {
			context?.toast(R.string.filter_noFilters_error)
			return
		}

		val descriptions = filters
			.map { it.getTextDescription() }
			.filterNotNull()
			.toTypedArray()

		// -1 preselects nothing; a choice makes that stored filter the current one and rebuilds
		// every view.
		MaterialAlertDialogBuilder(requireContext())
			.setTitle(R.string.filter_usedBefore_title)
			.setNegativeButton(R.string.action_cancel, null)
			.setSingleChoiceItems(
				FilterAdapter(requireContext(), descriptions),
				-1
			) { dialog, which ->
				filter = filters[which]
				updateAllByFilter()
				dialog.cancel()
			}.show()
	}

	/**
	 * Updates all UI controls to match filter.
	 */
	private fun updateAllByFilter() {
		updateMainViews()
		updateFilterViews(filter.mainMuscleWorked, binding.cgMainMuscleWorked)
		updateFilterViews(filter.mechanicsType, binding.cgMechanicsType)
		updateFilterViews(filter.type, binding.cgType)
		updateFilterViews(filter.equipment, binding.cgEquipment)
		updateFilterViews(filter.force, binding.cgForce)
		updateFilterViews(filter.level, binding.cgLevel)

		refreshApplyButtonText()
	}

	/**
	 * Updates special views (check boxes) to match filter.
	 */
	private fun updateMainViews() {
		// Listeners are cleared first so that clearCheck and the checks below do not write back
		// into the filter.
		binding.cgMain.setOnCheckedChangeListener(null)
		// detach chip listeners so that clearing the checks doesn't reset the filter
		binding.chPopular.setOnCheckedChangeListener(null)
		binding.chKnown.setOnCheckedChangeListener(null)
		binding.chFavorite.setOnCheckedChangeListener(null)
		binding.chAddedByUser.setOnCheckedChangeListener(null)
		binding.chWithArchived.setOnCheckedChangeListener(null)
		binding.cgMain.clearCheck()
		if (filter.popular) {
			binding.cgMain.check(R.id.ch_popular)
		}
		if (filter.known) {
			binding.cgMain.check(R.id.ch_known)
		}
		if (filter.favorite) {
			binding.cgMain.check(R.id.ch_favorite)
		}
		if (filter.addedByUser) {
			binding.cgMain.check(R.id.ch_addedByUser)
		}
		if (filter.withArchived) {
			binding.cgMain.check(R.id.ch_withArchived)
		}
		// These listeners read the fragment's filter property at click time, so they follow a
		// filter swapped in by the dialog.
		binding.chPopular.setOnCheckedChangeListener { _, isChecked ->
			filter.popular = isChecked
			refreshApplyButtonText()
		}
		binding.chKnown.setOnCheckedChangeListener { _, isChecked ->
			filter.known = isChecked
			refreshApplyButtonText()
		}
		binding.chFavorite.setOnCheckedChangeListener { _, isChecked ->
			filter.favorite = isChecked
			refreshApplyButtonText()
		}
		binding.chAddedByUser.setOnCheckedChangeListener { _, isChecked ->
			filter.addedByUser = isChecked
			refreshApplyButtonText()
		}
		binding.chWithArchived.setOnCheckedChangeListener { _, isChecked ->
			filter.withArchived = isChecked
			refreshApplyButtonText()
		}
	}

	private fun refreshApplyButtonText() {
		// The repository is queried again after every single chip change.
		val amount = thExerciseRepo.getThExercisesAmount(filter)

		updateOptionsMenu()

		// Picks a string by the count's last digits: 12 gives 12 % 100 = 12, so show1; 21 gives 21
		// % 10 = 1, so show2; 23 gives show3; 5 gives show1.
		val id = when (amount % 100) {
			11, 12, 13, 14 -> R.string.thExercise_show1_action
			else -> when (amount % 10) {
				1 -> R.string.thExercise_show2_action
				2, 3, 4 -> R.string.thExercise_show3_action
				else -> R.string.thExercise_show1_action
			}
		}

		// A count of zero or less uses the not-found label instead of a formatted one.
		val text = if (amount > 0) {
			String.format(
				getString(id),
				amount
			)
		} else {
			getString(R.string.thExercise_notFound_action)
		}
		mainActionButtonState.value = ActionButtonState(text = text)
	}
}
