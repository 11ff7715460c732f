/*
 * Adds a new workout day or edits an existing one. onCreate either loads the day from its id or
 * builds a new day for the given program with a numbered default name. onCreate also starts
 * listening for changes to that program, which only sets a flag. onCreateView checks the entity,
 * reloads the day if its program changed, fills the fields and wires the listeners. The main
 * button either adds the day to its owner and opens the day screen, or saves it and goes back.
 */
package com.torlaria.gymup.program.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.common.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.model.TooltipManager
import com.torlaria.gymup.common.ui.base.PickColorFragment
import com.torlaria.gymup.common.ui.base.activity.My2Activity
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentDayAeBinding
import com.torlaria.gymup.program.model.Day
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class DayInfoAeFragment : MyFragment() {

    private val args: DayInfoAeFragmentArgs by navArgs()

    private lateinit var binding: FragmentDayAeBinding
    lateinit var day: Day
    private var programChanged: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // A dayId of -1 means a new day is being created; any other value loads the existing
            // day.
            if (args.dayId != -1L) {
                day = Day(args.dayId)
            }
            else {
                // A new day can only be built inside an existing program; if the program is
                // missing, NoEntityException ends setup.
                val program = app.programRepo.getProgramById(args.programId)
                    ?: throw NoEntityException()
                day = Day()
                day.program_id = args.programId
                // Example: if the program already has 3 days, the default name is the day title
                // followed by " #4".
                day.name = String.format(
                    "%s #%d",
                    getString(R.string.day_day_title), program.getDays().size + 1
                )
            }
        } catch(e: NoEntityException) {
            // Returning here leaves day uninitialized and skips the subscription, so checkEntity
            // later returns false and the screen pops itself.
            return
        }

        // Only events whose value equals this day's program id set the flag. Collection runs in
        // lifecycleScope, so it ends when the fragment is destroyed.
        app.programRepo.listenProgramChange()
            .filter { it == day.program_id }
            .onEach { programChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This must run before any binding access because it may replace day or find that day was
        // never set.
        val isValid = checkEntity()
        if (!isValid) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentDayAeBinding.inflate(layoutInflater)
        binding.etName.setText(day.name)
        binding.etShortDescription.setText(day.description)
        updateVisualLabel()

        // An _id of -1 marks a day that has not been stored yet.
        binding.btnMainAction.setText(
            if (day._id == -1L) R.string.action_add else R.string.action_save
        )
        // Add or edit mode comes from the navigation argument, not from the current day object.
        setListeners(args.dayId == -1L)
        return binding.root
    }

    /**
     * - присутствует необходимая сущность
     * - (опционально) перезагрузка сущности
     */
    private fun checkEntity(): Boolean {
        if (!this::day.isInitialized) {
            return false
        }

        if (programChanged) {
            // Only stored days with a positive id are reloaded, so a new unsaved day keeps its
            // in-memory edits. The flag is cleared first so each program change causes one reload.
            if (day._id > 0) {
                programChanged = false
                day = try {
                    Day(day._id)
                } catch (e: Exception) {
                    // Any failure to reload is treated like a missing entity, so onCreateView pops
                    // back.
                    return false
                }
            }
        }

        return true
    }

    private fun setListeners(isAdding: Boolean) {
        binding.btnMainAction.setOnClickListener {
            // Only an exactly empty name is rejected; a name of only spaces passes.
            if (binding.etName.text.toString() == "") {
                act.toastLong(R.string.error_fillFields)
                return@setOnClickListener
            }

            day.name = binding.etName.text.toString()
            day.description = binding.etShortDescription.text.toString()

            if (isAdding) {
                // The day's _id is read after addDay and passed to the day screen.
                day.owner.addDay(day)
                findNavController().navigateSafe(
                    DayInfoAeFragmentDirections.actionDayInfoAeFragmentToDayFragment(day._id)
                )
            } else {
                day.save()
                findNavController().popBackStack()
            }
        }

        binding.ivVisualLabelTooltip.setOnClickListener {
            TooltipManager.showCommonTooltip(act as My2Activity, it, R.string.day_visualLabel_tooltip, "day_visualLabel")
        }
        binding.tvVisualLabel.setOnClickListener {
            val dlg: PickColorFragment = PickColorFragment.newInstance(day.color,
                object : PickColorFragment.ColorListener{
                    override fun onPicked(color: Int) {
                        day.color = color
                        updateVisualLabel()
                    }

                    override fun onCleared() {
                        // -1 is the "no colour" value that updateVisualLabel checks for.
                        day.color = -1
                        updateVisualLabel()
                    }
                }
            )
            dlg.show(act.supportFragmentManager, "dlg1")
        }
    }

    fun updateVisualLabel() {
        // With no colour the label is blank; otherwise it shows a dot in the day's colour.
        binding.tvVisualLabel.text = if (day.color == -1) "" else MyLib.getColoredDot(day.color)
    }
}
