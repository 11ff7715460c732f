/*
 * Shows a watch screen for entering one exercise set: SetScreen reads every value from
 * SetViewModel's state flows and hands them to the stateless SetContent, then routes user input
 * back to the view model. SetContent lays the values out in a rotary-scrollable ScalingLazyColumn
 * with a title, an optional strategy line, one row per measure the view model supplies, an effort
 * picker and an add button. The column holds focus so the crown can scroll it, and tapping a
 * measure label gives focus back to it. A loading spinner sits over the whole screen while the
 * view model reports loading.
 */
package com.torlaria.gymup.wear.presentation.set

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.rotary.onRotaryScrollEvent
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.wear.compose.foundation.lazy.ScalingLazyColumn
import androidx.wear.compose.foundation.lazy.rememberScalingLazyListState
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.ButtonDefaults
import androidx.wear.compose.material.CircularProgressIndicator
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.PositionIndicator
import androidx.wear.compose.material.Scaffold
import androidx.wear.compose.material.Text
import androidx.wear.compose.material.TimeText
import com.torlaria.gymup.common.domain.Effort
import com.torlaria.gymup.wear.R
import com.torlaria.gymup.wear.presentation.set.widget.SetEffortItem
import com.torlaria.gymup.wear.presentation.set.widget.SetMeasureItem
import com.torlaria.gymup.wear.utils.getScalingParamsByScreenType
import com.torlaria.gymup.wear.utils.rememberSafeWidth
import kotlinx.coroutines.launch

/**
 * Collects the view model's flows into Compose state, so each new emission recomposes SetContent
 * with fresh values, and wraps the view model calls in callbacks.
 */
@Composable
fun SetScreen(
    viewModel: SetViewModel,
) {
    // collectAsState reads each flow's current value on the first composition, so the screen never
    // waits for a first emission.
    val isLoadingIndicatorVisible by viewModel.loadingIndicatorVisibleFlow.collectAsState()
    val exerciseName by viewModel.thExerciseNameFlow.collectAsState()
    val strategy by viewModel.strategyFlow.collectAsState()
    val weightMeasure by viewModel.weightFlow.collectAsState()
    val distanceMeasure by viewModel.distanceFlow.collectAsState()
    val repsMeasure by viewModel.repsFlow.collectAsState()
    val timeMeasure by viewModel.timeFlow.collectAsState()
    val effort by viewModel.effortFlow.collectAsState()
    val addButtonEnabled by viewModel.addButtonEnableFlow.collectAsState()

    // The Box stacks its children in order, so the spinner added after SetContent is drawn on top
    // of it.
    Box(modifier = Modifier.fillMaxSize()) {
        SetContent(
            exerciseName = exerciseName,
            strategy = strategy,
            weight = weightMeasure,
            distance = distanceMeasure,
            reps = repsMeasure,
            time = timeMeasure,
            effort = effort,
            addButtonEnabled = addButtonEnabled,
            onMeasureEntered = remember(viewModel) { { type, value -> viewModel.onMeasureEntered(type, value) } },
            onEffortChanged = remember(viewModel) { { effort -> viewModel.onEffortChanged(effort) } },
            onAddClicked = remember(viewModel) { { viewModel.onAddClicked() } },
        )

        // While loading, the spinner fills the screen and is centred by wrapContentSize. The
        // content below stays composed.
        if (isLoadingIndicatorVisible) {
            CircularProgressIndicator(modifier = Modifier
                .fillMaxSize()
                .wrapContentSize(Alignment.Center))
        }
    }
}

/**
 * Stateless layout: it only renders what it is given and reports input through the three
 * callbacks. A null measure hides its row, and a null effort is passed on to SetEffortItem as is.
 */
