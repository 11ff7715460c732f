/*
 * Screen for adding a new day to a program or editing an existing day's name, short description
 * and color label. onCreate loads the day from DayRepo, or builds an unsaved one numbered after
 * the program's current days, and starts watching the program and day change flows. onCreateView
 * reloads the day if such a change arrived, then fills the form. Color edits go straight into the
 * held Day, while name and description are copied in only when the main action runs, from either
 * the action button or the toolbar menu item. That action either adds the day and opens its day
 * screen, or saves it and goes back.
 */
package com.torlaria.gymup.feature.program.presentation.day.addedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.ActionButtonState
import com.torlaria.gymup.appcore.ui.base.fragment.MainActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.ui.dialog.PickColorFragment
import com.torlaria.gymup.appcore.utils.isEmpty
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.appcore.utils.textOrNull
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.FragmentDayAeBinding
import com.torlaria.gymup.feature.education.domain.TooltipManager
import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

class DayInfoAeFragment : MyFragment(), MainActionButtonController, UserChangeController,
    MenuProvider {

    private val args: DayInfoAeFragmentArgs by navArgs()
    private val tooltipManager: TooltipManager by inject()
    private val programRepo: ProgramRepo by inject()
    private val dayRepo: DayRepo by inject()

    /**
     * Set in onCreateView; the methods below dereference it with !!, so they assume the view
     * exists.
     */
    private var binding: FragmentDayAeBinding? = null
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE
    /**
     * Stays null when a lookup in onCreate fails; later code uses !! because checkEntity has to
     * succeed before the view is built.
     */
    private var day: Day? = null
    /**
     * Raised by the repository flows and cleared by checkEntity once the day has been reloaded.
     */
    private var entityChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A positive dayId edits a stored day; otherwise a fresh Day is built for args.programId.
        // If either lookup returns null, day stays null and the flows are not started, so
        // onCreateView pops back.
        day = if (args.dayId > 0) {
            dayRepo.getDay(args.dayId) ?: return
        } else {  // new day for the program
            val program = programRepo.getProgram(args.programId) ?: return
            // The default name joins the title string with the day count plus one, e.g. a program
            // with 3 days gives "<title> #4". The Long.MIN_VALUE id keeps checkEntity from
            // reloading this unsaved day.
            Day(
                Long.MIN_VALUE,
                args.programId,
                String.format(
                    "%s #%d",
                    getString(R.string.day_day_title),
                    dayRepo.getDays(program.id).size + 1
                ),
                null,
                null,
                System.currentTimeMillis(),
                null
            )
        }
        listenEntityChange()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // onCreateView can run again when the user returns to this fragment, so the day is checked
        // and possibly refreshed here; on failure the screen closes and no view is created.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentDayAeBinding.inflate(layoutInflater)
        binding!!.apply {
            etName.setText(day!!.name)
            etShortDescription.setText(day!!.description)

            updateVisualLabel()
            mainActionButtonState.value = ActionButtonState(getMainActionText())
            setListeners()
            // Tied to the view lifecycle, so the menu shows only while RESUMED and is removed with
            // the view.
            requireActivity().addMenuProvider(
                this@DayInfoAeFragment,
                viewLifecycleOwner,
                Lifecycle.State.RESUMED
            )
            // A subtitle is shown only when an existing day is being edited.
            toolbarSubTitle = if (args.dayId > 0) getString(R.string.msg_description) else null
        }
        return binding!!.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_common_ae, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // Keeps the menu title in step with the action button text.
        menu.findItem(R.id.menu_addOrSave).title = getMainActionText()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.menu_addOrSave) {
            onMainActionButtonClicked()
            return true
        }
        return false
    }

    override fun onMainActionButtonClicked() {
        binding!!.apply {
            // An empty name stops here with a snackbar and leaves the held day untouched.
            if (etName.isEmpty()) {
                uiHelper.showCommonSnackbar(getString(R.string.error_fillFields))
                return
            }
            day!!.name = etName.text.toString()
            day!!.description = etShortDescription.textOrNull()

            // A negative dayId adds the day; the navigation that follows reads day.id after the
            // add call.
            if (args.dayId < 0) {
                dayRepo.addDayToProgram(day!!.programId, day!!)
                val action = DayInfoAeFragmentDirections.actionDayInfoAeFragmentToDayFragment(day!!.id)
                findNavController().navigateSafe(action)
            } else {
                dayRepo.saveDay(day!!)
                findNavController().popBackStack()
            }
        }
    }

    private fun listenEntityChange() {
        with(programRepo.entityActionFlow) {
            // Any action on the parent program or on this day marks the held copy stale.
            // Collection runs in the fragment's lifecycleScope, so it lasts until the fragment
            // itself is destroyed, not just its view.
            filter { it.entity.id == day!!.programId }
                .onEach { entityChanged = true }
                .launchIn(lifecycleScope)
        }
        with(dayRepo.entityActionFlow) {
            filter { it.entity.id == day!!.id }
                .onEach { entityChanged = true }
                .launchIn(lifecycleScope)
        }
    }

    private fun getMainActionText(): String {
        return getString(if (args.dayId < 0) R.string.action_addToProgram else R.string.action_save)
    }

    private fun checkEntity(): Boolean {
        if (day == null) return false
        // Only stored days (positive id) are reloaded; doing so replaces the held object,
        // including any color picked but not yet saved. A day missing from the repository returns
        // false and closes the screen.
        if (entityChanged && day!!.id > 0) {
            entityChanged = false
            day = dayRepo.getDay(day!!.id) ?: return false
        }
        return true
    }

    private fun setListeners() {
        with(binding!!) {
            ivVisualLabelTooltip.setOnSafeClickListener {
                tooltipManager.showCommonTooltip(it, R.string.day_visualLabel_tooltip, "day_visualLabel")
            }
            tvVisualLabel.setOnSafeClickListener {
                // Picker callbacks write the color into the held day at once; it reaches the
                // repository only through the main action.
                val listener = object : PickColorFragment.ColorListener {
                    override fun onPicked(color: Int) {
                        day!!.color = color
                        updateVisualLabel()
                    }

                    override fun onCleared() {
                        day!!.color = null
                        updateVisualLabel()
                    }
                }
                // The current color is passed in as the picker's starting value.
                PickColorFragment.newInstance(day!!.color, listener)
                    .show(requireActivity().supportFragmentManager, "dlg1")
            }
        }
    }

    fun updateVisualLabel() {
        // Shows a colored dot for the chosen color, or empty text when none is set.
        binding!!.tvVisualLabel.text = day!!.color?.let { MyLib.getColoredDot(it) } ?: ""
    }
}
