/*
 * Holds the fixed composable pieces the More screen reuses: a time text header, a 40 dp bottom
 * spacer, and a label and an icon for each of two notification actions. Each lambda is built once,
 * as a private field, when the object is first used. Its getter then returns that same instance,
 * so callers share one object rather than building a new lambda on every composition. Each
 * lambda's receiver type says where it fits: RowScope for labels, BoxScope for icons and
 * ScalingLazyListItemScope for the spacer.
 */
package com.torlaria.gymup.wear.presentation.more

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.wear.compose.foundation.lazy.ScalingLazyListItemScope
import androidx.wear.compose.material.Icon
import androidx.wear.compose.material.Text
import androidx.wear.compose.material.TimeText

import com.torlaria.gymup.wear.R

/**
 * Static composable pieces of the More screen
 */
internal object `ComposableSingletons$MoreScreenKt` {
    private val timeText: @Composable () -> Unit = {
        TimeText()
    }

    /**
     * As an item in a scaling lazy list, it adds 40 dp of empty space after the items before it.
     */
    private val bottomSpacer: @Composable ScalingLazyListItemScope.() -> Unit = {
        Spacer(Modifier.height(40.dp))
    }

    private val allowNotificationsLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.more_allowNotifications_action))
    }

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it.
     */
    private val allowNotificationsIcon: @Composable BoxScope.() -> Unit = {
        Icon(Icons.Default.NotificationsActive, contentDescription = null)
    }

    private val hideNotificationLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.more_hideNotification_action))
    }

    private val hideNotificationIcon: @Composable BoxScope.() -> Unit = {
        Icon(Icons.Default.VisibilityOff, contentDescription = null)
    }

    /**
     * Each getter returns the stored field unchanged, so repeated calls give the identical lambda
     * instance.
     */
    fun `getLambda$1432346877$GymUp_gymup_wear_11_47_01_freeRelease`(): @Composable () -> Unit {
        return timeText
    }

    fun `getLambda$_1258609156$GymUp_gymup_wear_11_47_01_freeRelease`(): @Composable ScalingLazyListItemScope.() -> Unit {
        return bottomSpacer
    }

    fun `getLambda$1923300198$GymUp_gymup_wear_11_47_01_freeRelease`(): @Composable RowScope.() -> Unit {
        return allowNotificationsLabel
    }

    fun `getLambda$_907619303$GymUp_gymup_wear_11_47_01_freeRelease`(): @Composable BoxScope.() -> Unit {
        return allowNotificationsIcon
    }

    fun `getLambda$543514885$GymUp_gymup_wear_11_47_01_freeRelease`(): @Composable RowScope.() -> Unit {
        return hideNotificationLabel
    }

    fun `getLambda$2007562680$GymUp_gymup_wear_11_47_01_freeRelease`(): @Composable BoxScope.() -> Unit {
        return hideNotificationIcon
    }
}
