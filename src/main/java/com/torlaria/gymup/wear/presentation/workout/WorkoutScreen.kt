/*
 * Renders a Wear OS workout screen in Compose from a view model's state. WorkoutScreen collects
 * each view-model flow as Compose state and passes the values, plus view-model method references,
 * down to WorkoutScreenContent. WorkoutScreenContent shows either an error layout or a scrolling
 * list, and lays a spinner over it while loading. The list has four items: timers, headers, the
 * sets section and a grid of action buttons. Every tap goes back up as a callback to the view
 * model. The list state is created once in WorkoutScreen and shared, so view-model commands can
 * scroll back to the top and the scaffold's position indicator follows the same scroll.
 */
package com.torlaria.gymup.wear.presentation.workout

import android.text.format.DateUtils
import androidx.annotation.ColorRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.wear.compose.foundation.lazy.ScalingLazyColumn
import androidx.wear.compose.foundation.lazy.ScalingLazyListState
import androidx.wear.compose.foundation.lazy.rememberScalingLazyListState
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.ButtonDefaults
import androidx.wear.compose.material.CircularProgressIndicator
import androidx.wear.compose.material.Icon
import androidx.wear.compose.material.LocalContentAlpha
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.PositionIndicator
import androidx.wear.compose.material.Scaffold
import androidx.wear.compose.material.Text
import com.torlaria.gymup.common.domain.Effort
import com.torlaria.gymup.common.domain.SetType
import com.torlaria.gymup.core.toDurationAsTime2ByMs
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.wear.R
import com.torlaria.gymup.wear.utils.getScalingParamsByScreenType
import com.torlaria.gymup.wear.utils.rememberSafeWidth
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlin.time.Duration.Companion.seconds

/**
 * Entry point bound to the view model; all state reading and the command-driven scrolling happen
 * here, and everything below receives only plain values and lambdas.
 */
@Composable
fun WorkoutScreen(
    viewModel: WorkoutViewModel
) {
    // collectAsState with no initial value only exists for StateFlow, so every flow here is a
    // StateFlow. The first frame already shows each flow's current value, and every later emission
    // recomposes whatever reads it.
    val finalErrorMsg by viewModel.finalErrorMsgFlow.collectAsState()
    val loadingIndicatorVisible by viewModel.loadingIndicatorVisibleFlow.collectAsState()
    val chronometerTime by viewModel.chronometerTimeFlow.collectAsState()
    val leftTime by viewModel.leftTimeFlow.collectAsState()
    val thExerciseName by viewModel.thExerciseNameFlow.collectAsState()
    val strategyName by viewModel.strategyFlow.collectAsState()
    val wearSetItems by viewModel.wearSetItemFlow.collectAsState()
    val noSetHintVisible by viewModel.noSetHintVisibleFlow.collectAsState()
    val landmark by viewModel.landmarkFlow.collectAsState()
    val finishButtonEnable by viewModel.finishButtonEnableFlow.collectAsState()
    val refreshButtonEnable by viewModel.refreshButtonEnableFlow.collectAsState()

    // The list state is hoisted here so that the command collector below and the position
    // indicator inside WorkoutScreenContent act on the same scroll position.
    val lazyListState: ScalingLazyListState = rememberScalingLazyListState()

    // A Unit key starts this collector once per entry into composition. Every command, whatever
    // its value, scrolls to item 0, the timers row. Because of collectLatest, a newer command
    // cancels a scroll that has not finished.
    LaunchedEffect(Unit) {
        viewModel.commandFlow.collectLatest {
            lazyListState.scrollToItem(0)
        }
    }

    // A null set list becomes empty, so the sets section draws no rows and shows only the hint or
    // the landmark when those are enabled.
    WorkoutScreenContent(
        errorMsg = finalErrorMsg,
        loading = loadingIndicatorVisible,
        eventTime = chronometerTime,
        leftTime = leftTime,
        exerciseName = thExerciseName,
        strategy = strategyName,
        sets = wearSetItems ?: emptyList(),
        noSetHintVisible = noSetHintVisible,
        landmark = landmark,
        finishEnabled = finishButtonEnable,
        refreshEnabled = refreshButtonEnable,
        listState = lazyListState,
        onChClicked = viewModel::onChFromLastTimerEventClicked,
        onLeftTimeClicked = viewModel::onLeftTimeClicked,
        onStrategyClicked = viewModel::onStrategyClicked,
        onSetClicked = viewModel::onSetClicked,
        onNoSetHintClicked = viewModel::onNoSetHintClicked,
        onAddClicked = viewModel::onAddButtonClicked,
        onFinishClicked = viewModel::onFinishButtonClicked,
        onPrevClicked = viewModel::onPrevButtonClicked,
        onNextClicked = viewModel::onNextButtonClicked,
        onRefreshClicked = viewModel::onRefreshButtonClicked,
        onMoreClicked = viewModel::onMoreButtonClicked,
        onQuitClicked = viewModel::onQuitButtonClicked,
        onChronometerTick = viewModel::onChronometerTick
    )
}

