/*
 * Sealed set of actions for local backup presentation; the restore-confirmation and share actions
 * carry the LocalBackup they act on, and the rest are parameterless singletons.
 */
package com.torlaria.gymup.backup_local.presentation

import com.torlaria.gymup.backup_local.domain.entity.LocalBackup

sealed class Action {
	data object PickFile : Action()
	class ConfirmRestoring(val localBackup: LocalBackup) : Action() // уточнить заменить все данные после восстановления?
	data object ShowPickFileError : Action()
	data object ShowDeletingError : Action()
	data object CongratsRestoringAndSuggestAppRelaunch : Action()
	class ShareBackup(val localBackup: LocalBackup) : Action()
}
