/*
 * Contract for UI services a host offers to screens: dialogs, snackbars, action mode, keyboard
 * hiding, toolbar text and purchase entry points. BaseActivity already declares checkIntent,
 * showSuccessPaymentDialog and areInsetsAdded as public members with matching signatures. A
 * BaseActivity subclass implementing this interface therefore gets those members from it and must
 * supply the rest. Default arguments declared here apply when callers use the interface type.
 */
package com.torlaria.gymup.appcore.ui.base

import android.content.Intent
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment

interface UiHelper {
    fun checkIntent(intent: Intent): Boolean
    fun showSuccessPaymentDialog()
    fun showHintDialog(@StringRes res: Int)
    fun showHintDialog(hint: String?)
    fun show1ValueBottomDialog(
        savedValue: String?,
        editedValue: String?,
        title: String,
        hint: String?,
        multiline: Boolean,
        listener: CommentListener
    )
    fun showCommentDialog(
        savedComment: String?,
        listener: CommentListener
    )
    fun showSuccessResultDialog(text: String? = null)
    fun showErrorResultDialog(text: String? = null)
    /**
     * descriptions defaults to an empty list; callback is the action to run on delete.
     */
    fun showDeleteDialog(descriptions: List<String?> = emptyList(), callback: () -> Unit)
    fun manageActivityByFragment(fragment: Fragment)
    fun showAutoActionSnackbar(mainMsg: String, delayInSec: Int, runnable: Runnable)
    fun cancelAutoForward(cancelledByUser: Boolean, cancelIfOlderMs: Long? = null)
    fun startActionMode(callback: ActionMode.Callback)
    fun finishActionMode()
    fun hideKeyboard()

    fun tryToShowInAppReviewDialog(place : String)
    fun showAvailableInProSnackbar(
        from: String,
        msg: String? = null,
        actionText: String? = null
    )
    fun openPurchaseScreen(from: String)

    /**
     * BaseActivity's public var of the same name fulfils this property for its subclasses.
     */
    var areInsetsAdded: Boolean
    var toolbarTitle: String?
    var toolbarSubTitle: String?
    val currentUserId: Long?
    var actionMode: ActionMode?
    val rootView: View
    val appReleaseNotes: String?

    fun showCommonSnackbar(msg: String, btnName: String? = null, onActionClicked: (() -> Unit)? = null)
}
