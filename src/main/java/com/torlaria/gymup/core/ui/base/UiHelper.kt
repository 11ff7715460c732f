/*
 * Contract that the host activity implements and that fragments reach by casting their activity.
 * It covers state shared by every screen (toolbar texts, the action mode, whether insets are
 * already applied) plus dialogs, snackbars, purchase screens and intent checks. Dialog results
 * come back through CommentListener.
 */
package com.torlaria.gymup.core.ui.base

import android.content.Intent
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment

interface UiHelper {
    /**
     * When true, MyFragment and its subclasses skip their own inset padding.
     */
    var areInsetsAdded: Boolean

    var toolbarTitle: String?
    var toolbarSubTitle: String?

    var actionMode: ActionMode?

    fun getAppReleaseNotes(): String?
    fun tryToShowInAppReviewDialog(place: String)

    fun showDeleteDialog(descriptions: List<String> = emptyList(), callback: () -> Unit)
    fun startActionMode(callback: ActionMode.Callback)
    fun finishActionMode()
    fun hideKeyboard()

    fun showCommonSnackbar(msg: String, btnName: String? = null, onActionClicked: (() -> Unit)? = null)
    fun showAvailableInProSnackbar(from: String, msg: String? = null, actionText: String? = null)
    /**
     * The runnable is meant to run after delayInSec seconds unless cancelAutoForward stops it.
     */
    fun showAutoActionSnackbar(mainMsg: String, delayInSec: Int, runnable: Runnable)
    fun cancelAutoForward(cancelledByUser: Boolean, cancelIfOlderMs: Long? = null)

    fun showHintDialog(hint: String)
    fun showHintDialog(@StringRes res: Int)
    fun showCommentDialog(savedComment: String?, listener: CommentListener)
    fun show1ValueBottomDialog(savedValue: String?, editedValue: String?, hint: String?, multiline: Boolean, listener: CommentListener)
    fun showErrorResultDialog(text: String? = null)
    fun showSuccessResultDialog(text: String? = null)

    fun openPurchaseScreen(from: String)
    fun showSuccessPaymentDialog()

    /**
     * Both base fragments expose this unchanged through their own checkIntent.
     */
    fun checkIntent(intent: Intent): Boolean

    /**
     * Each base fragment calls this from onResume, passing itself.
     */
    fun manageActivityByFragment(fragment: Fragment)
    /**
     * Nullable. MyFragment compares it with the id it recorded at creation to detect a user
     * change.
     */
    fun getCurrentUserId(): Long?
    fun getRootView(): View?
}
