/*
 * Base fragment that routes toolbar texts to the host activity through UiHelper, pads a view for
 * system bars and the keyboard unless the activity already did, and re-registers with the activity
 * on each resume. It remembers the user who was current at creation, keeps that id across
 * recreation in the saved bundle, and compares it with the current user on resume. On a mismatch,
 * screens implementing UserChangeController are reloaded or popped.
 */
package com.torlaria.gymup.core.ui.base.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.core.ui.base.UiHelper
import com.torlaria.gymup.core.utils.positiveOrNull

abstract class MyFragment : Fragment() {

    companion object {
        const val BUNDLE_KEY_USER_ID = "KEY_SAVED_VALUE"
    }

    /**
     * The cast is made lazily on first use, which is already in onCreate. It throws if the
     * activity does not implement UiHelper.
     */
    protected val uiHelper by lazy { activity as UiHelper }
    /**
     * Every assignment is pushed to the activity, even of an unchanged value, and onResume relies
     * on that.
     */
    protected var toolbarTitle: String? = null
        set(value) {
            field = value
            uiHelper.toolbarTitle = field
        }
    protected var toolbarSubTitle: String? = null
        set(value) {
            field = value
            uiHelper.toolbarSubTitle = field
        }
    protected var allowToolbarSubtitleChanging = true
    private var userIdOnFragmentCreate: Long? = null  // для UserIntegrationLevel
    /**
     * This must be set before super.onViewCreated runs. While it is null, the root view gets the
     * padding.
     */
    open var viewForInsets: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh instance has no bundle and takes the current user id. After recreation the id
        // saved in onSaveInstanceState is used.
        userIdOnFragmentCreate = savedInstanceState
            ?.getLong(BUNDLE_KEY_USER_ID)
            ?.positiveOrNull() // otherwise -1 for save null value
            ?: uiHelper.getCurrentUserId()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        addInsetsIfNotAddedByActivity(viewForInsets ?: view)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(BUNDLE_KEY_USER_ID, userIdOnFragmentCreate ?: -1) // -1 for save null value
    }

    override fun onResume() {
        super.onResume()
        uiHelper.manageActivityByFragment(this)

        // if value was change in heir class, set it to uiHelper
        toolbarTitle?.let {
            toolbarTitle = it
        }
        // Unlike the title, a null subtitle is pushed too, unless a subclass turned this flag off.
        if (allowToolbarSubtitleChanging) {
            toolbarSubTitle = toolbarSubTitle
        }
        checkIfSameUserOrGoBack()
    }

    /**
     * Applies system bar and IME insets as padding, unless the activity already added them.
     */
    private fun addInsetsIfNotAddedByActivity(view: View) {
        if (uiHelper.areInsetsAdded) return

        // The view's own padding on all four sides is replaced by the union of system bar and
        // keyboard insets, so the bottom grows while the keyboard is open. The insets are returned
        // unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val systemBarsInsets = insets.getInsets(
                WindowInsetsCompat.Type.systemBars()
                        or WindowInsetsCompat.Type.ime()
            )
            v.updatePadding(
                left = systemBarsInsets.left,
                top = systemBarsInsets.top,
                right = systemBarsInsets.right,
                bottom = systemBarsInsets.bottom
            )
            insets
        }
    }

    fun checkIfSameUserOrGoBack() {
        // Example: created under user 3 and resumed under user 7 with a level other than UPDATE,
        // the screen is popped. On the start destination nothing happens.
        if (this !is UserChangeController || uiHelper.getCurrentUserId() == userIdOnFragmentCreate) return

        if (this.userIntegrationLevel == UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE) {
            updateFragmentByRenavigate()
        } else {
            if (findNavController().previousBackStackEntry != null) {
                findNavController().popBackStack()
            }
        }
    }

    private fun updateFragmentByRenavigate() {
        val navController = findNavController()
        val destinationId = navController.currentDestination?.id ?: return
        // The current entry is popped and the same destination is opened with the same arguments.
        // The new instance has no saved state, so it records the new user id.
        navController.navigate(
            resId = destinationId,
            args = navController.currentBackStackEntry?.arguments,
            navOptions = NavOptions.Builder()
                .setPopUpTo(destinationId, inclusive = true, saveState = false)
                .build()
        )
    }

    fun checkIntent(intent: Intent) = uiHelper.checkIntent(intent)
}
