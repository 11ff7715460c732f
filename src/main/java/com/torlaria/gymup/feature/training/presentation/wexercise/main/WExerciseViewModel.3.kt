package com.torlaria.gymup.feature.training.presentation.wexercise.main

import androidx.lifecycle.SavedStateHandle
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.common.domain.Effort
import com.torlaria.gymup.feature.shared.domain.isRoot
import com.torlaria.gymup.feature.training.domain.entity.BindType
import com.torlaria.gymup.feature.training.domain.entity.DiffSet
import com.torlaria.gymup.feature.training.domain.entity.Measures
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.WSet
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.usecase.GetWExerciseStateUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import javax.inject.Inject

@HiltViewModel
class WExerciseViewModel @Inject constructor(
    private val resProvider: ResProvider,
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val setRepo: SetRepo,
    private val localeManager: LocaleManager,
    private val getWExerciseStateUseCase: GetWExerciseStateUseCase,
    savedStateHandle: SavedStateHandle
) : BaseViewModel() {

    /**
     * The screen cannot work without an exercise id, so a missing navigation argument fails right
     * away instead of loading an empty screen.
     */
    private val wExerciseId: Long =
        savedStateHandle["wExerciseId"] ?: throw IllegalArgumentException("wExerciseId is null")

    /**
     * Both must be assigned before any update…SectionFlow function runs, because they all read
     * them and lateinit throws on early access.
     */
    lateinit var wExercise: WExercise
    lateinit var workout: Workout

    private var plannedExercise: WExercise? = null // плановое упражнение
    private var previousExerciseAny: WExercise? = null // упражнение, выполненное ранее

    // Таблица
    private val _tableTitleSectionFlow = MutableStateFlow<TableTitleSectionData?>(null)
    private val _tableBodySectionFlow = MutableStateFlow<List<DiffSetItem>>(emptyList())
    private var diffSetItems: List<DiffSetItem> = listOf()

    // Статистика
    private val _statSectionFlow = MutableStateFlow<StatSectionData?>(null)

    // Фильтр
    private val _filterSectionFlow = MutableStateFlow<FilterSectionData?>(null)
    private var filterParamsVisible = false // show params for landmark
    private var filterHideWarmUpSets = false

    enum class LandmarkSource {
        NONE, PREVIOUS, PLANNED
    }

    private var filterLandmarkSource = LandmarkSource.PREVIOUS

    private var filterCheckDay = false
    private var filterCheckMeasures = false
    private var filterCheckVisualLabel = false
    private var filterCheckStrategy = false

    // Комментарий
    private val _commentSectionFlow = MutableStateFlow<CommentSectionData?>(null)

    // Действия (кнопки)
    private val _actionSectionFlow = MutableStateFlow<ActionSectionData?>(null)

    private fun updateTableTitleSectionFlow() {
        _tableTitleSectionFlow.value = TableTitleSectionData(
            weightStr = if (wExercise.isMeasureWeight)
                resProvider.getStr(
                    R.string.title_weight,
                    resProvider.getUnit(weightUnit)
                )
            else
                null,
            distanceStr = if (wExercise.isMeasureDistance)
                resProvider.getStr(
                    R.string.title_distance,
                    resProvider.getUnit(distanceUnit)
                )
            else
                null,
            hasTime = wExercise.isMeasureTime,
            hasReps = wExercise.isMeasureReps
        )
    }

    private fun updateTableBodySectionFlow() {
        val diffSets = mutableListOf<DiffSet>()

        val sets: List<WSet> = setRepo.getSets(wExerciseId)
        // Numbering runs on across both loops, so rows that exist only in the landmark continue
        // after the current sets. For example, 3 current sets and 5 landmark sets give rows 1–5,
        // and rows 4 and 5 hold only a landmark set.
        var measureNum = 1
        //  формируем diffSet-ы от сетов текущего упражнения
        sets.forEachIndexed { index, set ->
            if (set.effort == Effort.EFFORT_WARMING.id && filterHideWarmUpSets) return@forEachIndexed  // пропускаем, если скрываем разминочные подходы

            // The sets are changed in place, so every later display of these objects uses the
            // screen's chosen units.
            set.desiredWeightUnit = weightUnit
            set.desiredDistanceUnit = distanceUnit

            val curBindTime = set.bindTime
            if (curBindTime != null) {
                // Neighbours come from the unfiltered list. A hidden warm-up set that shares the
                // bind time still counts as part of the group.
                val prevBindTime = sets.getOrNull(index - 1)?.bindTime
                val nextBindTime = sets.getOrNull(index + 1)?.bindTime

                // Consecutive sets with equal bindTime form one group: a lone set is ALL, the
                // first is TOP, the last is BOTTOM and the ones in between are CENTER.
                set.bindType = if (nextBindTime != curBindTime && prevBindTime != curBindTime) {
                    BindType.ALL
                } else {
                    if (prevBindTime != curBindTime) {
                        BindType.TOP
                    } else {
                        if (nextBindTime != curBindTime) {
                            BindType.BOTTOM
                        } else {
                            BindType.CENTER
                        }
                    }
                }
            }

            val measures = Measures(
                measureWeight = wExercise.isMeasureWeight,
                measureDistance = wExercise.isMeasureDistance,
                measureTime = wExercise.isMeasureTime,
                measureReps = wExercise.isMeasureReps
            )

            diffSets += DiffSet(
                measures = measures,
                currentSet = set,
                landmarkSet = null,
                measureNum = measureNum
            )

            measureNum++
        }

        //  теперь формируем диффы для сетов упражнения-ориентира
        val landmark = landmarkWExercise
        if (landmark != null) {
            val sets: List<WSet> = setRepo.getSets(landmark.id)
            // Landmark sets are paired with rows by position among the shown sets, not by set
            // number. Skipped warm-up sets do not advance this index.
            var diffSetIndex = 0
            sets.forEachIndexed { index, set ->
                if (set.effort == Effort.EFFORT_WARMING.id && filterHideWarmUpSets) return@forEachIndexed  // пропускаем, если скрываем разминочные подходы

                set.desiredWeightUnit = weightUnit
                set.desiredDistanceUnit = distanceUnit

                val curBindTime = set.bindTime
                if (curBindTime != null) {
                    val prevBindTime = sets.getOrNull(index - 1)?.bindTime
                    val nextBindTime = sets.getOrNull(index + 1)?.bindTime
                    set.bindType = if (nextBindTime != curBindTime && prevBindTime != curBindTime) {
                        BindType.ALL
                    } else {
                        if (prevBindTime != curBindTime) {
                            BindType.TOP
                        } else {
                            if (nextBindTime != curBindTime) {
                                BindType.BOTTOM
                            } else {
                                BindType.CENTER
                            }
                        }
                    }
                }

                // Rows below diffSets.size came from current sets. From there on, the landmark has
                // more sets than the current exercise.
                if (diffSetIndex < diffSets.size) {
                    // Если сет с таким же номером уже есть, то просто добавляем в diffSet сет ориентира.
                    diffSets[diffSetIndex].landmarkSet = set
                } else {
                    // Если сета с таким же номером ещё нет, значит, в текущем упражнении сетов меньше, чем у ориентира.
                    // Поэтому создаём новый diffSet только с заполненным полем landmarkSet.
                    val measures = Measures(
                        measureWeight = wExercise.isMeasureWeight,
                        measureDistance = wExercise.isMeasureDistance,
                        measureTime = wExercise.isMeasureTime,
                        measureReps = wExercise.isMeasureReps
                    )
                    diffSets += DiffSet(
                        measures = measures,
                        currentSet = null,
                        landmarkSet = set,
                        measureNum = measureNum
                    )
                    measureNum++
                }
                diffSetIndex++
            }
        }

        // оборачиваем в DiffSetItem
        diffSetItems = diffSets.map { DiffSetItem(it) }
        // diffSetItems is also read by isSuperpositionProblemDetected, so the table must be
        // rebuilt before the filter section is updated.
        _tableBodySectionFlow.value = diffSetItems
    }

    private fun updateStatSectionFlow() {
        val landmark = landmarkWExercise
        _statSectionFlow.value = StatSectionData(
            thisStatLineStr = wExerciseRepo.getWExerciseStatLine(
                wExercise = wExercise,
                weightUnit = weightUnit,
                distanceUnit = distanceUnit,
                withMaxResults = true
            ),
            landmarkStatLineStr = if (landmark != null) {
                wExerciseRepo.getWExerciseStatLine(
                    wExercise = landmark,
                    weightUnit = weightUnit,
                    distanceUnit = distanceUnit,
                    withMaxResults = true
                )
            } else {
                null
            }
        )
    }

    private fun updateFilterSectionFlow() {

        // Filter editing is offered only when the landmark is a previous exercise.
        val editFilterEnabled = filterLandmarkSource == LandmarkSource.PREVIOUS

        val previousLandmarkSourceAvailable = this.previousExerciseAny != null // есть ли выполненное ранее упражнение
        val plannedLandmarkSourceAvailable = this.plannedExercise != null // есть ли плановое упражнение
        // The hide-warm-up switch is shown only when a landmark is in use, and either it is
        // already on (so it can be turned off) or warm-up sets are misaligned between the two
        // sides.
        val hideWarmUpSetsAvailable =
            listOf(LandmarkSource.PREVIOUS, LandmarkSource.PLANNED).contains(filterLandmarkSource)
                    && (filterHideWarmUpSets || isSuperpositionProblemDetected())

        // ориентир подобран автоматически, а не выбран вручную
        val autoLandmark = filterLandmarkSource == LandmarkSource.PREVIOUS && previousExerciseCustom == null

        // check day
        val checkDayAvailable = filterLandmarkSource == LandmarkSource.PREVIOUS
                && previousExerciseCustom == null && workout.dayId != null
        val checkDay = filterCheckDay

        // check strategy
        val checkStrategyAvailable = filterLandmarkSource == LandmarkSource.PREVIOUS
                && previousExerciseCustom == null && wExercise.rule != null
        val checkStrategy = filterCheckStrategy

        // check measures
        val checkMeasuresAvailable = filterLandmarkSource == LandmarkSource.PREVIOUS && previousExerciseCustom == null
        val checkMeasures = filterCheckMeasures

        // check visual label
        val checkVisualLabelAvailable = filterLandmarkSource == LandmarkSource.PREVIOUS
                && previousExerciseCustom == null && wExercise.color != null
        val checkVisualLabel = filterCheckVisualLabel

        // ориентир выбран вручную
        val customLandmark = filterLandmarkSource == LandmarkSource.PREVIOUS && previousExerciseCustom != null

        // dynamic remark string
        val remarkStr = getRemark()

        // dynamic params visibility
        val paramsVisible = filterParamsVisible

        _filterSectionFlow.value = FilterSectionData(
            paramsVisible,
            filterLandmarkSource,
            previousLandmarkSourceAvailable,
            plannedLandmarkSourceAvailable,
            filterHideWarmUpSets,
            hideWarmUpSetsAvailable,
            autoLandmark,
            checkDay,
            checkDayAvailable,
            checkStrategy,
            checkStrategyAvailable,
            checkMeasures,
            checkMeasuresAvailable,
            checkVisualLabel,
            checkVisualLabelAvailable,
            customLandmark,
            remarkStr,
            editFilterEnabled
        )
    }

    private fun getRemark(): String? {
        return when (filterLandmarkSource) {
            LandmarkSource.PREVIOUS -> {
                val landmark = landmarkWExercise
                if (landmark == null) {
                    resProvider.getStr(R.string.wExercise_noPreviousResults_msg)
                } else {
                    // The landmark's workout must exist; !! throws if the repository returns null.
                    val prevWorkout = workoutRepo.getWorkout(landmark.workoutId)!!
                    // An unfinished previous workout has no finish time, so the "days ago" part
                    // stays empty.
                    val ago = prevWorkout.finishDateTime?.let { finishDateTime ->
                        resProvider.getDaysAgoDescription(
                            workout.startDateTime,
                            finishDateTime
                        )
                    } ?: ""
                    // The day landmark text is used only when the previous workout was linked to a
                    // day.
                    val fromDay =
                        if (prevWorkout.dayId != null) prevWorkout.landmark else ""

                    String.format(
                        resProvider.getStr(R.string.msg_historyComment),
                        localeManager.toHumanDate3(prevWorkout.startDateTime),
                        ago,
                        fromDay,
                    )
                }
            }

            LandmarkSource.PLANNED -> {
                resProvider.getStr(R.string.wExercise_plannedRemark_msg)
            }

            LandmarkSource.NONE -> {
                null
            }
        }
    }

    /** Проверка исходных данных для отображения в таблице на предмет наложения нумерации. */
    private fun isSuperpositionProblemDetected(): Boolean {
        // Rows are scanned from the top and the scan stops at the first row missing either side.
        // After that point no pairs remain, because one-sided rows come only at the end.
        for (diffSetItem in diffSetItems) {
            val curSet: WSet? = diffSetItem.diffSet.currentSet
            val prevSet: WSet? = diffSetItem.diffSet.landmarkSet
            if (curSet == null || prevSet == null) {
                break
            }
            val curEffort: Int? = curSet.effort
            val prevEffort: Int? = prevSet.effort
            // A warm-up set facing a working set means the two sides are numbered out of step.
            if (curEffort == Effort.EFFORT_WARMING.id && prevEffort != Effort.EFFORT_WARMING.id
                || prevEffort == Effort.EFFORT_WARMING.id && curEffort != Effort.EFFORT_WARMING.id
            ) {
                return true
            }
        }
        return false
    }

    private fun updateCommentSectionFlow() {
        _commentSectionFlow.value = CommentSectionData(
            commentStr = wExercise.comment,
            landmarkCommentStr = landmarkWExercise?.comment?.let { "$it*" }
        )
    }

    private fun updateActionsSectionFlow() {
        val wExerciseState = getWExerciseStateUseCase(wExercise)

        _actionSectionFlow.value = ActionSectionData(
            addSetEnabled = isRoot(wExercise) && listOf(
                WExerciseState.WEXERCISE_IN_PROCESS,
                WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE,
                WExerciseState.WEXERCISE_OTHER
            ).contains(wExerciseState),
            startFinishEnabled = listOf(
                WExerciseState.WEXERCISE_PLANNED,
                WExerciseState.WEXERCISE_PLANNED_WITH_SETS
            ).contains(wExerciseState),
            restEnabled = wExercise.isMeasureTime
        )
    }
}
