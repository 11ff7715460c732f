package com.torlaria.gymup.appcore.ui.base.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.appcore.ui.base.UiHelper
import com.torlaria.gymup.appcore.utils.positiveOrNull

/**
 * Базовый класс для всех фрагментов приложения.
 */
abstract class MyFragment : Fragment() {

    /**
     * The cast fails if read before attach or if the host activity is not a UiHelper. Lazy keeps
     * the first host it sees.
     */
    protected val uiHelper: UiHelper by lazy { activity as UiHelper }

    protected var toolbarTitle: String? = null
        set(value) {
            field = value
            // Every assignment pushes the value to the shared toolbar, so reassigning re-applies
            // it.
            uiHelper.toolbarTitle = field
        }

    protected var toolbarSubTitle: String? = null
        set(value) {
            field = value
            uiHelper.toolbarSubTitle = field
        }

    // True allows setting toolbar subtitle at fragment resuming or not.
    protected var allowToolbarSubtitleChanging = true

    /**
     * View, that will get padding based on system bars and keyboard insets.
     */
    open var viewForInsets: View? = null

    /** Сохраняется в bundle и восстанавливается из него при пересоздании фрагмента,
     * иначе берется [uiHelper.currentUserId]. */
    private var userIdOnFragmentCreate: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key reads as 0, and an unknown id is saved as -1. Neither is positive, so the
        // current user id is used instead.
        userIdOnFragmentCreate = savedInstanceState?.getLong(BUNDLE_KEY_USER_ID)?.positiveOrNull()
            ?: uiHelper.currentUserId
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A subclass must set viewForInsets before this call, or the root view gets the padding.
        addInsetsIfNotAddedByActivity(viewForInsets ?: view)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A Bundle cannot hold a null Long, so -1 stands for no id.
        outState.putLong(BUNDLE_KEY_USER_ID, userIdOnFragmentCreate ?: -1)
    }

    override fun onResume() {
        super.onResume()
        uiHelper.manageActivityByFragment(this)
        // This re-applies the title after another fragment may have changed the toolbar. A null
        // title is left untouched.
        toolbarTitle?.let { toolbarTitle = it }
        if (allowToolbarSubtitleChanging) {
            // The self-assignment runs the setter, so even a null subtitle is pushed.
            toolbarSubTitle = toolbarSubTitle
        }
        checkIfSameUserOrGoBack()
    }

    /**
     * Adds insets listener by [ViewCompat] methods only if activity hasn't added insets itself.
     */
    private fun addInsetsIfNotAddedByActivity(view: View) {
        // Padding is skipped here so the activity's insets are not applied a second time.
        if (uiHelper.areInsetsAdded) return
        ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, windowInsets: WindowInsetsCompat ->
            val insets = windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime()
            )
            v.updatePadding(
                left = insets.left,
                top = insets.top,
                right = insets.right,
                bottom = insets.bottom
            )
            // The insets are returned unconsumed so child views still receive them.
            windowInsets
        }
    }


    /**
     * Обновляем фрагмент или возвращаемся назад, если id текущего пользователя отличается
     * от id пользователя на момент создания текущего фрагмента.
     * */
    fun checkIfSameUserOrGoBack() {
        // Fragments that are not a UserChangeController never react. Every level except UPDATE
        // pops back.
        if (this is UserChangeController && uiHelper.currentUserId != userIdOnFragmentCreate) {
            if (userIntegrationLevel == UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE) {
                updateFragmentByRenavigate()
                return
            }
            // The pop happens only when an entry exists below, so the start destination is never
            // popped.
            if (findNavController().previousBackStackEntry != null) {
                findNavController().popBackStack()
            }
        }
    }

    /**
     * Navigates to the current destination with [NavOptions] having setPopUpTo for fragment that
     * is currently displayed.
     */
    private fun updateFragmentByRenavigate() {
        val controller = findNavController()
        val destination = controller.currentDestination
        if (destination != null) {
            val destinationId = destination.id
            val arguments = controller.currentBackStackEntry?.arguments
            // Popping this destination inclusively and navigating again replaces it with a fresh
            // instance with the same arguments. saveState false drops the old state.
            controller.navigate(
                destinationId,
                arguments,
                NavOptions.Builder()
                    .setPopUpTo(destinationId, inclusive = true, saveState = false)
                    .build()
            )
        }
    }

    fun checkIntent(intent: Intent): Boolean {
        return uiHelper.checkIntent(intent)
    }

    companion object {
        const val BUNDLE_KEY_USER_ID = "KEY_SAVED_VALUE"
    }

}
