/*
 * Base fragment hosted in MainActivity that keeps the action bar title and subtitle, pads a view
 * for system bars and keyboard unless the activity already does, and watches for a change of the
 * current user. On creation it snapshots the current user, or restores that snapshot after
 * recreation, and saves it again with instance state. Each onResume hands the fragment to the
 * activity, reapplies the toolbar text and compares the live user with the snapshot. Fragments
 * implementing UserChangeController then close or rebuild themselves according to their
 * integration level.
 */
package com.torlaria.gymup.common.presentation.base.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.user.domain.CurrentUser
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import org.koin.android.ext.android.inject

abstract class MyFragment : Fragment() {
    companion object {
        const val BUNDLE_KEY_USER_ID = "KEY_SAVED_VALUE"
    }

    /**
     * Set in onAttach by casting the host, so a host other than MainActivity throws there, and the
     * toolbar setters throw if used before attach.
     */
    protected lateinit var act: MainActivity

    /**
     * The setter pushes the value straight to the action bar; onResume reapplies it after
     * returning from another screen.
     */
    protected var toolbarTitle: String? = null
        set(value) {
            field = value
            act.supportActionBar?.title = field
        }

    protected var toolbarSubTitle: String? = null
        set(value) {
            field = value
            act.supportActionBar?.subtitle = field
        }

    /**
     * @property userOnFragmentCreate Копия текущего пользователя, сохранившаяся при создания фрагмента.
     * Используется на случай, когда во время жизненного цикла требуется проверить,
     * не произошла ли смена пользователя.
     */
    private var userOnFragmentCreate: CurrentUser? = null
    private val userRepo by inject<CurrentUserManager>()

    open var viewForInsets: View? = null
    protected var allowToolbarSubtitleChanging: Boolean = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        act = activity as MainActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userOnFragmentCreate = when (savedInstanceState) {
            // Keeps a separate copy of the user as it was at creation, or null when the manager
            // has no current user.
            null -> userRepo.currentUser?.copy()
            else -> savedInstanceState.getParcelable(BUNDLE_KEY_USER_ID)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Subclasses can point viewForInsets at an inner view; otherwise the root view gets the
        // padding.
        addInsetsIfNotAddedByActivity(viewForInsets ?: view)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(BUNDLE_KEY_USER_ID, userOnFragmentCreate)
    }

    override fun onResume() {
        super.onResume()

        act.manageActivityByFragment(this@MyFragment)

        // при возобновлении фрагмента заполним шапку
        if (toolbarTitle != null)
            // A null title leaves whatever the action bar already shows, whereas the subtitle
            // below is written even when null, clearing one left by another screen.
            act.supportActionBar?.title = toolbarTitle

        if (allowToolbarSubtitleChanging)
            act.supportActionBar?.subtitle = toolbarSubTitle

        checkIfSameUserOrGoBack()
    }

    /**
     * Добавляет отступы под системные панели, если они явно не добавлены активностью
     */
    private fun addInsetsIfNotAddedByActivity(view: View) {
        if (act.areInsetsAdded) return

        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val systemBars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() or
                        WindowInsetsCompat.Type.ime()
            )
            // Replaces the view's own padding; bottom is the larger of navigation bar and
            // keyboard, e.g. nav bar 48 and keyboard 800 give a bottom padding of 800.
            v.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
            )
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }
    }

    /**
     * Проверка на то, не изменился ли во время жизненного цикла этого фрагмента пользователь.
     * При изменении пользователя фрагмент либо обновляется, либо закрывается
     * в зависимости от его UserIntegrationLevel.
     */
    fun checkIfSameUserOrGoBack() {
        if (this !is UserChangeController) return
        // Compared with ==, so two null users count as the same user and nothing happens.
        if (userRepo.currentUser == userOnFragmentCreate) return

        when (getUserIntegrationLevel()) {
            UserIntegrationLevel.NOT_ALLOW_CHANGE,
            UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE -> {
                // With no entry beneath this one, the fragment stays open instead of emptying the
                // back stack.
                if (findNavController().previousBackStackEntry != null)
                    findNavController().popBackStack()
            }

            UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE -> {
                updateFragmentByRenavigate()
            }
        }
    }

    /**
     * Способ корректного обновления фрагмента, если были изменены данные, по которым он
     * существует в системе навигации.
     */
    private fun updateFragmentByRenavigate() {
        val navController = findNavController()
        // Without a current destination there is nothing to rebuild, so it returns silently.
        val currentDestinationId = navController.currentDestination?.id ?: return
        val args = navController.currentBackStackEntry?.arguments
        // Opening the same destination with the same arguments while popping it inclusively swaps
        // this entry for a fresh instance instead of stacking a duplicate; the new instance's
        // onCreate takes a new user snapshot.
        navController.navigate(
            resId = currentDestinationId,
            args = args,
            navOptions = NavOptions.Builder()
                .setPopUpTo(
                    destinationId = currentDestinationId,
                    inclusive = true
                )
                .build()
        )
    }

}