/**
 * Stateless body of the screen: it takes only values and callbacks, so it can be composed without
 * a view model.
 */
@Composable
fun WorkoutScreenContent(
    errorMsg: String?,
    loading: Boolean,
    eventTime: Long?,
    leftTime: Long?,
    exerciseName: String?,
    strategy: String?,
    sets: List<WearSetItem>,
    noSetHintVisible: Boolean,
    landmark: String?,
    finishEnabled: Boolean,
    refreshEnabled: Boolean,
    listState: ScalingLazyListState,
    onChClicked: () -> Unit,
    onLeftTimeClicked: () -> Unit,
    onStrategyClicked: () -> Unit,
    onSetClicked: (WearSetItem) -> Unit,
    onNoSetHintClicked: () -> Unit,
    onAddClicked: () -> Unit,
    onFinishClicked: () -> Unit,
    onPrevClicked: () -> Unit,
    onNextClicked: () -> Unit,
    onRefreshClicked: () -> Unit,
    onMoreClicked: () -> Unit,
    onQuitClicked: () -> Unit,
    onChronometerTick: () -> Unit
    ) {
    // The empty timeText lambda means no clock text is drawn at the top. The position indicator
    // reads the same list state the column scrolls.
    Scaffold(
        positionIndicator = { PositionIndicator(listState) },
        timeText = { }
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // A non-null error replaces the whole regular content, not just part of it. The
            // timers, and with them the chronometer's ticking effect, leave composition, and the
            // Quit button becomes the only action.
            if (errorMsg != null) {
                ErrorContent(
                    errorMsg = errorMsg,
                    onQuitButtonClicked = onQuitClicked
                )
            } else {
                RegularContent(
                    chronometerTime = eventTime,
                    leftTime = leftTime,
                    thExerciseName = exerciseName,
                    strategyName = strategy,
                    wearSetItems = sets,
                    noSetHintVisible = noSetHintVisible,
                    landmark = landmark,
                    finishButtonEnable = finishEnabled,
                    refreshButtonEnable = refreshEnabled,
                    lazyListState = listState,
                    onChClicked = onChClicked,
                    onLeftTimeClicked = onLeftTimeClicked,
                    onStrategyClicked = onStrategyClicked,
                    onSetClicked = onSetClicked,
                    onNoSetHintClicked = onNoSetHintClicked,
                    onAddButtonClicked = onAddClicked,
                    onFinishButtonClicked = onFinishClicked,
                    onPrevButtonClicked = onPrevClicked,
                    onNextButtonClicked = onNextClicked,
                    onRefreshButtonClicked = onRefreshClicked,
                    onMoreButtonClicked = onMoreClicked,
                    onChronometerTick = onChronometerTick
                )
            }
            // The spinner comes after the content inside the Box, so it is drawn on top of either
            // branch. fillMaxSize followed by wrapContentSize keeps the spinner at its own size,
            // centered on the screen.
            if (loading) {
                // Loader
                CircularProgressIndicator(
                    modifier = Modifier
                        .fillMaxSize()
                        .wrapContentSize(align = Alignment.Center)
                )
            }
        }
    }
}

