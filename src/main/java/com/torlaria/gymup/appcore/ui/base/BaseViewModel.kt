/*
 * Base ViewModel exposing a read-only shared flow of commands common to all screens, such as
 * opening a URL.
 */
package com.torlaria.gymup.appcore.ui.base

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

abstract class BaseViewModel : ViewModel() {

    /**
     * Default settings give no replay, so a command emitted while nothing is collecting is never
     * delivered.
     */
    private val _baseCommandsFlow = MutableSharedFlow<BaseCommand>()
    val baseCommandsFlow: SharedFlow<BaseCommand> = _baseCommandsFlow.asSharedFlow()

    // Команды, имеющиеся во всех ViewModel
    sealed class BaseCommand {
        class NavigateToUrl(val url: String) : BaseCommand()
    }
}
