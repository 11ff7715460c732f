/*
 * Shows one exercise of a workout as a table where each row pairs a performed set with a landmark
 * set taken from a previous exercise, a planned exercise, or nothing, and lets the user add, edit,
 * delete, plan and finish sets. onCreate loads the exercise from the navigation argument, sets up
 * units and saved filter flags, and subscribes to workout changes. onCreateView then resolves the
 * previous and planned exercises, picks the default landmark source, builds the adapter and draws
 * every section. All sections read the landmark through getLandmarkWExercise, so a filter change
 * has to refresh the table, statistics, comment and filter views together. Child screens report
 * back through fragment results, which trigger auto actions or refresh the landmark.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlaria.app_wear.common.UnitHelper
import com.torlaria.app_wear.common.pushWaveEffectOutside
import com.torlaria.app_wear.common.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.common.model.LocaleManager
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.model.TooltipManager
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentWexerciseBinding
import com.torlaria.gymup.timer.ui.timing.TimerActivity
import com.torlaria.gymup.training.model.DiffSet
import com.torlaria.gymup.training.model.RecordNew
import com.torlaria.gymup.training.model.Set
import com.torlaria.gymup.training.model.WExercise
import com.torlaria.gymup.training.model.WorkoutManager
import com.torlaria.gymup.wear.model.WearManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Also acts as the contextual action bar callback for multi-selection in the sets list; the action
 * mode itself is stored on the activity, not here.
 */
class WExerciseFragment : MyFragment(), ActionMode.Callback {
	/**
	 * Assigned only in onCreateView after checkEntity passes, so no listener or section update may
	 * run before that point.
	 */
	private lateinit var binding: FragmentWexerciseBinding

	/**
	 * Its items list is the source read by planAllSets, onFabClicked, the unit toggles and the
	 * action mode handlers, so it must be rebuilt through updateListSmart whenever sets or the
	 * landmark change.
	 */
	private lateinit var adapter: DiffSetsAdapter
	/**
	 * Stays uninitialized when the load in onCreate throws; checkEntity detects this with
	 * isInitialized. It is replaced with a fresh instance after each change to the owning workout.
	 */
	lateinit var wExercise: WExercise
	/**
	 * Collection of workout-change events, launched in lifecycleScope; kept so deletion can stop
	 * it before the exercise disappears.
	 */
	private var workoutChangeJob: Job? = null
	/**
	 * Set by the change listener even while the screen is hidden; checkEntity consumes it and
	 * reloads the exercise on the next check.
	 */
	private var workoutChanged = false

	private val args: WExerciseFragmentArgs by navArgs() // получаем аргументы с помощью safe args

	// параметры выбора метода сравнения подходов. Часть из них сохраняется в настройках.
	private var filterHidden = false
	/**
	 * Holds -1 until calcDefaultLandmarkSetsState picks one of the FILTER_LANDMARK_SOURCE
	 * constants; -1 matches no branch, so getLandmarkWExercise returns null and
	 * updateFilterSection checks no radio button.
	 */
	private var filterLandmarkSource: Int = -1 // тип упражнения, с которым происходит сравнение
	/**
	 * Not persisted, unlike the four check flags below; it resets to false on each new screen and
	 * when switching to the "current" source.
	 */
	private var filterHideWarmUpSets = false // скрывать подготовительные подходы
	private var filterCheckDay = false // поле "искать совпадение по дню программы"
	private var filterCheckMeasures = false // поле "искать совпадение по схеме измерений"
	private var filterCheckStrategy = false // поле "искать совпадение по стратегии"
	private var filterCheckVisualLabel = false // поле "искать совпадение по цветовой метке"

	// единицы измерения для текущего экрана
	private var weightUnit = 0
	private var distanceUnit = 0

	/**
	 * Not private; set from the history screen's selection result and saved in instance state by
	 * id. When non-null it takes priority over the automatically found previous exercise.
	 */
	var previousExerciseCustom: WExercise? = null // задается в ручную (путем выбора)
	/**
	 * Found with all four match flags off, so it is the plain most recent one; it decides whether
	 * the "previous" radio button is enabled.
	 */
	private var previousExerciseAny: WExercise? = null // самый последний

	/**
	 * Equals previousExerciseAny when no match flag is on, which avoids a second query.
	 */
	private var previousExerciseFiltered: WExercise? = null // с учетом всех фильтров. Обновляется при смене фильтра
	/**
	 * Chosen as the default landmark when it has at least one set; when null the "planned" radio
	 * button is hidden.
	 */
	private var plannedExercise: WExercise? = null

	/**
	 * Base size for the table headers in sp, scaled down in updateTableTitlesSection by the number
	 * of measures shown.
	 */
	private var defaultTitleTextSize: Float = 0f

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// On NoEntityException nothing else is set up: no units, no filters, no change listener.
		// onCreateView then finds wExercise uninitialized and pops the screen.
		try {
			wExercise = WExercise(args.wExerciseId)

		} catch (e: NoEntityException) {
			return
		}

		// Restored state keeps the units the user toggled; the fallback 1 and 13 match the metric
		// pair chosen below.
		if (savedInstanceState != null) {
			// восстанавливаем сохраненное состояние
			weightUnit = savedInstanceState.getInt(SAVED_WEIGHT_UNIT, 1)
			distanceUnit = savedInstanceState.getInt(SAVED_DISTANCE_UNIT, 13)
			// -1 means no manual choice was saved. runCatching drops the choice if that exercise
			// can no longer be loaded.
			val previousCustomExerciseId = savedInstanceState.getLong(SAVED_CUSTOM_PREVIOUS_EXERCISE_ID, -1)
			if (previousCustomExerciseId > 0) {
				previousExerciseCustom = kotlin.runCatching { WExercise(previousCustomExerciseId) }.getOrNull()
			}
		} else {
			// On a first start the units come from the locale.
			val locale = LocaleManager.getInstance()
			if (locale.isMetricSystem) {
				// метрические единицы
				weightUnit = 1
				distanceUnit = 13
			} else {
				// имперские единицы
				weightUnit = 3
				distanceUnit = 15
			}
		}
		// закладываем значения из персистентного хранилища
		filterHidden = PrefManager.get().getBoolean("isFilterHidden", false)
		filterCheckDay = PrefManager.get().getBoolean("isCheckProgramDay", false)
		filterCheckMeasures = PrefManager.get().getBoolean("isCheckMeasures", false)
		filterCheckVisualLabel = PrefManager.get().getBoolean("isCheckVisualLabel", false)
		filterCheckStrategy = PrefManager.get().getBoolean("isCheckStrategy", false)

		// Needs wExercise, which is why it runs only after the successful load above.
		findGlobalRecordsIfNecessary()