/**
 * Builds the scrolling list. Each of the four sections is a single lazy item, so the column scales
 * each section as a whole, and scrollToItem(0) always lands on the timers.
 */
@Composable
private fun RegularContent(
    chronometerTime: Long?,
    leftTime: Long?,
    thExerciseName: String?,
    strategyName: String?,
    wearSetItems: List<WearSetItem>,
    noSetHintVisible: Boolean,
    landmark: String?,
    finishButtonEnable: Boolean,
    refreshButtonEnable: Boolean,
    lazyListState: ScalingLazyListState,
    onChClicked: () -> Unit,
    onLeftTimeClicked: () -> Unit,
    onStrategyClicked: () -> Unit,
    onSetClicked: (WearSetItem) -> Unit,
    onNoSetHintClicked: () -> Unit,
    onAddButtonClicked: () -> Unit,
    onFinishButtonClicked: () -> Unit,
    onPrevButtonClicked: () -> Unit,
    onNextButtonClicked: () -> Unit,
    onRefreshButtonClicked: () -> Unit,
    onMoreButtonClicked: () -> Unit,
    onChronometerTick: () -> Unit
) {
    // The 22 dp value serves as the list's vertical padding and as the base inset for the safe
    // widths. Those widths are requested with insets of 22, 62 and 102 dp: the timers row gets the
    // first, the exercise title the second, and the strategy line the third.
    val edgeSafePadding = 22.dp
    val nameSafeWidth = rememberSafeWidth(edgeSafePadding)
    val nameTitleSafeWidth = rememberSafeWidth(edgeSafePadding + 40.dp)
    val strategySafeWidth = rememberSafeWidth(edgeSafePadding + 80.dp)
    // autoCentering = null keeps the first item at the top instead of centering it. Contents are
    // padded 10 dp at the sides and 22 dp at the top and bottom, with 4 dp between items.
    ScalingLazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = lazyListState,
        contentPadding = PaddingValues(
            horizontal = 10.dp, vertical = edgeSafePadding
        ),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        scalingParams = getScalingParamsByScreenType(),
        autoCentering = null
    ) {
        // timers
        item {
            WorkoutTimers(
                eventTime = chronometerTime,
                leftTime = leftTime,
                safeWidth = nameSafeWidth,
                onChClicked = onChClicked,
                onLeftTimeClicked = onLeftTimeClicked,
                onChronometerTick = onChronometerTick
            )
        }
        // exercise title and strategy name
        item {
            WorkoutHeaders(
                exerciseName = thExerciseName,
                strategy = strategyName,
                nameSafeWidth = nameTitleSafeWidth,
                strategySafeWidth = strategySafeWidth,
                onStrategyClicked = onStrategyClicked
            )
        }
        // previous sets, current set and landmark if available
        item {
            WorkoutSetsSection(
                sets = wearSetItems,
                noSetHintVisible = noSetHintVisible,
                landmark = landmark,
                onSetClicked = onSetClicked,
                onNoSetHintClicked = onNoSetHintClicked
            )
        }
        // buttons
        item {
            WorkoutButtons(
                finishEnabled = finishButtonEnable,
                refreshEnabled = refreshButtonEnable,
                onAddClicked = onAddButtonClicked,
                onFinishClicked = onFinishButtonClicked,
                onPrevClicked = onPrevButtonClicked,
                onNextClicked = onNextButtonClicked,
                onRefreshClicked = onRefreshButtonClicked,
                onMoreClicked = onMoreButtonClicked
            )
        }
    }
}

/**
 * Shows the chronometer and, only when it is positive, the left time. Each element has weight 1f,
 * so with both shown each takes half of the safe width minus the 16 dp of horizontal padding, and
 * alone the chronometer takes all of it.
 */
