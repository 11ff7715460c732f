/*
 * Base for view models that publish one-off commands, such as opening a URL, through a read-only
 * SharedFlow whose mutable source stays private.
 */
package com.torlaria.gymup.core.ui.base

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

abstract class BaseViewModel : ViewModel() {
    sealed class BaseCommand {
        class NavigateToUrl(val url: String) : BaseCommand()
    }

    /**
     * No replay is set, so a collector only receives commands emitted while it is subscribed.
     */
    private val _baseCommandsFlow = MutableSharedFlow<BaseCommand>()
    val baseCommandsFlow: SharedFlow<BaseCommand> = _baseCommandsFlow.asSharedFlow()
}
