/*
 * Shows the history of one exercise as a list of recorded entries, filtered by a time period and
 * by a program day. The exercise is loaded in onCreate, and onCreateView reloads it if it changed,
 * then builds the list. updateAllViews is the one refresh path: it rewrites the header, turns the
 * period into dates or a count, queries WorkoutManager and swaps in a new adapter. Tapping an
 * entry either returns its id as a fragment result or opens that entry, depending on the
 * navigation arguments.
 */
package com.torlaria.gymup.training.ui

import a.fu445
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView.OnItemClickListener
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.common.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.LocaleManager
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.databinding.FragmentCommonListBinding
import com.torlaria.gymup.databinding.HdrHistoryFilterBinding
import com.torlaria.gymup.databinding.PartialScreenHint2Binding
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.exercise.model.ThExerciseManager
import com.torlaria.gymup.training.model.WExercise
import com.torlaria.gymup.training.model.WorkoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.util.Calendar

/**
 * View of exercise history (list of records)
 */
class WExerciseHistoryFragment : MyFragment() {

    private val args: WExerciseHistoryFragmentArgs by navArgs()

    private lateinit var binding: FragmentCommonListBinding
    private lateinit var bindingHeader: HdrHistoryFilterBinding
    private lateinit var bindingFooter: PartialScreenHint2Binding

    lateinit var thExercise: ThExercise
    /**
     * Day filter, taken from the arguments at creation. Null means no day filter, and the header
     * then hides its clear button.
     */
    private var landmark: String? = null
    /**
     * Set by the change listener from onCreate and read by checkEntity, so an exercise edited
     * elsewhere is reloaded the next time the view is created.
     */
    private var thExerciseChanged = false
    /**
     * Starts as the last-5 setting. onCreateView replaces it with the stored config value when
     * that value is valid, and null means no period filter.
     */
    private var periodType: String? = PERIOD_TYPE_LAST_5W
    /**
     * Matched by index with periodTitles: a value's position in this list picks its title in the
     * dialog and in the header.
     */
    private val periodValues by lazy { app.resources.getStringArray(R.array.periodValues).toList() }
    private val periodTitles by lazy { app.resources.getStringArray(R.array.periodTitles).toList() }

    private var wExercises = listOf<WExercise>() //list with items of wExercises
    /**
     * Unit codes passed to the adapter, chosen in onCreateView from whether the locale uses the
     * metric system.
     */
    private var weightUnit = 0
    private var distanceUnit = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the exercise no longer exists, the early return leaves thExercise uninitialised and
        // skips the listener, so checkEntity fails and onCreateView leaves the screen.
        thExercise = try {
            ThExercise(args.thExerciseId)
        } catch (e: NoEntityException) {
            return
        }
        landmark = args.landmark

        // Only emissions equal to this exercise's id raise the flag. The collection is tied to
        // lifecycleScope, so it stops when the fragment is destroyed.
        ThExerciseManager.listenThExerciseChange()
            .filter {
                (it == thExercise.id)
            }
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
        // Also covers the case where the exercise was deleted after a change was signalled, since
        // the reload then throws and checkEntity returns false.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentCommonListBinding.inflate(layoutInflater)
        bindingHeader = HdrHistoryFilterBinding.inflate(layoutInflater)
        bindingFooter = PartialScreenHint2Binding.inflate(layoutInflater)

        weightUnit = if (LocaleManager.getInstance().isMetricSystem) 1
        else 3
        distanceUnit =
            if (LocaleManager.getInstance().isMetricSystem) 13 else 15

