/*
 * Base for view models that exposes a read-only stream of shared commands such as opening a URL;
 * having no replay, commands emitted while nobody collects are dropped.
 */
package com.torlaria.gymup.common.presentation.base

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

abstract class BaseViewModel : ViewModel() {
    sealed class BaseCommand {
        class NavigateToUrl(val url: String) : BaseCommand()
    }

    private val _baseCommandsFlow = MutableSharedFlow<BaseCommand>()

    /**
     * Поток команд, общих для разных вью моделей.
     */
    val baseCommandsFlow: SharedFlow<BaseCommand> = _baseCommandsFlow.asSharedFlow()

}
