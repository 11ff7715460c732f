/*
 * Adds a new BParam record or edits an existing one, with a date, a time, a size and a comment.
 * onCreate loads the record or makes a new one and sets the shared calendar from the record, from
 * a nav argument or from saved state. When a new record has no thBParamId yet, onCreate opens the
 * selection screen. It also flags the record as stale whenever BParamManager reports a change to
 * its id. onCreateView reloads or rejects the record through checkEntity, fills the views and
 * wires listeners. The main button copies the calendar and inputs into bParam, then adds or saves
 * it and pops back.
 */
package com.torlaria.gymup.bparam.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.common.toWLN
import com.torlaria.app_wear.common.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.bparam.model.BParam
import com.torlaria.gymup.bparam.model.BParamManager
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.applyDecimalFilter
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentBparamBinding
import java.util.Calendar
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class BParamInfoAeFragment : MyFragment() {
    private val args: BParamInfoAeFragmentArgs by navArgs()
    /**
     * Stays uninitialized when loading the id throws NoEntityException; checkEntity relies on this
     * to reject the screen.
     */
    lateinit var bParam: BParam
    /**
     * Holds the date and time being edited; the pickers change it and it reaches
     * bParam.fixDateTime only when the main button is pressed.
     */
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * Set by the change flow started in onCreate and cleared by checkEntity once the record is
     * reloaded.
     */
    private var bParamChanged: Boolean = false
    lateinit var binding: FragmentBparamBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An id of -1 means add mode; any other id loads the stored record.
        if (args.bParamId != -1L) {
            try {
                bParam = BParam(args.bParamId)
            } catch (e: NoEntityException) {
                // Returning here skips the calendar setup and the change listener, and leaves
                // bParam uninitialized so onCreateView pops back.
                return
            }
        }

        if (args.bParamId != -1L) {
            calendar.timeInMillis = bParam.fixDateTime
        } else {
            bParam = BParam()
            if (args.thBParamId != -1L) {
                bParam.thBParamId = args.thBParamId
            }
            // Only on first creation; after recreation the saved values below are used and the
            // selection screen is not reopened.
            if (savedInstanceState == null) {
                if (args.fixTime != -1L) {
                    calendar.timeInMillis = args.fixTime
                }
                if (args.thBParamId == -1L) {
                    // start selectBParamFragment because thBParamId is empty
                    navigateToSelectBParamScreen()
                }
            }
        }
        // Values saved by onSaveInstanceState override those taken from the entity or the
        // arguments. For example, a time picked before a rotation survives it.
        if (savedInstanceState != null) { // restore instance state
            savedInstanceState.getLong("th_bparam_id", -1).takeIf { it != -1L }?.let {
                bParam.thBParamId = it
            }
            savedInstanceState.getLong("fixDateTime", -1).takeIf { it != -1L }?.let {
                calendar.timeInMillis = it
            }
        }

        // The flow is collected in lifecycleScope, so it stops with the fragment; only emissions
        // equal to this record's _id mark it for reload.
        BParamManager.listenBParamChange()
            .filter { it == bParam._id }
            .onEach { bParamChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // False when the record never loaded or when its reload after a change fails; the screen
        // then closes itself without a view.
        val entityState = checkEntity()
        if (!entityState) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentBparamBinding.inflate(layoutInflater)

        if (savedInstanceState == null) {
            //requestFocus for editText if it is a new parameter
            if (bParam._id == -1L && args.thBParamId != -1L) {
                binding.etSize.requestFocus()
                getAct().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }

        updateDateTimeSection()
        // thBParam is read only once an id is set, so an unchosen parameter shows an empty label.
        binding.tvBodyPart.text = if (bParam.thBParamId == -1L) ""
        else bParam.thBParam.name
        // A size of -1 is treated as not yet entered and shows an empty field.
        binding.etSize.setText(if (bParam.size == -1f) "" else toWLN(bParam.size))
        binding.incComment.etComment.setText(bParam.comment ?: "")
        binding.btnMainAction.setText(if (args.bParamId == -1L) R.string.action_add else R.string.action_save)

        binding.etSize.applyDecimalFilter(false, 10, 2)

        setHasOptionsMenu(true)
        // The add or save mode comes from the navigation argument, not from bParam._id.
        setListeners(args.bParamId == -1L)

        return binding.root
    }

    /**
     * Checks if entity does exist, reloading it when it was changed.
     */
    private fun checkEntity(): Boolean {
        // Not initialized only when onCreate returned early because the record was missing.
        if (!(::bParam.isInitialized)) {
            return false
        }

        // The flag is cleared before reloading, so a change reported later will trigger another
        // reload on the next view creation.
        if (bParamChanged) {
            bParamChanged = false
            try {
                bParam = BParam(bParam._id)
            } catch (e: NoEntityException) {
                return false
            }
        }

        return true
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Nothing is written until a parameter has been chosen, so restoring then keeps the
        // defaults for both values.
        if (bParam.thBParamId != -1L) {
            savedInstanceState.putLong("th_bparam_id", bParam.thBParamId)
            savedInstanceState.putLong("fixDateTime", calendar.timeInMillis)
        }
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_bparam, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Only records with a positive _id are stored ones, so history and delete are hidden while
        // adding.
        menu.findItem(R.id.menu_prevResults).isVisible = bParam._id > 0
        menu.findItem(R.id.menu_delete).isVisible = bParam._id > 0
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_prevResults -> {
                val directions =
                    BParamInfoAeFragmentDirections.actionBParamInfoAeFragmentToThBParamHistoryFragment(
                        bParam.thBParamId
                    )
                findNavController().navigateSafe(directions)
                return true
            }
            R.id.menu_delete -> {
                // The lambda deletes the record and leaves the screen; it is handed to
                // showDeleteDialog rather than run here.
                getAct().showDeleteDialog {
                    BParamManager.deleteBparam(bParam)
                    findNavController().popBackStack()
                }
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun navigateToSelectBParamScreen() {
        val directions =
            BParamInfoAeFragmentDirections.actionBParamInfoAeFragmentToThBParamsFragment(true)
        findNavController().navigateSafe(directions)

        // Registered right after navigating; the result arrives when the selection screen returns.
        // It sets the chosen id, shows its name and moves focus to the size field.
        setFragmentResultListener("requestKeyThBParamId") { _, bundle ->
            val resultThBparamId = bundle.getLong("resultThBParamId")
            bParam.thBParamId = resultThBparamId
            binding.tvBodyPart.text = bParam.thBParam.name
            // focus the size input and show the soft keyboard
            binding.etSize.requestFocus()
            getAct().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    private fun setListeners(isAdding: Boolean) {
        binding.incDateTime.tvDate.setOnClickListener {
            // The picker's zero-based month goes straight into Calendar.MONTH, which is zero-based
            // too; hour and minute stay as they were.
            val dialog = DatePickerDialog(getAct(), { _, year, monthOfYear, dayOfMonth ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, monthOfYear)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                updateDateTimeSection()
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))
            dialog.show()
        }
        binding.incDateTime.tvTime.setOnClickListener {
            // The final true opens the picker in 24-hour mode; only hour and minute change, so the
            // date is kept.
            val dialog = TimePickerDialog(getAct(), { _, hourOfDay, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                calendar.set(Calendar.MINUTE, minute)
                updateDateTimeSection()
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true)
            dialog.show()
        }
        binding.tvBodyPart.setOnClickListener {
            navigateToSelectBParamScreen()
        }
        binding.incComment.tvChooseComment.setOnClickListener {
            // The current comment text is passed in so the comment screen can start from it; the
            // result listener below writes the returned text back.
            val directions =
                BParamInfoAeFragmentDirections.actionBParamInfoAeFragmentToCommentFragment(
                    binding.incComment.etComment.text.toString(),
                    8,
                    -1
                )
            findNavController().navigateSafe(directions)
            setFragmentResultListener("requestKeyComment") { _, bundle ->
                val resultComment = bundle.getString("resultComment")
                binding.incComment.etComment.setText(resultComment)
            }
        }
        binding.btnMainAction.setOnClickListener {
            // Both a chosen parameter and a non-empty size are required; otherwise nothing is
            // saved and the screen stays open.
            if (bParam.thBParamId == -1L || binding.etSize.text.toString() == "") {
                toastLong(R.string.error_fillFields)
                return@setOnClickListener
            }
            bParam.fixDateTime = calendar.timeInMillis
            try {
                // Text that is not a valid float, such as a lone ".", throws here and is stored as
                // 0.
                bParam.size = binding.etSize.text.toString().toFloat()
            } catch (e: Exception) {
                bParam.size = 0f
            }
            bParam.comment = binding.incComment.etComment.text.toString()

            // New records go through BParamManager and are logged as an analytics event; existing
            // ones save themselves.
            if (isAdding) {
                BParamManager.addBParam(bParam)
                AnalyticManager.logEvent("bParam_added")
            } else {
                bParam.save()
            }
            findNavController().popBackStack()
        }
    }

    /**
     * Set title date and time from this.calendar
     */
    private fun updateDateTimeSection() {
        // Today's date is shown as a title string, and any other day is formatted by the app's
        // DateUtils.
        binding.incDateTime.tvDate.text = if (DateUtils.isToday(calendar.timeInMillis)) {
            getString(R.string.title_today)
        } else {
            com.torlaria.gymup.common.utils.DateUtils.getMyDate3(
                getAct(),
                calendar.timeInMillis
            )
        }
        binding.incDateTime.tvTime.text = com.torlaria.gymup.common.utils.DateUtils.getMyTime(
            getAct(),
            calendar.timeInMillis
        )
    }
}
