/*
 * Lets the user create a training day inside a program, or edit an existing day's name, short
 * description and color label. onCreate either loads the day from ProgramRepo or builds an unsaved
 * Day, and onCreateView fills the fields from it and publishes the main action label. The toolbar
 * menu item calls the same onMainActionButtonClicked handler as the main action, which writes the
 * fields back into the day and then adds or saves it. A listener on program changes sets
 * programChanged, so that checkEntity rereads the day before the view is rebuilt.
 */
package com.torlaria.gymup.program.presentation.day_ae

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
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.PickColorFragment
import com.torlaria.gymup.common.presentation.base.fragment.ActionButtonState
import com.torlaria.gymup.common.presentation.base.fragment.MainActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.isEmpty
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.common.utils.textOrNull
import com.torlaria.gymup.databinding.FragmentDayAeBinding
import com.torlaria.gymup.education.domain.TooltipRepo
import com.torlaria.gymup.program.domain.entity.Day
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

class DayInfoAeFragment : MyFragment(), MainActionButtonController, UserChangeController, MenuProvider {

    private val args: DayInfoAeFragmentArgs by navArgs()
    lateinit var day: Day
    /**
     * Set by the program-change listener in onCreate, and read and cleared by checkEntity.
     */
    private var programChanged = false
    private lateinit var binding: FragmentDayAeBinding
    private val tooltipRepo: TooltipRepo by inject()
    private val programRepo: ProgramRepo by inject()

    /**
     * Starts as null and gets its label in onCreateView.
     */
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)
    override val userIntegrationLevel: UserIntegrationLevel =
        UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A positive dayId means an existing day is edited. If the repository has no such day, the
        // early return leaves day uninitialized, and onCreateView then pops back.
        if (args.dayId > 0) {
            day = programRepo.getDay(args.dayId) ?: return
        } else {
            val program = programRepo.getProgram(args.programId) ?: return
            // A new day gets Long.MIN_VALUE as its id and a numbered default name. For example, a
            // program that already has 3 days yields the day title followed by " #4".
            day = Day(
                Long.MIN_VALUE,
                args.programId,
                String.format(
                    "%s #%d",
                    getString(R.string.day_day_title),
                    programRepo.getDays(program.id).size + 1
                ),
                null,
                null,
                System.currentTimeMillis(),
                null
            )
        }

        // Remember that the owning program changed so the day is reloaded when the view is recreated
        programRepo.listenProgramChange()
            .filter { it == day.programId }
            .onEach { programChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Fails when onCreate returned before setting day, or when reloading the day failed.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentDayAeBinding.inflate(layoutInflater)

        binding.etName.setText(day.name)
        binding.etShortDescription.setText(day.description)
        updateVisualLabel()

        mainActionButtonState.value = ActionButtonState(getMainActionText())

        setListeners()
        // The menu is shown only while RESUMED and goes away with the view lifecycle.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        // The subtitle is shown only when an existing day is edited.
        setToolbarSubTitle(if (args.dayId > 0) getString(R.string.msg_description) else null)

        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_day_ae, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // Keeps the menu title in step with the main action button's text.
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
        // The name is required, while an empty description is stored as null through textOrNull.
        if (binding.etName.isEmpty()) {
            act.showCommonSnackbar(getString(R.string.error_fillFields))
            return
        }

        // Changes to the shared day object reach the repository only through the add or save calls
        // below.
        day.name = binding.etName.text.toString()
        day.description = binding.etShortDescription.textOrNull()

        if (args.dayId < 0) {
            programRepo.addDayToProgram(day.programId, day)
            // Navigates with day.id as it stands after addDayToProgram.
            val action = DayInfoAeFragmentDirections.actionDayInfoAeFragmentToDayFragment(day.id)
            findNavController().navigateSafe(action)
        } else {
            programRepo.saveDay(day)
            findNavController().popBackStack()
        }
    }

    private fun getMainActionText(): String {
        return getString(if (args.dayId < 0L) R.string.action_addToProgram else R.string.action_save)
    }

    /**
     * A persisted day (id > 0) is reread only when the program changed. An unsaved new day keeps
     * its in-memory state and leaves the flag set.
     */
    private fun checkEntity(): Boolean {
        if (!::day.isInitialized) {
            return false
        }
        if (programChanged) {
            if (day.id > 0) {
                programChanged = false
                day = programRepo.getDay(day.id) ?: return false
            }
        }
        return true
    }

    private fun setListeners() {
        // Shows the visual-label tooltip under the "day_visualLabel" key.
        binding.ivVisualLabelTooltip.setOnSafeClickListener { view ->
            tooltipRepo.showCommonTooltip(view, R.string.day_visualLabel_tooltip, "day_visualLabel")
        }
        binding.tvVisualLabel.setOnSafeClickListener {
            // The picker opens with the current color. Picking or clearing a color changes only
            // the in-memory day until the main action runs.
            PickColorFragment.newInstance(
                day.color,
                object : PickColorFragment.ColorListener {
                    override fun onPicked(color: Int) {
                        day.color = color
                        updateVisualLabel()
                    }

                    override fun onCleared() {
                        day.color = null
                        updateVisualLabel()
                    }
                }).show(requireActivity().supportFragmentManager, "dlg1")
        }
    }

    internal fun updateVisualLabel() {
        // A null color shows an empty label; otherwise the label shows a colored dot.
        binding.tvVisualLabel.text = day.color?.let { MyLib.getColoredDot(it) } ?: ""
    }
}