        // The header takes list position 0 and is not selectable, so item positions are one higher
        // than indexes in wExercises.
        binding.lvItems.addHeaderView(bindingHeader.root, null, false)
        bindingFooter.root.setOnClickListener {
            getAct().showHintDialog(getString(R.string.wExercise_hint_msg))
        }
        binding.lvItems.onItemClickListener =
            OnItemClickListener { _, _, position, _ ->
                val wExerciseId = wExercises[position - 1].id
                if (args.selectionMode) {
                    setFragmentResult(
                        EXTRA_REQUEST_KEY_WEXERCISE_ID, bundleOf(EXTRA_RESULT_WEXERCISE_ID to wExerciseId)
                    )
                    findNavController().popBackStack()
                } else {
                    // In result-screen mode the fragment sits inside the results screen, so the
                    // action must start from that destination to be found in the graph.
                    val directions = if (!args.inResultScreenMode) {
                        WExerciseHistoryFragmentDirections
                            .actionWExerciseHistoryFragmentToWExerciseFragment(wExerciseId)
                    } else {
                        WExerciseResultsFragmentDirections
                            .actionWExerciseResultsFragmentToWExerciseFragment(wExerciseId)
                    }
                    findNavController().navigateSafe(directions)
                }
            }
        getAct().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // Restore from config, but check its validity
        if (isPeriodTypeValid(ConfigManager.historyPeriodType)) {
            periodType = ConfigManager.historyPeriodType
        }