		// вешаем слушатель изменения тренировки, но только на время жизни этого фрагмента
		workoutChangeJob = WorkoutManager.listenWorkoutChange()
			.filter { it == wExercise.ownerId }
			.onEach {
				workoutChanged = true
				if (isVisible) {
					// A failed reload means the exercise was removed from the workout, so the
					// screen closes itself.
					if (!checkEntity()) {
						findNavController().popBackStack()
					} else {
						updateAllOnSetActionWithDelay()
						act.invalidateOptionsMenu() // обновляем видимость опций меню
						updateActionsSection() // обновляем видимость кнопки "Завершить"
					}

				}
			}
			.launchIn(lifecycleScope)
	}

	/**
	 * The order matters: checkEntity before anything reads wExercise, secondary entities before
	 * the default landmark source (it reads plannedExercise and previousExerciseAny), and the
	 * adapter before updateAllSections, whose helpers read adapter.items.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// если упражнение не загружено, закрываем экран
		if (!checkEntity()) {
			findNavController().popBackStack()
			return null
		}

		binding = FragmentWexerciseBinding.inflate(layoutInflater)
		with(app.resources) {
			// Converts the px dimension to sp by dividing by density and truncating. For example,
			// 37 px at density 3.0 gives 12.33, stored as 12.0.
			defaultTitleTextSize = (getDimension(R.dimen.font_smaller) / displayMetrics.density).toInt().toFloat() // переводим px в sp
		}

		initSecondaryEntities()
		calcDefaultLandmarkSetsState()

		initTableBodySection()
		updateAllSections()
		setListeners()
		setHasOptionsMenu(true)

		checkAllTooltips()

		if (wExercise.isInsideSuperset()) {
			setToolbarSubTitle(getString(R.string.exercise_inSuperset_title))
		}

		return binding.root
	}

	/**
	 * Проверяет, загружено ли упражнение. После изменения тренировки перезагружает его.
	 */
	private fun checkEntity(): Boolean {
		// False when the initial load in onCreate failed.
		if (!this::wExercise.isInitialized) {
			return false
		}
		// The flag is cleared before reloading, so a failed reload is not retried on the next
		// call.
		if (workoutChanged) {
			workoutChanged = false
			wExercise = try {
				WExercise(wExercise.id) // перезагружаем текущее упражнение после изменения тренировки
			} catch (e: NoEntityException) {
				return false
			}
		}
		return true
	}

	private fun setListeners() {
		binding.llInfoArea.setOnClickListener {
			val action = WExerciseFragmentDirections.actionWExerciseFragmentToExerciseInfoAeFragment(tabPosition = 5, wExerciseId = wExercise.id)
			findNavController().navigateSafe(action)
		}
		binding.ivImage.setOnClickListener {
			TooltipManager.fixThExInfoClicked()
			val action = WExerciseFragmentDirections.actionWExerciseFragmentToThExerciseFragment(
				threId = wExercise.thExerciseId, mayBeChanged = false, isReadOnly = true
			)
			findNavController().navigateSafe(action)
		}
		binding.tvWeight.setOnClickListener {
			TooltipManager.fixConverterClicked()
			// Toggles between 1 and 3; any other value, including the imperial default 3, switches
			// to 1 and 1 switches to 3. The sets are updated in place instead of rebuilding the
			// list, so the adapter is fully rebound afterwards.
			weightUnit = if (weightUnit == 1) {
				3
			} else {
				1
			}
			// меняем единицы измерения для адаптера
			updateTableTitlesSection()
			for (diffSet in adapter.items) {
				if (diffSet.currentSet != null) {
					diffSet.currentSet.desiredWeightUnit = weightUnit
				}
				if (diffSet.landmarkSet != null) {
					diffSet.landmarkSet.desiredWeightUnit = weightUnit
				}
			}
			adapter.notifyDataSetChanged()
		}
		binding.tvDistance.setOnClickListener {
			// Same toggle for distance, between 13 and 15.
			distanceUnit = if (distanceUnit == 13) {
				15
			} else {
				13
			}

			// меняем единицы измерения для адаптера
			updateTableTitlesSection()
			for (diffSet in adapter.items) {
				if (diffSet.currentSet != null) {
					diffSet.currentSet.desiredDistanceUnit = distanceUnit
				}
				if (diffSet.landmarkSet != null) {
					diffSet.landmarkSet.desiredDistanceUnit = distanceUnit
				}
			}
			adapter.notifyDataSetChanged()
		}

		binding.incHint.llHintRoot.setOnClickListener {
			act.showHintDialog(getString(R.string.set_screenDescription_hint))
		}

		// The collapsed state is persisted and animated; only the params block is affected, the
		// radio buttons stay visible.
		binding.incFilter.tvFilterTitle.setOnClickListener {
			filterHidden = !filterHidden
			PrefManager.get().save("isFilterHidden", filterHidden)
			updateFilterParamsSection(true)
		}
		// Each radio handler returns early when its source is already selected, so repeated taps
		// do not rebuild the list. This branch does not recompute the filtered previous exercise
		// because none is used.
		binding.incFilter.rbCurrent.setOnClickListener {
			if (filterLandmarkSource == FILTER_LANDMARK_SOURCE_NONE) {
				return@setOnClickListener
			} else {
				filterLandmarkSource = FILTER_LANDMARK_SOURCE_NONE
			}
			if (filterHideWarmUpSets) { // если включено скрытие подготовительных подходов
				// а теперь подготовительные подходы могут не отоброжаться как другие,
				// поэтому ради них сбрасываем скрытие
				binding.incFilter.cbIsHideWarmingUp.isChecked = false
				filterHideWarmUpSets = false
			}
			updateTableBodySection()
			updateStatisticSection()
			updateCommentSection()
			updateFilterSection()
		}
		// Uses the previous exercise already resolved, either the manual choice or the filtered
		// one; the filtered one is refreshed only by onFilterParamChanged.
		binding.incFilter.rbPrevious.setOnClickListener {
			if (filterLandmarkSource == FILTER_LANDMARK_SOURCE_PREVIOUS) {
				return@setOnClickListener
			} else {
				filterLandmarkSource = FILTER_LANDMARK_SOURCE_PREVIOUS
			}
			updateTableBodySection()
			updateStatisticSection()
			updateCommentSection()
			updateFilterSection()
		}
		binding.incFilter.rbPlanned.setOnClickListener {
			if (filterLandmarkSource == FILTER_LANDMARK_SOURCE_PLANNED) {
				return@setOnClickListener
			} else {
				filterLandmarkSource = FILTER_LANDMARK_SOURCE_PLANNED
			}
			updateTableBodySection()
			updateStatisticSection()
			updateCommentSection()
			updateFilterSection()
		}
		// Each match checkbox persists its flag and then re-queries the previous exercise through
		// onFilterParamChanged. The flags only change the result while no manual choice exists.
		binding.incFilter.cbIsCheckProgramDay.setOnClickListener {
			filterCheckDay = binding.incFilter.cbIsCheckProgramDay.isChecked
			PrefManager.get().save("isCheckProgramDay", filterCheckDay)
			onFilterParamChanged()
		}
		binding.incFilter.cbIsCheckMeasures.setOnClickListener {
			filterCheckMeasures = binding.incFilter.cbIsCheckMeasures.isChecked
			PrefManager.get().save("isCheckMeasures", filterCheckMeasures)
			onFilterParamChanged()
		}

		binding.incFilter.cbCheckStrategy.setOnClickListener {
			filterCheckStrategy = binding.incFilter.cbCheckStrategy.isChecked
			PrefManager.get().save("isCheckStrategy", filterCheckStrategy)
			onFilterParamChanged()
		}

		binding.incFilter.cbCheckVisualLabel.setOnClickListener {
			filterCheckVisualLabel = binding.incFilter.cbCheckVisualLabel.isChecked
			PrefManager.get().save("isCheckVisualLabel", filterCheckVisualLabel)
			onFilterParamChanged()
		}

		// Clearing the manual choice makes getLandmarkWExercise fall back to
		// previousExerciseFiltered.
		binding.incFilter.btnAutoSearch.setOnClickListener {
			previousExerciseCustom = null // сбрасываем ручной выбор
			onFilterParamChanged()
		}
		// Only the table and the filter section depend on warm-up hiding; statistics and comment
		// are left as they are.
		binding.incFilter.cbIsHideWarmingUp.setOnClickListener {
			filterHideWarmUpSets = binding.incFilter.cbIsHideWarmingUp.isChecked
			updateTableBodySection()
			updateFilterSection()
		}
		// Opens the history in select mode; the chosen exercise id comes back under
		// "requestKeyWExerciseId" and becomes the manual landmark. Registering again with the same
		// key replaces the earlier listener.
		binding.incFilter.tvUnderSetsRemark.setOnClickListener {
			val action = WExerciseFragmentDirections.actionWExerciseFragmentToWExerciseHistoryFragment(
				thExerciseId = wExercise.thExerciseId,
				excludedId = null,
				isSelectMode = true
			)
			findNavController().navigateSafe(action)
			setFragmentResultListener("requestKeyWExerciseId") { _, bundle -> // ждем обратного результата
				val resultId = bundle.getLong("id")
				previousExerciseCustom = WExercise(resultId)
				onFilterParamChanged()
			}
		}

		binding.incComment.tvComment.setOnClickListener {
			// The dialog starts with the current text and passes its result to applyNewComment,
			// which saves and redraws.
			act.showCommentDialog(binding.incComment.tvComment.text.toString()) { newComment: String? ->
				applyNewComment(newComment)
			}
		}
		binding.incComment.tvChooseComment.setOnClickListener {
			// A missing "comment" key in the result yields null, which applyNewComment treats like
			// the clear action.
			val action = WExerciseFragmentDirections.actionWExerciseFragmentToCommentFragment(
				comment = binding.incComment.tvComment.text.toString(),
				tabPosition = 5
			)
			findNavController().navigateSafe(action)
			setFragmentResultListener("requestKeyComment") { _, bundle -> // ждем обратного результата
				val comment = bundle.getString("comment")
				applyNewComment(comment)
			}
		}
		binding.incComment.ibCommentMenu.setOnClickListener {
			showPopupMenu(it)
		}
		binding.btnResults.setOnClickListener { openHistory() }

		binding.btnFinish.setOnClickListener {
			AnalyticManager.logEvent("exercise_finished", "button")
			askFinishIfNecessaryAndFinish()
		}
		binding.btnIntervalTimer.setOnClickListener {
			val action = WExerciseFragmentDirections.actionWExerciseFragmentToIntervalTimerSettingsFragment(wExerciseId = wExercise.id)
			findNavController().navigateSafe(action)
		}
		binding.btnPlanAllSets.setOnClickListener {
			AnalyticManager.logEvent("exercise_plannedAllSetts", "button")
			planAllSets()
		}
	}

	/**
	 * Stores the custom exercise only when one is chosen; onCreate reads an absent key as -1 and
	 * skips it.
	 */
	override fun onSaveInstanceState(savedInstanceState: Bundle) {
		savedInstanceState.putInt(SAVED_WEIGHT_UNIT, weightUnit) // сохраняем единицы измерения и ручной выбор предыдущего упражнения
		savedInstanceState.putInt(SAVED_DISTANCE_UNIT, distanceUnit)
		previousExerciseCustom?.let {
			savedInstanceState.putLong(SAVED_CUSTOM_PREVIOUS_EXERCISE_ID, it.id)
		}
		super.onSaveInstanceState(savedInstanceState)
	}

	/**
	 * Only exercises in the OTHER or IN_PROCESS state get a background record search. For a
	 * superset parent the search runs for each child, since the parent itself is not searched.
	 */
	private fun findGlobalRecordsIfNecessary() {
		if (!(wExercise.state === WExercise.WExerciseState.WEXERCISE_OTHER || wExercise.state === WExercise.WExerciseState.WEXERCISE_IN_PROCESS)) return
		// ищем рекорды вне основного потока
		lifecycleScope.launch(Dispatchers.IO) {
			if (wExercise.hasChild) {
				for (wex in wExercise.childWExercises) {
					wex.findGlobalRecords()
				}
			} else {
				wExercise.findGlobalRecords()
			}
		}
	}

	private fun askFinishIfNecessaryAndFinish() {
		// The confirmation is shown unless the preference was explicitly set to false.
		if (PrefManager.get().getBoolean("askAboutFinishWorkout", true)) {
			showFinishWExerciseDialog()
		} else {
			finishExercise()
		}
	}

	private fun showFinishWExerciseDialog() {
		MaterialAlertDialogBuilder(act)
			.setMessage(R.string.wExercise_finish_msg)
			.setPositiveButton(R.string.action_finish) { _, _ -> finishExercise() }
			.setNegativeButton(R.string.action_cancel, null)
			.show()
	}

	/**
	 * New records are computed from the sets before the exercise is marked finished. After the
	 * owner's statistics are saved, the finish result is posted to the caller before any
	 * navigation.
	 */
	private fun finishExercise() {
		// ищем рекорды
		val newRecords = findNewRecords()

		// завершаем упражнение, пересчитываем и сохраняем статистику владельца
		wExercise.setFinished(System.currentTimeMillis())
		wExercise.owner.calcAndSaveStatistic()
		ActiveWorkoutManager.updateAllAsync()

		setFragmentResult(EXTRA_REQUEST_KEY_FINISH_WEXERCISE, bundleOf())

		if (newRecords.isEmpty()) {
			// With no new records, the user either goes back to the workout or is sent to it.
			val previousDestinationId = findNavController().previousBackStackEntry?.destination?.id
			// если предыдущим экраном является тренировка, то просто возвращаемся
			if (previousDestinationId != R.id.workoutFragment) {
				// Pops this screen inclusively, so Back from the opened workout does not return to
				// the finished exercise.
				val authences = NavOptions.Builder()
					.setPopUpTo(R.id.wExerciseFragment, true)
					.build()
				val action = WExerciseFragmentDirections.actionWExerciseFragmentToWorkoutFragment(wExercise.ownerId)
				findNavController().navigateSafe(action, authences)
			} else {
				findNavController().popBackStack()
			}
		} else {
			// The records are handed over through WorkoutManager because the new-records screen is
			// opened without arguments.
			WorkoutManager.setNewRecords(newRecords)
			val action = WExerciseFragmentDirections.actionWExerciseFragmentToWExerciseNewRecordsFragment()
			findNavController().navigateSafe(action)
		}
	}

	/**
	 * Reports records only when the global history is large enough. For example, with the default
	 * threshold of 5, an exercise whose global search checked 4 workouts contributes nothing.
	 * Superset children are checked one by one, so some may contribute and others not.
	 */
	private fun findNewRecords(): List<RecordNew> {
		val newRecords = ArrayList<RecordNew>()
		val minWorkoutsAmount = PrefManager.get().getInt("defaultWorkoutAmountForShowingRecordMsg", 5)
		if (wExercise.hasChild) {
			for (wex in wExercise.childWExercises) {
				if (wex.findGlobalRecords().checkedWorkoutsAmount >= minWorkoutsAmount) {
					val records = wex.findNewRecords()
					newRecords.addAll(records)
				}
			}
		} else {
			if (wExercise.findGlobalRecords().checkedWorkoutsAmount >= minWorkoutsAmount) {
				val records = wExercise.findNewRecords()
				newRecords.addAll(records)
			}
		}
		return newRecords
	}

	private fun checkAllTooltips() {
		// Waits 300 ms so the list has laid out its first row. At most one tooltip is shown, in
		// priority order: edit button, exercise info, unit converter.
		val handler = Handler(Looper.getMainLooper())
		handler.postDelayed({
			if (!isAdded) { // за время задержки могли выйти из этого экрана
				return@postDelayed
			}

			if (checkEditTooltip()) {
				return@postDelayed
			}
			if (checkThExInfoTooltip()) {
				return@postDelayed
			}
			checkConverterTooltip()
		}, 300)
	}

	/**
	 * Returns true only when it actually showed the tooltip, which stops checkAllTooltips from
	 * trying the next one.
	 */
	private fun checkEditTooltip(): Boolean {
		if (!TooltipManager.isNeedEditTooltip()) {
			return false
		}

		if (binding.rvItems.adapter == null) {
			return false
		}

		if (binding.rvItems.adapter?.itemCount == 0) {
			return false
		}

		// The holder is null when row 0 is not laid out yet, and then no tooltip is shown.
		val vh = binding.rvItems.findViewHolderForAdapterPosition(0) as DiffSetHolder?
		val v = vh?.editButton ?: return false

		TooltipManager.showEditTooltip(act, v)
		return true
	}

	private fun checkThExInfoTooltip(): Boolean {
		if (!TooltipManager.isNeedThExInfoTooltip()) {
			return false
		}

		if (binding.ivImage.visibility != View.VISIBLE) {
			return false
		}

		TooltipManager.showThExInfoTooltip(act, binding.ivImage)
		return true
	}

	private fun checkConverterTooltip(): Boolean {
		if (!TooltipManager.isNeedConverterTooltip()) {
			return false
		}

		// The converter tooltip anchors to the weight header, so it is skipped when weight is not
		// measured.
		if (binding.flWeightTitleSection.visibility != View.VISIBLE) {
			return false
		}

		TooltipManager.showConverterTooltip(act, binding.tvWeight)
		return true
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		super.onCreateOptionsMenu(menu, inflater)
		inflater.inflate(R.menu.fragment_wexercise, menu)
	}

	/**
	 * Runs again each time invalidateOptionsMenu is called, which happens after workout changes
	 * and unfinishing, so visibility follows the current state.
	 */
	override fun onPrepareOptionsMenu(menu: Menu) {
		super.onPrepareOptionsMenu(menu)

		val state = wExercise.state

		menu.findItem(R.id.menu_planAll).apply {
			isVisible = (state == WExercise.WExerciseState.WEXERCISE_PLANNED ||
				state == WExercise.WExerciseState.WEXERCISE_PLANNED_WITH_SETS)
		}

		menu.findItem(R.id.menu_intervalTimer).apply {
			isVisible = wExercise.isMeasureTime
		}

		menu.findItem(R.id.menu_openWorkout).apply {
			// "Open workout" is hidden when the previous screen is already the workout or the
			// superset info, since Back reaches it.
			val workoutScreenIds = listOf(R.id.workoutFragment, R.id.supersetInfoAeFragment)
			val prevDestinationId = findNavController().previousBackStackEntry?.destination?.id
			isVisible = !workoutScreenIds.contains(prevDestinationId)
		}

		menu.findItem(R.id.menu_finish).apply {
			val states = listOf(
				WExercise.WExerciseState.WEXERCISE_IN_PROCESS,
				WExercise.WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE,
				WExercise.WExerciseState.WEXERCISE_OTHER
			)
			// Finish and unfinish apply only to root exercises; superset children follow their
			// parent.
			isVisible = wExercise.isRoot() && states.contains(state)
		}

		menu.findItem(R.id.menu_unfinish).apply {
			isVisible = wExercise.isRoot() && state == WExercise.WExerciseState.WEXERCISE_FINISHED
		}
	}

	/**
	 * Some branches return true directly; the others fall through to the superclass result.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.menu_prevResults -> {
				openHistory()
				return true
			}
			R.id.menu_equipcfg -> {
				val action = WExerciseFragmentDirections.actionWExerciseFragmentToEquipCfgsFragment(wExerciseId = wExercise.id)
				findNavController().navigateSafe(action)
				return true
			}
			R.id.menu_planAll -> {
				AnalyticManager.logEvent("exercise_plannedAllSetts", "menu")
				planAllSets()
				return true
			}
			R.id.menu_openWorkout -> {
				val action = WExerciseFragmentDirections.actionWExerciseFragmentToWorkoutFragment(wExercise.ownerId)
				findNavController().navigateSafe(action)
			}
			// The deletion runs only after the dialog is confirmed.
			R.id.menu_delete -> act.showDeleteDialog {
				workoutChangeJob?.cancel() // отключаем слушатель, чтобы не попытаться перезагрузить удаленный комплекс
				wExercise.owner.deleteExercise(wExercise)
				ActiveWorkoutManager.updateAllAsync()
				findNavController().popBackStack()
			}
			R.id.menu_intervalTimer -> binding.btnIntervalTimer.performClick()
			R.id.menu_finish -> {
				AnalyticManager.logEvent("exercise_finished", "menu")
				askFinishIfNecessaryAndFinish()
			}
			R.id.menu_unfinish -> {
				// After the stored state is changed, the local finish time is set to -1, and the
				// action button and menu are refreshed to match.
				wExercise.setUnfinished()
				ActiveWorkoutManager.updateAllAsync()
				wExercise.finishDateTime = -1
				updateActionsSection()
				act.invalidateOptionsMenu()
			}
			R.id.menu_inputFromWatch -> {
				AnalyticManager.logEvent("wear_inputFromWatch_clicked")
				// Sends the exercise with the screen's current units. The error callback shows its
				// toast through runOnUiThread.
				WearManager.pushWorkoutToWear(wExercise, weightUnit, distanceUnit,
					object : WearManager.SendMsgListener {
						override fun onSuccess() {
							AnalyticManager.logEvent("wear_inputFromWatch_sent")
						}

						override fun onError(msg: String) {
							act.runOnUiThread { toast(getString(R.string.error_withInfo, msg)) }
						}
					}
				)
			}
		}
		return super.onOptionsItemSelected(item)
	}

	/**
	 * Добавляет сразу несколько запланированных подходов в качестве выполненных.
	 */
	private fun planAllSets() {
		var setsPlanned: Set? = null
		for (diffSet in adapter.items) {
			if (diffSet.currentSet == null && diffSet.landmarkSet != null) {
				setsPlanned = diffSet.landmarkSet
				wExercise.addSet(setsPlanned)
			}
		}
		if (setsPlanned == null) {
			toast(R.string.wExercise_noSetFound_error)
			return
		}
		ActiveWorkoutManager.updateAllAsync()
		updateAllOnSetAction()
	}

	override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
		mode.menuInflater.inflate(R.menu.fragment_cab_sets, menu)
		return true
	}

	/**
	 * Returning false tells the framework the menu was not changed here; item visibility is set in
	 * updateActionMode instead.
	 */
	override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
		return false
	}

	override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.menu_addAll -> {
				// A row with a performed set passes that set, and a landmark-only row passes its
				// landmark set.
				for (selectedItemPosition in adapter.selectedItems) {
					val diffSet = adapter.getItem(selectedItemPosition)
					wExercise.addSet(diffSet.currentSet ?: diffSet.landmarkSet)
				}
				ActiveWorkoutManager.updateAllAsync()
				updateAllOnSetAction()
				return true
			}
			R.id.menu_edit -> {
				val selectedItems = adapter.selectedItems
				// updateActionMode shows Edit only for a single performed set, so currentSet is
				// expected to be non-null here.
				if (selectedItems.size != 1) return false
				navigateToSetScreen(
					setId = adapter.getItem(selectedItems[0]).currentSet._id,
					wExerciseId = -1L,
					patternSetId = -1L,
					weightUnit = this.weightUnit,
					distanceUnit = this.distanceUnit
				)
				act.finishActionMode()
				return true
			}
			R.id.menu_delete -> {
				act.showDeleteDialog {
					// Deletes after confirmation, walking the selection from last to first. The
					// adapter list is rebuilt only after all deletions, so the stored positions
					// still point to the rows that were selected.
					val selectedItems = adapter.selectedItems
					for (i in selectedItems.indices.reversed()) {
						val currentSet = adapter.getItem(selectedItems[i]).currentSet
						wExercise.deleteSet(currentSet)
					}
					ActiveWorkoutManager.updateAllAsync()
					updateAllOnSetAction()
				}
				return true
			}
		}
		return false
	}

	/**
	 * Функция для открытия экрана для редактирования или создания подхода. Кроме того заведена слушалка на возврат результата.
	 */
	private fun navigateToSetScreen(setId: Long, wExerciseId: Long, patternSetId: Long, weightUnit: Int, distanceUnit: Int) {
		val action = WExerciseFragmentDirections.actionWExerciseFragmentToSetFragment(
			setId = setId,
			patternSetId = patternSetId,
			wExerciseId = wExerciseId,
			weightUnit = weightUnit,
			distanceUnit = distanceUnit
		)
		findNavController().navigateSafe(action)
		setFragmentResultListener("requestKeyAddedSet") { _, _ ->
			checkAllAutoActions()
		}
	}

	/**
	 * Проверяет, нужно ли выполнить auto-действие (таймер или переход на след. упр. в суперсете).
	 */
	private fun checkAllAutoActions() {
		if (wExercise.isRoot()) {
			autoOpenTimerIfNecessary()
		} else {
			autoOpenNextSupersetExerciseIfNecessary()
		}
	}

	/**
	 * Enabled by default. A null next exercise means the circuit round is over: the parent is told
	 * through EXTRA_REQUEST_KEY_FINISH_CIRCUIT and this screen closes. Otherwise this screen is
	 * replaced by itself for the next exercise, so the back stack does not grow.
	 */
	private fun autoOpenNextSupersetExerciseIfNecessary() {
		val isAutoForwardSuperset = PrefManager.get().getBoolean("isAutoForwardSuperset", true)
		if (!isAutoForwardSuperset) return

		val nextWExercise = wExercise.nextExerciseInCircuit
		val navigateAction: () -> Unit = {
			if (nextWExercise == null) {
				// круг суперсета завершен
				setFragmentResult(EXTRA_REQUEST_KEY_FINISH_CIRCUIT, bundleOf())
				findNavController().popBackStack()
			} else {
				val navOptions = NavOptions.Builder()
					.setPopUpTo(R.id.wExerciseFragment, true)
					.build()
				val action = WExerciseFragmentDirections.actionWExerciseFragmentSelf(nextWExercise.id)
				findNavController().navigateSafe(action, navOptions)
			}
		}
		val delay = PrefManager.get().getInt("autoForwardSupersetDelay", 1)
		// A delay of 0 navigates at once; any other value shows a snackbar that runs the action
		// after the delay (default 1).
		if (delay == 0) {
			navigateAction()
		} else {
			val message = nextWExercise?.let {
				getString(R.string.exercise_autoforward_msg)
			} ?: getString(R.string.exercise_finishCircuit_msg)

			act.showAutoActionSnackbar(message, delay) { navigateAction() }
		}
	}

	/**
	 * Opens the timer only for a root exercise in the IN_PROCESS state when the preference is on;
	 * it is off by default, and the default delay is 2.
	 */
	private fun autoOpenTimerIfNecessary() {
		if (!wExercise.isRoot()) {
			return
		}
		if (wExercise.state !== WExercise.WExerciseState.WEXERCISE_IN_PROCESS) {
			return
		}
		val isEnabled = PrefManager.get().getBoolean("isAutoForwardToTimer", false)
		if (!isEnabled) {
			return
		}
		val timerRunnable: (() -> Unit) = {
			val intent = TimerActivity.getStartIntent(act, TimerActivity.ReturnType.ACTIVE_EXERCISE)
			act.startActivity(intent)
		}
		val delay = PrefManager.get().getInt("autoForwardToTimerDelay", 2)
		if (delay == 0) {
			timerRunnable()
		} else {
			act.showAutoActionSnackbar(getString(R.string.timer_autoOpening_msg), delay) {
				timerRunnable()
			}
		}
	}

	/**
	 * Clears the activity's reference so OnItemClick treats the list as no longer in selection
	 * mode.
	 */
	override fun onDestroyActionMode(mode: ActionMode) {
		act.setActionMode(null)
		if (adapter.selectedItemCount > 0) {
			adapter.clearSelections()
		}
	}

	/**
	 * For example, for rows (A vs X), (B vs Y), (none vs Z) the pattern is B; without performed
	 * sets it is X. When realItemCount is 0 the pattern stays -1.
	 */
	override fun onFabClicked() {
		// образец для нового подхода: последний фактический подход, а если его нет - первый подход-ориентир
		var patternSetId = -1L
		if (adapter.realItemCount > 0) {
			var plannedSet: Set? = null
			var realSet: Set? = null
			for (diffSet in adapter.items) {
				if (plannedSet == null && diffSet.landmarkSet != null) {
					plannedSet = diffSet.landmarkSet
				}
				if (diffSet.currentSet != null) {
					realSet = diffSet.currentSet
				}
			}
			if (realSet != null) {
				patternSetId = realSet._id
			} else if (plannedSet != null) {
				patternSetId = plannedSet._id
			}
		}
		navigateToSetScreen(-1L, wExercise.id, patternSetId, weightUnit, distanceUnit)
	}

	/**
	 * Statistics are re-queried before the statistic section is drawn, and the filter section is
	 * refreshed last because the warm-up checkbox depends on the new rows.
	 */
	private fun updateAllOnSetAction() {
		updateTableBodySection()
		wExercise.requeryStat() // выполняем обновление статистики т.к. список сеттов изменился
		updateStatisticSection()
		updateFilterSection()
	}

	/**
	 * Delays the refresh by 250 ms after a workout change event and drops it if the screen is gone
	 * by then.
	 */
	private fun updateAllOnSetActionWithDelay() {
		val handler = Handler(Looper.getMainLooper())
		handler.postDelayed({
			if (!isAdded) { // за время задержки могли выйти из этого экрана
				return@postDelayed
			}
			updateAllOnSetAction()
		}, 250)
	}

	/**
	 * Метод для обновления визуального представления contextual action bar
	 */
	private fun updateActionMode() {
		// Title is the selection count. For example, one performed set plus one landmark-only row
		// hides both Edit and Delete, leaving only "add all". An empty selection ends the action
		// mode.
		val actionMode = act.actionMode ?: return // таким образом отсекаем случаи, когда выполняется обновление списка, но CAB не отображен
		actionMode.title = adapter.selectedItemCount.toString()
		val selectedItems = adapter.selectedItems
		val containsOnlyRealSet = selectedItems
			.map { adapter.getItem(it) }
			.all { it.currentSet != null }
		actionMode.menu.findItem(R.id.menu_edit).isVisible = containsOnlyRealSet && selectedItems.size == 1 // возможность редактирования появляется, только если выбран ТОЛЬКО 1 ФАКТИЧЕСКИЙ подход
		actionMode.menu.findItem(R.id.menu_delete).isVisible = containsOnlyRealSet // возможность удаления появляется, только если выбран ТОЛЬКО фактические подходы
		if (selectedItems.size == 0) {
			act.finishActionMode()
		}
	}

	/**
	 * Возвращает упражнение, с помощью которого формируется список ориентиров. Это может быть ранее выполненное или плановое упражнение.
	 * null - специальное значение для вызывающих функций для сброса значения списка ориентиров.
	 */
	private fun getLandmarkWExercise(): WExercise? {
		return when (filterLandmarkSource) {
			FILTER_LANDMARK_SOURCE_PREVIOUS -> {
				// 2 источника: ранее предыдущее упражнение, которое выбрали вручную, и автоматически найденное предыдущее упражнение
				previousExerciseCustom ?: previousExerciseFiltered
			}

			FILTER_LANDMARK_SOURCE_PLANNED -> plannedExercise
			else -> null
		}
	}

	/**
	 * Outside selection mode, a tap opens a new set using the row's topSet as the pattern. Inside
	 * it, a tap toggles the row. A long tap starts selection mode if needed and selects the row.
	 * The edit button opens the row's performed set.
	 */
	private fun initTableBodySection() {
		adapter = DiffSetsAdapter()
		adapter.setActionListener(object : DiffSetHolder.ActionListener {
			override fun OnItemClick(position: Int) {
				if (act.actionMode == null) { // если список не в режиме выбора нескольких сеттов
					navigateToSetScreen(
						setId = -1,
						wExerciseId = wExercise.id,
						patternSetId = adapter.getItem(position).topSet._id,
						weightUnit = this@WExerciseFragment.weightUnit,
						distanceUnit = this@WExerciseFragment.distanceUnit
					)
				} else {
					adapter.toggleSelection(position)
					updateActionMode()
				}
			}

			override fun OnItemLongClick(position: Int) {
				if (act.actionMode == null) {
					act.setActionMode(act.startSupportActionMode(this@WExerciseFragment))
				}
				adapter.toggleSelection(position)
				updateActionMode()
			}

			override fun OnEditClick(position: Int) {
				navigateToSetScreen(
					setId = adapter.getItem(position).currentSet._id,
					wExerciseId = -1L,
					patternSetId = -1L,
					weightUnit = this@WExerciseFragment.weightUnit,
					distanceUnit = this@WExerciseFragment.distanceUnit
				)
			}
		})

		binding.rvItems.layoutManager = LinearLayoutManager(act)
		binding.rvItems.adapter = adapter
		binding.rvItems.pushWaveEffectOutside()
	}

	private fun updateTableTitlesSection() {
		// The more measures the table shows, the smaller the header text, starting from
		// defaultTitleTextSize.
		val resultTextSize = MyLib.getScaledTextSize(wExercise.measuresAmount, defaultTitleTextSize)
		binding.tvNum.textSize = resultTextSize
		binding.tvWeight.textSize = resultTextSize
		binding.tvDistance.textSize = resultTextSize
		binding.tvTime.textSize = resultTextSize
		binding.tvReps.textSize = resultTextSize
		binding.flWeightTitleSection.visibility = if (wExercise.isMeasureWeight) View.VISIBLE else View.GONE
		binding.flDistanceTitleSection.visibility = if (wExercise.isMeasureDistance) View.VISIBLE else View.GONE
		binding.tvTime.visibility = if (wExercise.isMeasureTime) View.VISIBLE else View.GONE
		binding.tvReps.visibility = if (wExercise.isMeasureReps) View.VISIBLE else View.GONE
		// The header strings are format templates that receive the unit label for the current
		// weight or distance unit.
		binding.tvWeight.text = getString(R.string.title_weight).format(UnitHelper.getUnit(act, weightUnit))
		binding.tvDistance.text = getString(R.string.title_distance).format(UnitHelper.getUnit(act, distanceUnit))
	}

	private fun updateDescriptionSection() {
		// When this preference is true the image is hidden; otherwise the thumbnail is shown.
		val areWorkoutsImageHidden = PrefManager.get().getBoolean("isShowWorkoutsImgs", false)
		if (areWorkoutsImageHidden) {
			binding.ivImage.visibility = View.GONE
		} else {
			binding.ivImage.visibility = View.VISIBLE
			binding.ivImage.setImageDrawable(wExercise.thExercise.bestThumb)
		}
		val color = wExercise.color
		// The name is prefixed through getDotVal with the exercise's color label.
		binding.tvName.text = MyLib.getDotVal(color, wExercise.thExercise.bestName)

		val complex = wExercise.complexStrategy
		// An empty strategy string hides the info line.
		if (complex == "") {
			binding.tvInfo.visibility = View.GONE
		} else {
			binding.tvInfo.visibility = View.VISIBLE
			binding.tvInfo.text = complex
		}
	}

	/**
	 * Public entry point for any change that alters the automatically found previous exercise; it
	 * re-queries first, then redraws every dependent section.
	 */
	fun onFilterParamChanged() {
		updatePreviousWExerciseFiltered() // получаем ранее выполненное упражнение заново, с учетом новых фильтров
		updateTableBodySection()
		updateStatisticSection()
		updateCommentSection()
		updateFilterSection()
	}

	/**
	 * Every optional control is hidden first, then only those relevant to the selected source are
	 * revealed, so switching sources never leaves stale controls visible.
	 */
	private fun updateFilterSection() {
		updateFilterParamsSection(false)
		binding.incFilter.rbPrevious.isEnabled = (previousExerciseAny != null) // кнопка неактивна, если нет предыдущего упражнения
		binding.incFilter.rbPlanned.visibility = if (plannedExercise == null) View.GONE else View.VISIBLE // кнопка не отображается, если нет планового упражнения

		binding.incFilter.cbIsHideWarmingUp.visibility = View.GONE
		binding.incFilter.tvAutoSearchTitle.visibility = View.GONE
		binding.incFilter.cbIsCheckProgramDay.visibility = View.GONE
		binding.incFilter.cbIsCheckMeasures.visibility = View.GONE
		binding.incFilter.cbCheckStrategy.visibility = View.GONE
		binding.incFilter.cbCheckVisualLabel.visibility = View.GONE
		binding.incFilter.btnAutoSearch.visibility = View.GONE

		binding.incFilter.tvUnderSetsRemark.visibility = View.GONE
		binding.incFilter.cbIsHideWarmingUp.isChecked = filterHideWarmUpSets
		when (filterLandmarkSource) {
			FILTER_LANDMARK_SOURCE_NONE -> {
				binding.incFilter.rbCurrent.isChecked = true
			}
			FILTER_LANDMARK_SOURCE_PREVIOUS -> {
				// если выбор сделан вручную, показываем только кнопку возврата к автопоиску,
				// иначе показываем параметры автопоиска
				binding.incFilter.rbPrevious.isChecked = true
				if (previousExerciseCustom != null) {
					binding.incFilter.btnAutoSearch.visibility = View.VISIBLE
				} else {
					binding.incFilter.tvAutoSearchTitle.visibility = View.VISIBLE
					// отображаем чекбокс для поиска по дню программы только если тренировка была создана по программе
					if (wExercise.owner.day_id != -1L) {
						binding.incFilter.cbIsCheckProgramDay.visibility = View.VISIBLE
						binding.incFilter.cbIsCheckProgramDay.isChecked = filterCheckDay
					}
					// чекбокс для поиска по схеме измерений отображаем всегда
					binding.incFilter.cbIsCheckMeasures.visibility = View.VISIBLE
					binding.incFilter.cbIsCheckMeasures.isChecked = filterCheckMeasures

					if (wExercise.rule != null) {
						binding.incFilter.cbCheckStrategy.visibility = View.VISIBLE
						binding.incFilter.cbCheckStrategy.isChecked = filterCheckStrategy
					}
					if (wExercise.color != -1) {
						binding.incFilter.cbCheckVisualLabel.visibility = View.VISIBLE
						binding.incFilter.cbCheckVisualLabel.isChecked = filterCheckVisualLabel
					}
				}
				// The warm-up checkbox stays visible while hiding is on, so it can be turned off,
				// or when the first rows pair a warm-up set with a working one.
				if (filterHideWarmUpSets || isSuperpositionProblemDetected()) {
					binding.incFilter.cbIsHideWarmingUp.visibility = View.VISIBLE
				}
				binding.incFilter.tvUnderSetsRemark.visibility = View.VISIBLE
				val remarkTextFmt = getString(R.string.msg_historyComment)
				val prevWExercise = getLandmarkWExercise()
				val compareWithMsgValue = if (prevWExercise == null) {
					getString(R.string.wExercise_noPreviousResults_msg)
				} else {
					// The remark shows the landmark workout's start date, a days-ago text between
					// this workout's start and that workout's finish, and the landmark text when
					// one exists.
					val suffix = DateUtils.getDaysAgoDescription(act, wExercise.owner.startDateTime, prevWExercise.owner.finishDateTime)
					val landmark = if (prevWExercise.owner.isLandmarkExists) prevWExercise.owner.landmark else ""
					remarkTextFmt.format(DateUtils.getMyDate3(act, prevWExercise.owner.startDateTime), suffix, landmark)
				}
				binding.incFilter.tvUnderSetsRemark.text = compareWithMsgValue
				binding.incFilter.tvUnderSetsRemark.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_right_gray_20dp, 0)
				binding.incFilter.tvUnderSetsRemark.isClickable = true
			}
			FILTER_LANDMARK_SOURCE_PLANNED -> {
				binding.incFilter.rbPlanned.isChecked = true
				if (filterHideWarmUpSets || isSuperpositionProblemDetected()) {
					binding.incFilter.cbIsHideWarmingUp.visibility = View.VISIBLE
				}
				binding.incFilter.tvUnderSetsRemark.visibility = View.VISIBLE
				binding.incFilter.tvUnderSetsRemark.setText(R.string.wExercise_plannedRemark_msg)
				binding.incFilter.tvUnderSetsRemark.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
				binding.incFilter.tvUnderSetsRemark.isClickable = false
			}
		}
	}

	/**
	 * Without animation, used during regular redraws, the block is shown or hidden immediately;
	 * animation is used only for the title tap.
	 */
	private fun updateFilterParamsSection(isAnimate: Boolean) {
		if (filterHidden) {
			binding.incFilter.tvFilterTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_gray_20dp, 0)
			if (isAnimate) {
				MyLib.collapse(binding.incFilter.llFilterParamsSection)
			} else {
				binding.incFilter.llFilterParamsSection.visibility = View.GONE
			}
		} else {
			binding.incFilter.tvFilterTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_up_gray_20dp, 0)
			if (isAnimate) {
				MyLib.expand(binding.incFilter.llFilterParamsSection)
			} else {
				binding.incFilter.llFilterParamsSection.visibility = View.VISIBLE
			}
		}
	}

	/**
	 * Проверяет, есть ли в начале таблицы пара подходов, в которой один подход разминочный, а другой - нет.
	 * В таком случае чекбокс скрытия подготовительных подходов отображается.
	 */
	private fun isSuperpositionProblemDetected(): Boolean {
		for (diffSet in adapter.items) {
			if (diffSet.currentSet != null && diffSet.landmarkSet != null) {
				val currentEffort = diffSet.currentSet.effort
				val prevEffort = diffSet.landmarkSet.effort
				// 1 - разминочный подход
				if (currentEffort == 1 && prevEffort != 1 ||
					prevEffort == 1 && currentEffort != 1
				) {
					return true
				}
			} else {
				return false
			}
		}
		return false
	}

	/**
	 * The popup offers a clear action, which applies a null comment.
	 */
	private fun showPopupMenu(v: View) {
		val popup = PopupMenu(act, v, Gravity.RIGHT)
		popup.inflate(R.menu.pm_comment)
		popup.setOnMenuItemClickListener { item ->
			if (item.itemId == R.id.menu_clear) {
				applyNewComment(null)
				return@setOnMenuItemClickListener true
			} else {
				return@setOnMenuItemClickListener false
			}
		}
		popup.show()
	}

	/**
	 * Public so other code can apply a comment; saves it and redraws only the comment section.
	 */
	fun applyNewComment(comment: String?) {
		wExercise.setComment(comment)
		updateCommentSection()
	}

	private fun updateCommentSection() {
		// The menu button is shown only when there is a comment to clear.
		binding.incComment.tvComment.text = wExercise.comment ?: ""
		binding.incComment.ibCommentMenu.visibility = if (!wExercise.comment.isNullOrEmpty()) View.VISIBLE else View.GONE
		binding.tvPreviousComment.visibility = View.GONE
		// The landmark's comment, when present, appears with a trailing asterisk.
		getLandmarkWExercise()?.comment?.let {
			binding.tvPreviousComment.visibility = View.VISIBLE
			binding.tvPreviousComment.text = "%s*".format(it)
		}
	}

	private fun updateStatisticSection() {
		binding.tvCurrStat.text = wExercise.getStatLine(act, weightUnit, distanceUnit)
		binding.llPrevStatSection.visibility = View.GONE
		// The landmark statistics line uses the same units as the current one, so both can be
		// compared directly.
		getLandmarkWExercise()?.let {
			binding.llPrevStatSection.visibility = View.VISIBLE
			binding.tvPrevStat.text = it.getStatLine(act, weightUnit, distanceUnit)
		}
	}

	private fun openHistory() {
		// open WExerciseResultsFragment with thExerciseId and, if checkDay is true,
		// the workout landmark
		val thExerciseId = wExercise.thExerciseId
		// The workout landmark is passed only when the program-day match is on; otherwise the
		// results are not narrowed.
		val landmark = if (filterCheckDay) wExercise.owner.landmark else null
		val action = WExerciseFragmentDirections.actionWExerciseFragmentToWExerciseResultsFragment(
			thExerciseId = thExerciseId, landmark = landmark
		)
		findNavController().navigateSafe(action)
	}

	/**
	 * Full redraw, used on view creation; set actions use the smaller updateAllOnSetAction.
	 */
	private fun updateAllSections() {
		updateDescriptionSection()
		updateTableTitlesSection()
		updateTableBodySection()
		updateStatisticSection()
		updateFilterSection()
		updateCommentSection()
		updateActionsSection()
	}

	/**
	 * Создает коллекцию из DiffSet из сеттов текущего и предыдущего (опционального) упражнением. Учитывает подготовительные подходы.
	 */
	private fun getDiffSetList(): List<DiffSet> {
		val diffSetList: MutableList<DiffSet> = ArrayList()
		var i = 0 // номер подхода в таблице
		for (set in wExercise.sets) {
			if (set.effort == 1 && filterHideWarmUpSets) continue
			i++
			// форматируем сет под текущие единицы измерения
			set.desiredWeightUnit = weightUnit
			set.desiredDistanceUnit = distanceUnit
			diffSetList.add(DiffSet(wExercise, set, null, i))
		}
		var landmarkIndex = 0
		getLandmarkWExercise()?.let { landmarkExercise ->
			for (set in landmarkExercise.sets) {
				if (set.effort == 1 && filterHideWarmUpSets) continue

				// форматируем сет под текущие единицы измерения
				set.desiredWeightUnit = weightUnit
				set.desiredDistanceUnit = distanceUnit
				// A landmark set fills the next row that has a performed set; beyond those it gets
				// a row of its own, continuing the numbering.
				if (landmarkIndex < diffSetList.size) diffSetList[landmarkIndex].landmarkSet = set // если для данного сета в коллекции уже есть строка, то кладем ориентир в нее
				else {
					i++
					diffSetList.add(DiffSet(wExercise, null, set, i))
				}

				landmarkIndex++
			}
		}
		return diffSetList
	}

	private fun initSecondaryEntities() {
		// формируем первичные значения для ранее выполненного и планового упражнений
		previousExerciseAny = wExercise.getPreviousWExercise(false, false, false, false)
		updatePreviousWExerciseFiltered()
		plannedExercise = wExercise.plannedWExercise
	}

	/**
	 * Вызывается при инициализации и при смене фильтра, чтобы заново найти предыдущее упражнение
	 */
	private fun updatePreviousWExerciseFiltered() {
		previousExerciseFiltered = if (filterCheckDay || filterCheckMeasures || filterCheckStrategy || filterCheckVisualLabel) {
			wExercise.getPreviousWExercise(filterCheckDay, filterCheckMeasures, filterCheckStrategy, filterCheckVisualLabel)
		} else {
			previousExerciseAny
		}
	}

	/**
	 * Определяет источник данных, на основе которых будет формироваться список ориентиров.
	 * Используется только тогда, когда нужно проставить значения по-умолчанию.
	 */
	private fun calcDefaultLandmarkSetsState() {
		filterLandmarkSource = when {
			plannedExercise?.lastSet != null -> FILTER_LANDMARK_SOURCE_PLANNED
			previousExerciseAny != null -> FILTER_LANDMARK_SOURCE_PREVIOUS
			else -> FILTER_LANDMARK_SOURCE_NONE
		}
	}

	/**
	 * The finish button follows the same rules as the finish menu item, and the plan-all button
	 * the same as the plan-all item.
	 */
	private fun updateActionsSection() {
		val state = wExercise.state
		binding.btnFinish.visibility = View.GONE
		if (wExercise.isRoot()) {
			binding.btnFinish.visibility = if (state === WExercise.WExerciseState.WEXERCISE_IN_PROCESS ||
				state === WExercise.WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE || state === WExercise.WExerciseState.WEXERCISE_OTHER
			) View.VISIBLE else View.GONE
		}

		binding.btnPlanAllSets.visibility = if (state === WExercise.WExerciseState.WEXERCISE_PLANNED ||
			state === WExercise.WExerciseState.WEXERCISE_PLANNED_WITH_SETS
		) View.VISIBLE else View.GONE

		binding.btnIntervalTimer.visibility = if (wExercise.isMeasureTime) View.VISIBLE else View.GONE
	}

	/**
	 * The hint is shown when realItemCount is 0. Any selection is dropped because positions may
	 * have changed, and updateActionMode then ends the action mode since nothing is selected.
	 */
	private fun updateTableBodySection() {
		updateListSmart()
		binding.incHint.llHintRoot.visibility = if (adapter.realItemCount == 0) View.VISIBLE else View.GONE
		if (adapter.selectedItemCount > 0) {
			// список изменился, поэтому сбрасываем выделение
			adapter.clearSelectionsWithoutNotifying()
			updateActionMode()
		}
	}

	/**
	 * The diff is computed against the old items before they are swapped out; then the updates are
	 * dispatched to the list.
	 */
	private fun updateListSmart() {
		val newList = getDiffSetList()
		val oldList = adapter.items
		val diffResult = DiffUtil.calculateDiff(DiffSetDiffUtilCallback(oldList, newList))
		adapter.setItemsNoNotify(newList)
		MyLib.smartDispatchUpdatesTo(binding.rvItems, diffResult, adapter)
	}

	/**
	 * The request keys are public so the screens that open this one can listen for finish and
	 * circuit-end results.
	 */
	companion object {
		private const val FILTER_LANDMARK_SOURCE_NONE = 1
		private const val FILTER_LANDMARK_SOURCE_PREVIOUS = 2
		private const val FILTER_LANDMARK_SOURCE_PLANNED = 3

		private const val SAVED_WEIGHT_UNIT = "weightUnit"
		private const val SAVED_DISTANCE_UNIT = "distanceUnit"
		private const val SAVED_CUSTOM_PREVIOUS_EXERCISE_ID = "customPreviousExerciseId"

		const val EXTRA_REQUEST_KEY_FINISH_WEXERCISE = "finishWExercise"
		const val EXTRA_REQUEST_KEY_FINISH_CIRCUIT = "finishCircuit"
	}
}