@Composable
private fun WorkoutTimers(
    eventTime: Long?,
    leftTime: Long?,
    safeWidth: Dp,
    onChClicked: () -> Unit,
    onLeftTimeClicked: () -> Unit,
    onChronometerTick: () -> Unit
) {
    Row(
        modifier = Modifier
            .width(safeWidth)
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        ChronometerText(
            eventTime,
            Modifier
                .weight(1f)
                .clickable(onClick = onChClicked),
            onChronometerTick
        )
        // A null, zero or negative left time hides this text entirely, and the chronometer then
        // spreads across the whole row.
        if (leftTime != null && leftTime > 0L) {
            Text(
                modifier = Modifier
                    .weight(1f)
                    .clickable(onClick = onLeftTimeClicked),
                text = leftTime.toDurationAsTime2ByMs(),
                textAlign = TextAlign.Center,
                color = MaterialTheme.colors.secondary,
                style = MaterialTheme.typography.body2
            )
        }
    }
}

/**
 * The exercise title is always composed, as an empty string when the name is null, so it keeps its
 * place. It wraps to two lines at most and then ends with an ellipsis.
 */
@Composable
private fun WorkoutHeaders(
    exerciseName: String?,
    strategy: String?,
    nameSafeWidth: Dp,
    strategySafeWidth: Dp,
    onStrategyClicked: () -> Unit
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(
            modifier = Modifier
                .width(nameSafeWidth)
                .padding(horizontal = 8.dp),
            text = exerciseName ?: "",
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.title3
        )
        // This skips both null and "". Because the check is negated with .not(), the compiler does
        // not smart-cast strategy to non-null, which is why the text below still needs the ?: ""
        // fallback.
        if (strategy.isNullOrEmpty().not()) {
            Text(
                modifier = Modifier
                    .width(strategySafeWidth)
                    .padding(horizontal = 8.dp)
                    .clickable(onClick = onStrategyClicked),
                text = strategy ?: "",
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colors.onSurfaceVariant,
                style = MaterialTheme.typography.caption2
            )
        }
    }
}

/**
 * Stacks one row per set, then the optional hint, then the optional landmark. Each of the three
 * parts depends only on its own input, so all of them can appear together.
 */
@Composable
private fun WorkoutSetsSection(
    sets: List<WearSetItem>,
    noSetHintVisible: Boolean,
    landmark: String?,
    onSetClicked: (WearSetItem) -> Unit,
    onNoSetHintClicked: () -> Unit
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The index is the set's position in the given list and becomes its 1-based label. Each
        // row's click passes that row's own item to onSetClicked.
        sets.forEachIndexed { index, wearSetItem ->
            SetItem(
                wearSetItem = wearSetItem,
                index = index
            ) { onSetClicked(wearSetItem) }
        }
        // Visibility comes only from the flag, not from whether sets is empty, so the hint can
        // show even alongside set rows.
        if (noSetHintVisible) {
            Text(
                modifier = Modifier
                    .padding(20.dp)
                    .clickable(onClick = onNoSetHintClicked),
                text = stringResource(R.string.wexercise_addFirstSet_msg),
                textAlign = TextAlign.Center,
                fontStyle = FontStyle.Italic,
                style = MaterialTheme.typography.caption1
            )
        }
        // The same negated null-or-empty check as the strategy line: null or "" hides the
        // landmark, and ?: "" is only there to satisfy the compiler.
        if (landmark.isNullOrEmpty().not()) {
            Text(
                modifier = Modifier
                    .padding(horizontal = 8.dp),
                text = landmark ?: "",
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.body2
            )
        }
    }
}

/**
 * Three rows of two 36 dp buttons with 14 dp gaps: add and finish, previous and next, refresh and
 * more. Only finish and refresh can be disabled; the others are always enabled.
 */