@Composable
fun SetContent(
    exerciseName: String?,
    strategy: String?,
    weight: SetViewModel.SetMeasure?,
    distance: SetViewModel.SetMeasure?,
    reps: SetViewModel.SetMeasure?,
    time: SetViewModel.SetMeasure?,
    effort: Effort?,
    addButtonEnabled: Boolean,
    onMeasureEntered: (SetViewModel.MeasureType, Float?) -> Unit,
    onEffortChanged: (Effort?) -> Unit,
    onAddClicked: () -> Unit,
) {
    // This list state is shared by the PositionIndicator, the rotary handler and the column, so
    // the indicator follows both crown and touch scrolling.
    val columnState = rememberScalingLazyListState()
    // The requester is attached to the column, and rotary events only reach the focused node, so
    // the column must hold focus for the crown to scroll it.
    val focusRequester = remember { FocusRequester() }
    val coroutineScope = rememberCoroutineScope()

    // Keyed on Unit, this asks for focus once, when the content first enters composition, and not
    // again on recomposition.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // The same 22.dp sets the column's vertical padding and is passed to rememberSafeWidth for the
    // title width.
    val screenPadding = 22.dp
    val titleWidth = rememberSafeWidth(screenPadding)
    // The strategy line is measured with 40.dp more than the title's padding.
    val strategyWidth = rememberSafeWidth(40.dp + screenPadding)
    Scaffold(
        positionIndicator = { PositionIndicator(scalingLazyListState = columnState) },
        timeText = { TimeText() },
    ) {
        // Each rotary event is turned into a pixel scroll of columnState.
        ScalingLazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .onRotaryScrollEvent {
                    // scrollBy is a suspend function, so it runs in the composition's coroutine
                    // scope and does not block the event callback.
                    coroutineScope.launch {
                        columnState.scrollBy(it.verticalScrollPixels)
                    }
                    // Returning true marks the rotary event as consumed.
                    true
                }
                .focusRequester(focusRequester),

            state = columnState,
            verticalArrangement = Arrangement.spacedBy(0.dp),
            contentPadding = PaddingValues(horizontal = 10.dp, vertical = screenPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
            scalingParams = getScalingParamsByScreenType(),
        ) {
            // A null exercise name shows as empty text rather than as the word "null". Long names
            // are cut to two lines with an ellipsis.
            item {
                Text(
                    modifier = Modifier.width(titleWidth),
                    style = MaterialTheme.typography.title3,
                    text = "${exerciseName ?: ""}",
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
            // The strategy row is only added when the text is non-null and non-empty, so an empty
            // string adds no blank row.
            if (!strategy.isNullOrEmpty()) {
                item {
                    Text(
                        modifier = Modifier.width(strategyWidth),
                        style = MaterialTheme.typography.caption2,
                        text = strategy,
                        textAlign = TextAlign.Center,
                        color = MaterialTheme.colors.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
            }
            // Only measures the view model emits as non-null get a row. In the callback below, the
            // inner it is the entered Float? value, not the outer measure; the lambda tags it with
            // MeasureType.WEIGHT before calling onMeasureEntered.
            weight?.let {
                item {
                    SetMeasureItem(
                        measureTitle = it.measureTitle,
                        measureValue = it.measureValue,
                        measureStep = it.measureStep,
                        measureFormula = it.measureFormula,
                        onMeasureEntered = remember(onMeasureEntered) {
                            { onMeasureEntered(SetViewModel.MeasureType.WEIGHT, it) }
                        },
                        onLabelClick = remember { { focusRequester.requestFocus() }},
                    )
                }
            }
            // Same pattern as weight, tagged DISTANCE. remember(onMeasureEntered) builds the
            // tagging lambda again only when the callback changes, and SetScreen keeps that
            // callback stable per view model.
            distance?.let {
                item {
                    SetMeasureItem(
                        measureTitle = it.measureTitle,
                        measureValue = it.measureValue,
                        measureStep = it.measureStep,
                        measureFormula = it.measureFormula,
                        onMeasureEntered = remember(onMeasureEntered) {
                            { onMeasureEntered(SetViewModel.MeasureType.DISTANCE, it) }
                        },
                        onLabelClick = remember { { focusRequester.requestFocus() }},
                    )
                }
            }
            // Same pattern, tagged REPS. Tapping the label calls requestFocus on the column's
            // requester, so the crown scrolls the list again.
            reps?.let {
                item {
                    SetMeasureItem(
                        measureTitle = it.measureTitle,
                        measureValue = it.measureValue,
                        measureStep = it.measureStep,
                        measureFormula = it.measureFormula,
                        onMeasureEntered = remember(onMeasureEntered) {
                            { onMeasureEntered(SetViewModel.MeasureType.REPS, it) }
                        },
                        onLabelClick = remember { { focusRequester.requestFocus() }},
                    )
                }
            }
            // Same pattern, tagged TIME. This is the last measure row, so the rows appear in the
            // order weight, distance, reps, time.
            time?.let {
                item {
                    SetMeasureItem(
                        measureTitle = it.measureTitle,
                        measureValue = it.measureValue,
                        measureStep = it.measureStep,
                        measureFormula = it.measureFormula,
                        onMeasureEntered = remember(onMeasureEntered) {
                            { onMeasureEntered(SetViewModel.MeasureType.TIME, it) }
                        },
                        onLabelClick = remember { { focusRequester.requestFocus() }}
                    )
                }
            }
            // The effort section is always shown, even when effort is null.
            item {
                Column(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
                        style = MaterialTheme.typography.caption1,
                        text = stringResource(R.string.set_effort_title),
                        color = MaterialTheme.colors.secondary,
                    )
                    // The effort callback is passed through unchanged, so each change goes
                    // straight to the view model.
                    SetEffortItem(
                        effort = effort,
                        onEffortChanged = onEffortChanged,
                    )
                }
            }
            // The add button is the last item. addButtonEnabled decides whether taps reach
            // onAddClicked.
            item {
                // The button spans 70% of the item width, with 16.dp of space above it to set it
                // apart from the effort picker.
                Button(
                    modifier = Modifier
                        .fillMaxWidth(0.7f)
                        .padding(top = 16.dp),
                    onClick = onAddClicked,
                    enabled = addButtonEnabled,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = MaterialTheme.colors.surface,
                        contentColor = colorResource(id = R.color.orange_pastel)
                    ),
                ) { Text(stringResource(R.string.set_add_action)) }
            }
        }
    }
}

@Composable
fun SetScreenPreview() {
    MaterialTheme {

    }
}