        // Must run after the bindings and units are set, because it reads the header views and
        // passes the units to the adapter.
        updateAllViews()
        setHasOptionsMenu(true)
        setListeners()
        return binding.root
    }

    private fun checkEntity(): Boolean {
        // False only when the load in onCreate failed.
        if (!::thExercise.isInitialized) {
            return false
        }
        if (thExerciseChanged) {
            thExerciseChanged = false
            thExercise = try {
                ThExercise(thExercise.id)
            } catch (e: NoEntityException) {
                return false
            }
        }
        return true
    }

    /**
     * Public check against the eight period constants. Null and any other string give false.
     */
    fun isPeriodTypeValid(periodType: String?): Boolean {
        return periodType in listOf(
            PERIOD_TYPE_LAST_30D,
            PERIOD_TYPE_LAST_90D,
            PERIOD_TYPE_THIS_MONTH,
            PERIOD_TYPE_LAST_MONTH,
            PERIOD_TYPE_THIS_YEAR,
            PERIOD_TYPE_LAST_YEAR,
            PERIOD_TYPE_LAST_5W,
            PERIOD_TYPE_LAST15W
        )
    }

    private fun setListeners() {
        bindingHeader.tvPeriod.setOnClickListener {
            // Both period controls go through the same lock. While it holds, tapping shows a
            // snackbar tagged with the action instead of changing the filter.
            if (isLockHistory) {
                getAct().showAvailableInProSnackbar("chooseHistoryPeriod")
            } else {
                showChoosePeriodDialog()
            }
        }
        bindingHeader.ivClearPeriod.setOnClickListener {
            if (isLockHistory) {
                getAct().showAvailableInProSnackbar("clearHistoryPeriod")
            } else {
                periodType = null
                updateAllViews()
            }
        }
        bindingHeader.tvDay.setOnClickListener {
            // The choices come from the workouts stored for this exercise. An empty result shows
            // an error toast instead of an empty dialog.
            val landmarks = WorkoutManager.getLandmarks(thExercise)
            if (landmarks.size == 0) {
                toast(R.string.wExercise_notFound_error)
            } else {
                showChooseDayDialog(landmarks)
            }
        }
        bindingHeader.ivClearDay.setOnClickListener {
            landmark = null
            updateAllViews()
        }
    }

    /**
     * Locked only when the static check returns false and the config flag does not allow changing
     * the period. Either one passing unlocks it.
     */
    private val isLockHistory: Boolean
        get() = !fu445.а()
                && !ConfigManager.allowChangeHistoryPeriod

    /**
     * Обновить всё содержимое фрагмента кроме меню.
     */
    private fun updateAllViews() {
        updateFilterSection()

        // Each value stays -1 when no matching bound applies. With no period, all three reach the
        // query as -1.
        var dateFrom = -1L
        var dateTo = -1L
        var lastNum = -1
        if (periodType != null) {
            // from is set to 00:00:00 and to is set to 23:59:59 of today, and the cases below move
            // them. For example, on 31 March of a non-leap year, LAST_MONTH moves from to 28
            // February and then to 1 February 00:00:00. It moves to to 28 February 23:59:59,
            // because the month step clamps the day and getActualMaximum then gives 28.
            val calendarFrom = Calendar.getInstance()
            calendarFrom[Calendar.HOUR_OF_DAY] = 0
            calendarFrom[Calendar.MINUTE] = 0
            calendarFrom[Calendar.SECOND] = 0
            val calendarTo = Calendar.getInstance()
            calendarTo[Calendar.HOUR_OF_DAY] = 23
            calendarTo[Calendar.MINUTE] = 59
            calendarTo[Calendar.SECOND] = 59
            when (periodType) {
                PERIOD_TYPE_LAST_30D -> {
                    // On 15 March of a non-leap year this gives 13 February 00:00:00 through 15
                    // March 23:59:59.
                    calendarFrom.add(Calendar.DAY_OF_YEAR, -30)
                    dateFrom = calendarFrom.timeInMillis
                    dateTo = calendarTo.timeInMillis
                }
                PERIOD_TYPE_LAST_90D -> {
                    calendarFrom.add(Calendar.DAY_OF_YEAR, -90)
                    dateFrom = calendarFrom.timeInMillis
                    dateTo = calendarTo.timeInMillis
                }
                PERIOD_TYPE_THIS_MONTH -> {
                    calendarFrom[Calendar.DAY_OF_MONTH] = 1
                    dateFrom = calendarFrom.timeInMillis
                    dateTo = calendarTo.timeInMillis
                }
                PERIOD_TYPE_LAST_MONTH -> {
                    calendarFrom.add(Calendar.MONTH, -1)
                    calendarFrom[Calendar.DAY_OF_MONTH] = 1
                    calendarTo.add(Calendar.MONTH, -1)
                    calendarTo[Calendar.DAY_OF_MONTH] = calendarTo.getActualMaximum(Calendar.DATE)
                    dateFrom = calendarFrom.timeInMillis
                    dateTo = calendarTo.timeInMillis
                }
                PERIOD_TYPE_THIS_YEAR -> {
                    calendarFrom[Calendar.DAY_OF_YEAR] = 1
                    dateFrom = calendarFrom.timeInMillis
                    dateTo = calendarTo.timeInMillis
                }
                PERIOD_TYPE_LAST_YEAR -> {
                    calendarFrom.add(Calendar.YEAR, -1)
                    calendarFrom[Calendar.DAY_OF_YEAR] = 1
                    calendarTo.add(Calendar.YEAR, -1)
                    calendarTo[Calendar.DAY_OF_YEAR] = calendarTo.getActualMaximum(Calendar.DAY_OF_YEAR)
                    dateFrom = calendarFrom.timeInMillis
                    dateTo = calendarTo.timeInMillis
                }
                // The count-based periods set no dates and pass only lastNum.
                PERIOD_TYPE_LAST_5W -> lastNum = 5
                PERIOD_TYPE_LAST15W -> lastNum = 15
            }
        }
        wExercises = WorkoutManager.getRelationWExercises(thExercise, landmark, dateFrom, dateTo, lastNum)

        val adapter = RelWExercisesAdapter(getAct(), wExercises, weightUnit, distanceUnit)
        binding.lvItems.adapter = adapter
        if (wExercises.isEmpty()) {
            // The count check stops the hint footer from being added twice when the list is empty
            // on repeated refreshes.
            if (binding.lvItems.footerViewsCount == 0) binding.lvItems.addFooterView(bindingFooter.root)
        } else {
            // Removes the hint once entries exist. This does nothing if the hint was never added.
            binding.lvItems.removeFooterView(bindingFooter.root)
        }
    }

    private fun updateFilterSection() {
        if (periodType == null) {
            bindingHeader.tvPeriod.text = ""
            bindingHeader.ivClearPeriod.visibility = View.GONE
        } else {
            bindingHeader.tvPeriod.text = getPeriodCurrentTitle()
            bindingHeader.ivClearPeriod.visibility = View.VISIBLE
        }

        if (landmark == null) {
            bindingHeader.tvDay.text = ""
            bindingHeader.ivClearDay.visibility = View.GONE
        } else {
            bindingHeader.tvDay.text = landmark
            bindingHeader.ivClearDay.visibility = View.VISIBLE
        }
    }

    private fun showChoosePeriodDialog() {
        val dialogBuilder = MaterialAlertDialogBuilder(getAct())
            .setTitle(R.string.title_period)
            .setNegativeButton(R.string.action_cancel, null)
        // A null or unknown period gives -1, so nothing is preselected and the reset button is
        // left out.
        val initialItem = periodValues.indexOf(periodType)
        val builder = dialogBuilder.setSingleChoiceItems(
            periodTitles.toTypedArray(),
            initialItem
        ) { dialog: DialogInterface, which: Int ->
            periodType = periodValues[which]
            updateAllViews()
            dialog.dismiss()
        }
        if (initialItem != -1) {
            builder.setNeutralButton(
                R.string.filter_reset_action
            ) { dialog: DialogInterface?, which: Int -> bindingHeader.ivClearPeriod.performClick() }
        }
        builder.show()
    }

    private fun getPeriodCurrentTitle(): String? {
        val i = periodValues.indexOf(periodType)
        // Returns null when the period is not in periodValues, such as null. The header then shows
        // nothing.
        return if (i >= 0 && i < periodValues.size) periodTitles[i] else null
    }

    private fun showChooseDayDialog(landmarks: List<String>) {
        val dialogBuilder = MaterialAlertDialogBuilder(getAct())
            .setTitle(R.string.title_programDay)
            .setNegativeButton(R.string.action_cancel, null)

        // -1 when no day is chosen or the chosen day is no longer among the stored day names.
        val initialItem = landmarks.indexOf(landmark)
        val builder = dialogBuilder.setSingleChoiceItems(
            landmarks.toTypedArray(),
            initialItem
        ) { dialog: DialogInterface, which: Int ->
            landmark = landmarks[which]
            updateAllViews()
            dialog.dismiss()
        }
        if (initialItem != -1) {
            builder.setNeutralButton(
                R.string.filter_reset_action
            ) { dialog: DialogInterface?, which: Int -> bindingHeader.ivClearDay.performClick() }
        }
        builder.show()
    }

    companion object {
        private const val PERIOD_TYPE_LAST_30D = "last30d"
        private const val PERIOD_TYPE_LAST_90D = "last90d"
        private const val PERIOD_TYPE_THIS_MONTH = "thisM"
        private const val PERIOD_TYPE_LAST_MONTH = "lastM"
        private const val PERIOD_TYPE_THIS_YEAR = "thisY"
        private const val PERIOD_TYPE_LAST_YEAR = "lastY"
        const val PERIOD_TYPE_LAST_5W = "last5w"
        private const val PERIOD_TYPE_LAST15W = "last15w"

        private const val ARGUMENT_TH_EXERCISE_ID = "thExerciseId"
        private const val ARGUMENT_LANDMARK = "landmark"
        private const val ARGUMENT_SELECTION_MODE = "selectionMode"
        private const val ARGUMENT_IN_RESULT_SCREEN_MODE = "inResultScreenMode"

        const val EXTRA_REQUEST_KEY_WEXERCISE_ID = "requestKeyWExerciseId"
        const val EXTRA_RESULT_WEXERCISE_ID = "resultWExerciseId"

        @JvmStatic
        fun newInstanceForViewPager(thExerciseId: Long, landmark: String?): WExerciseHistoryFragment {
            return WExerciseHistoryFragment().apply {
                // The keys are the same names read through args, so navArgs can find them in this
                // bundle.
                arguments = bundleOf(
                    ARGUMENT_TH_EXERCISE_ID to thExerciseId,
                    ARGUMENT_LANDMARK to landmark,
                    ARGUMENT_SELECTION_MODE to false,
                    ARGUMENT_IN_RESULT_SCREEN_MODE to true,
                )
            }
        }
    }
}