@Composable
private fun WorkoutButtons(
    finishEnabled: Boolean,
    refreshEnabled: Boolean,
    onAddClicked: () -> Unit,
    onFinishClicked: () -> Unit,
    onPrevClicked: () -> Unit,
    onNextClicked: () -> Unit,
    onRefreshClicked: () -> Unit,
    onMoreClicked: () -> Unit
) {
    Column(
        modifier = Modifier.padding(vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top
        ) {
            WorkoutActionButton(
                imageVector = Icons.Default.Add,
                onClick = onAddClicked
            )
            WorkoutActionButton(
                imageVector = Icons.Default.Flag,
                onClick = onFinishClicked,
                enabled = finishEnabled
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top
        ) {
            WorkoutActionButton(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                onClick = onPrevClicked,
            )
            WorkoutActionButton(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                onClick = onNextClicked,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top
        ) {
            WorkoutActionButton(
                imageVector = Icons.Default.Refresh,
                onClick = onRefreshClicked,
                enabled = refreshEnabled
            )
            WorkoutActionButton(
                imageVector = Icons.Default.MoreHoriz,
                onClick = onMoreClicked,
            )
        }
    }
}

/**
 * chronometerTime is treated as a start instant in epoch milliseconds, because it is subtracted
 * from System.currentTimeMillis. For example, a start at 1,000,000 and a now of 1,075,500 give 75
 * s, which formatElapsedTime shows as "01:15".
 */
@Composable
private fun ChronometerText(
    chronometerTime: Long?,
    modifier: Modifier = Modifier,
    onTick: () -> Unit
) {
    // The elapsed seconds are kept in remembered state, so the text recomposes when the loop
    // writes a new value.
    val seconds = remember { mutableLongStateOf(0) }
    // Keyed on chronometerTime, so a new start time cancels the running loop and starts a fresh
    // one. A null time stops the ticking and resets the count to 0.
    LaunchedEffect(chronometerTime) {
        if (chronometerTime == null) {
            seconds.longValue = 0L
        } else {
            val updateInterval = 1.seconds
            // The loop ends only when the effect is cancelled, by a key change or by leaving
            // composition; the delay is where cancellation happens. Each pass recomputes from the
            // wall clock instead of adding one, so lateness in the delay never builds up. Integer
            // division truncates, so 1,999 ms shows as 1 s. onTick is the lambda captured when the
            // effect started.
            while (true) {
                val now = System.currentTimeMillis()
                seconds.longValue = (now - chronometerTime) / 1000
                onTick()
                delay(updateInterval)
            }
        }
    }
    // A null start time shows the fixed "--:--" placeholder instead of a formatted zero.
    val formatted = if (chronometerTime != null) {
        DateUtils.formatElapsedTime(seconds.longValue)
    } else "--:--"
    Text(
        modifier = modifier,
        textAlign = TextAlign.Center,
        text = formatted,
        style = MaterialTheme.typography.body2
    )
}

/**
 * Draws one set as a rounded, clickable row: an optional effort stripe, the 1-based number, the
 * measured values, and a star for any set that is not the current one. Non-current rows are drawn
 * at half alpha.
 */
@Composable
private fun SetItem(
    wearSetItem: WearSetItem,
    index: Int,
    onClick: () -> Unit
) {
    // Only the CURRENT set is fully opaque; every other type is drawn at 0.5.
    val alpha = if (wearSetItem.type == SetType.CURRENT) 1f else 0.5f
    // The minimum intrinsic height lets the stripe's fillMaxHeight match the row's content height,
    // with a floor of 40 dp. clip comes before background and clickable, so both the tint and the
    // ripple keep the rounded corners.
    val modifier =
        Modifier
            .fillMaxWidth(0.9f)
            .height(IntrinsicSize.Min)
            .heightIn(min = 40.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.1f)
            )
            .clickable(onClick = onClick)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The transparent resource returned by getEffortColorRes acts as a "no effort" marker. In
        // that case the 8 dp stripe is left out entirely instead of being drawn invisible, so the
        // number moves to the row's edge.
        val effortColor = getEffortColorRes(wearSetItem.effort)
        if (effortColor != android.R.color.transparent) {
            Box(
                modifier = Modifier
                    .width(8.dp)
                    .fillMaxHeight()
                    .background(colorResource(effortColor).copy(alpha = alpha))
            )
        }
        // The provided alpha dims the index and all values of non-current sets. The star added
        // after this block sits outside the provider.
        CompositionLocalProvider(LocalContentAlpha provides alpha) {
            Text(
                modifier = Modifier.padding(start = 4.dp),
                text = "${index + 1}.",
                style = MaterialTheme.typography.caption2
            )
            // Weight 1f gives the values all the width between the number and the optional star,
            // and SpaceEvenly spreads however many values are shown.
            Row (
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each measure flag is checked on its own, so a set can show any combination of
                // weight, distance, time and reps. An enabled measure with no value shows "-".
                if (wearSetItem.weightMeasure) {
                    Text(
                        text = getWeightStr(
                            wearSetItem.weight,
                            wearSetItem.isDoubleWeight
                        ),
                        style = MaterialTheme.typography.body2
                    )
                }
                if (wearSetItem.distanceMeasure) {
                    Text(
                        text = wearSetItem.distance?.toWLN() ?: "-",
                        style = MaterialTheme.typography.body2
                    )
                }
                if (wearSetItem.timeMeasure) {
                    Text(
                        text = wearSetItem.time?.toWLN() ?: "-",
                        style = MaterialTheme.typography.body2
                    )
                }
                if (wearSetItem.repsMeasure) {
                    Text(
                        text = wearSetItem.reps?.toWLN() ?: "-",
                        style = MaterialTheme.typography.body2
                    )
                }
            }
        }
        // Marks every set that is not the current one; its color is set explicitly.
        if (wearSetItem.type != SetType.CURRENT) {
            Text(
                modifier = Modifier.padding(end = 4.dp),
                text = "*",
                color = MaterialTheme.colors.onSurface,
                style = MaterialTheme.typography.body2
            )
        }
    }
}

