/*
 * Shows a Wear OS screen with a title and two chips: one requests the post-notifications
 * permission and one hides a notification. MoreScreen collects two StateFlows from MoreViewModel
 * into booleans. It passes them, with click lambdas that call back into the view model, to the
 * stateless MoreContent. MoreContent builds a scaling list whose scroll state it shares with the
 * position indicator. The booleans decide which chips are enabled and which item the list centres
 * on.
 */
package com.torlaria.gymup.wear.presentation.more

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.wear.compose.foundation.lazy.AutoCenteringParams
import androidx.wear.compose.foundation.lazy.ScalingLazyColumn
import androidx.wear.compose.foundation.lazy.rememberScalingLazyListState
import androidx.wear.compose.material.Chip
import androidx.wear.compose.material.ChipDefaults
import androidx.wear.compose.material.Icon
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.PositionIndicator
import androidx.wear.compose.material.Scaffold
import androidx.wear.compose.material.Text
import androidx.wear.compose.material.TimeText

import com.torlaria.gymup.wear.R
import com.torlaria.gymup.wear.utils.getScalingParamsByScreenType

@Composable
fun MoreScreen(
    viewModel: MoreViewModel,
) {
    // Each collected value triggers a recomposition when its flow emits, so the chips' enabled
    // state follows the view model without any manual refresh.
    val grantPostNotificationsPermissionButtonEnable by viewModel
        .grantPermissionButtonEnableFlow
        .collectAsState()
    val hideNotificationButtonEnable by viewModel
        .hideNotificationButtonEnableFlow
        .collectAsState()

    MaterialTheme {
        // Keyed on viewModel, the remembered lambdas stay the same instances across recompositions
        // and are rebuilt only if a different view model is passed in.
        MoreContent(
            grantEnabled = grantPostNotificationsPermissionButtonEnable,
            hideEnabled = hideNotificationButtonEnable,
            onGrantClick = remember(viewModel) {
                { viewModel.onGrantPostNotificationsPermissionClicked() }
            },
            onHideClick = remember(viewModel) {
                { viewModel.onHideNotificationClicked() }
            },
        )
    }
}

@Composable
fun MoreContent(
    grantEnabled: Boolean,
    hideEnabled: Boolean,
    onGrantClick: () -> Unit,
    onHideClick: () -> Unit,
) {
    // One state object is handed to both the list and the PositionIndicator, so the indicator
    // tracks the list's actual scroll position.
    val scalingLazyListState = rememberScalingLazyListState()

    Scaffold(
        timeText = {
            TimeText()
        },
        positionIndicator = {
            PositionIndicator(scalingLazyListState = scalingLazyListState)
        },
    ) {
        // Item order matters for centering: the title is index 0, the grant chip 1 and the hide
        // chip 2. For example, with grantEnabled false the list centres on index 2, the hide chip.
        ScalingLazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = scalingLazyListState,
            // Center on the grant chip while it is enabled, otherwise on the hide chip
            autoCentering = AutoCenteringParams(
                itemIndex = if (grantEnabled) 1 else 2
            ),
            contentPadding = PaddingValues(horizontal = 10.dp),
            scalingParams = getScalingParamsByScreenType(),
            content = {
                item { Title(title = stringResource(id = R.string.screen_more_title)) }

                item {
                    // When grantEnabled is false the chip is drawn disabled and onGrantClick is
                    // not invoked on tap.
                    Chip(
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(text = stringResource(id = R.string.screen_more_grant_post_notifications_permission_chip)) },
                        onClick = onGrantClick,
                        icon = { Icon(imageVector = Icons.Filled.Notifications, contentDescription = null) },
                        colors = ChipDefaults.chipColors(
                            backgroundColor = MaterialTheme.colors.surface
                        ),
                        enabled = grantEnabled
                    )
                }

                item {
                    // Enabled independently of the grant chip, so both, either or neither may be
                    // tappable at once.
                    Chip(
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(text = stringResource(id = R.string.screen_more_hide_notification_chip)) },
                        onClick = onHideClick,
                        icon = { Icon(imageVector = Icons.Filled.Clear, contentDescription = null) },
                        colors = ChipDefaults.chipColors(
                            backgroundColor = MaterialTheme.colors.surface
                        ),
                        enabled = hideEnabled
                    )
                }
            })
    }
}

/**
 * The screen's heading, first item of the list.
 */
@Composable
private fun Title(title: String) {
    // Fills the width and centres its text so the heading lines up over the full-width chips
    // below.
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = title,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.title3,
    )
}