/**
 * Centered error message at 80% of the width, followed by a single Quit button.
 */
@Composable
private fun ErrorContent(
    errorMsg: String,
    onQuitButtonClicked: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            modifier = Modifier.fillMaxWidth(0.8f),
            textAlign = TextAlign.Center,
            text = errorMsg,
            style = MaterialTheme.typography.body1
        )
        WorkoutActionButton(
            imageVector = Icons.AutoMirrored.Filled.ExitToApp,
            onClick = onQuitButtonClicked,
        )
    }
}

/**
 * Shared round 36 dp button with a 24 dp icon in the orange pastel color on the surface
 * background. The null content description gives the icon no spoken label.
 */
@Composable
private fun WorkoutActionButton(
    imageVector: ImageVector,
    onClick: () -> Unit,
    enabled: Boolean = true
) {
    Button(
        onClick = onClick,
        modifier = Modifier.size(36.dp),
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = MaterialTheme.colors.surface,
            contentColor = colorResource(R.color.orange_pastel)
        ),
    ) {
        Icon(
            imageVector = imageVector,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = colorResource(R.color.orange_pastel)
        )
    }
}

/**
 * A null weight shows "-". A double weight is prefixed with the multiplication sign, giving "2×"
 * followed by weight.toWLN(); a single weight is just weight.toWLN().
 */
private fun getWeightStr(weight: Float?, isDoubleWeight: Boolean): String {
    if (weight == null) return "-"
    return buildString {
        if (isDoubleWeight) {
            append("2\u00D7")
        }
        append(weight.toWLN())
    }
}

/**
 * Maps each of the five effort levels to a pastel color resource. Null, or any other value, falls
 * back to android's transparent color, which SetItem reads as "draw no stripe".
 */
@ColorRes
private fun getEffortColorRes(effort: Effort?): Int {
    return when (effort) {
        Effort.EFFORT_WARMING -> R.color.gray_pastel
        Effort.EFFORT_EASY -> R.color.green_pastel
        Effort.EFFORT_NORMAL -> R.color.yellow_pastel
        Effort.EFFORT_HARD -> R.color.orange_pastel
        Effort.EFFORT_LIMIT -> R.color.red_pastel
        else -> android.R.color.transparent
    }
}
