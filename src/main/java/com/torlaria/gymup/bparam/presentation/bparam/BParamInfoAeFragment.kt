/*
 * Adds or edits one body-parameter record, made of a size, a comment, a fix date/time and a linked
 * parameter type. onCreate either loads the record by id or builds a blank one, then restores the
 * chosen type and calendar from saved state and watches the repo for changes to the record.
 * onCreateView fills the views from bParam and calendar. The date and time pickers write only into
 * calendar, and the main action copies calendar, the size field and the comment into bParam before
 * adding or saving it. The type and the comment are picked on other screens and come back through
 * fragment result listeners.
 */
package com.torlaria.gymup.bparam.presentation.bparam

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toHumanDateOrToday
import com.torlaria.app_wear.utils.toHumanTime
import com.torlaria.app_wear.utils.toWLN
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.bparam.domain.BParam
import com.torlaria.gymup.bparam.domain.BParamRepo
import com.torlaria.gymup.bparam.domain.getDescription
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.base.fragment.ActionButtonState
import com.torlaria.gymup.common.presentation.base.fragment.MainActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.presentation.widget.CommentView
import com.torlaria.gymup.common.utils.applyDecimalFilter
import com.torlaria.gymup.common.utils.floatOrDefault
import com.torlaria.gymup.common.utils.getLongOrNull
import com.torlaria.gymup.common.utils.isEmpty
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.common.utils.positiveOrNull
import com.torlaria.gymup.R
import com.torlaria.gymup.databinding.FragmentBparamBinding
import com.torlaria.gymup.th_bparam.domain.ThBParamRepo
import com.torlaria.gymup.user.domain.UserRepo
import com.torlaria.gymup.user.domain.getCurrUserId
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

/**
 * Supplies the host's main action button state, reacts to user changes through
 * userIntegrationLevel, and adds its own toolbar menu.
 */
class BParamInfoAeFragment() : MyFragment(), MainActionButtonController, UserChangeController,
    MenuProvider
{
    // A bParamId above zero means an existing record is edited; zero or below means a new one is
    // created.
    private val args: BParamInfoAeFragmentArgs by navArgs()

    // repos and managers
    private val analyticRepo: AnalyticRepo by inject()
    private val bParamRepo: BParamRepo by inject()
    private val thBParamRepo: ThBParamRepo by inject()
    private val themeManager: ThemeManager by inject()
    private val userRepo: UserRepo by inject()

    // Stays uninitialized if loading by id returns null, which checkEntity detects.
    private lateinit var binding: FragmentBparamBinding
    private lateinit var bParam: BParam
    // Set by the repo change listener and cleared by checkEntity, which then reloads bParam before
    // the view is rebuilt.
    private var bParamChanged = false
    // Holds the edited fix date/time apart from bParam until the main action copies it over.
    private val calendar = Calendar.getInstance()

    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE
    // Starts null and gets its label in onCreateView.
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)

    // The label depends on the navigation argument, not on bParam.id, so it matches the add/save
    // choice in onMainActionButtonClicked.
    private val mainActionText: String get() = when {
        args.bParamId <= 0L -> getString(R.string.action_addToNotebook)
        else -> getString(R.string.action_save)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // load entity from repo or create new entity
        if (args.bParamId > 0L) {
            // On a missing record this returns before the change listener is registered, and
            // onCreateView then pops back.
            bParam = bParamRepo.getBParam(args.bParamId) ?: return
        }
        // Reached in edit mode only when the record was loaded, so bParam is initialized here.
        if (args.bParamId > 0L) {
            calendar.timeInMillis = bParam.fixDateTime
        } else {
            // Long.MIN_VALUE and Float.MIN_VALUE act as markers for no id and no size;
            // onCreateView compares the size to Float.MIN_VALUE to show an empty field.
            bParam = BParam(
                Long.MIN_VALUE,
                getCurrUserId(userRepo),
                System.currentTimeMillis(),
                args.thBParamId,
                Float.MIN_VALUE,
                null
            )
            // Runs only on first creation, so a recreated screen neither reapplies fixTime nor
            // opens the selection screen again.
            if (savedInstanceState == null) {
                // A positive fixTime replaces the calendar's default of the current time; zero or
                // a negative value leaves it unchanged.
                args.fixTime.positiveOrNull()?.let {
                    calendar.timeInMillis = it
                }
                // With no type passed in, the user must pick one first.
                if (args.thBParamId.positiveOrNull() == null) {
                    navigateToSelectBParamScreen()
                }
            }
        }

        // restore state
        savedInstanceState?.getLongOrNull("th_bparam_id")?.let {
            // A type picked before recreation overrides args.thBParamId.
            bParam.thBParamId = it
        }
        savedInstanceState?.getLongOrNull("fixDateTime")?.let {
            calendar.timeInMillis = it
        }

        // Only change events for this record's id set the flag; a new record keeps the
        // Long.MIN_VALUE id.
        bParamRepo.listenBParamChange()
            .filter { it == bParam.id }
            .onEach {
                bParamChanged = true
            }.launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With no usable record, no view is built and the screen closes.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentBparamBinding.inflate(layoutInflater)
        updateDateTimeSection()
        updateThBParamsViews()
        binding.etSize.setText(if (bParam.size == Float.MIN_VALUE) "" else bParam.size.toWLN())
        binding.cvComment.text = bParam.comment
        // Allows non-negative input with at most 10 integer and 2 fraction digits.
        binding.etSize.applyDecimalFilter(allowNegative = false, maxIntegerDigit = 10, maxFractionDigit = 2)
        mainActionButtonState.value = ActionButtonState(mainActionText)
        // The menu is tied to the view lifecycle and shown only while the view is at least
        // RESUMED.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        setListeners()
        return binding.root
    }

    override fun onMainActionButtonClicked() {
        // Saving needs a chosen type and a non-empty size; otherwise a snackbar is shown and
        // nothing changes.
        if (bParam.thBParamId <= 0 || binding.etSize.isEmpty()) {
            getAct().showCommonSnackbar(getString(R.string.error_fillFields))
            return
        }

        bParam.fixDateTime = calendar.timeInMillis
        // A size that cannot be parsed is stored as 0.
        bParam.size = binding.etSize.floatOrDefault(0f)
        bParam.comment = binding.cvComment.text

        // A new record is added and logged as an analytic event; an existing one is overwritten.
        if (args.bParamId <= 0L) {
            bParamRepo.addBParam(bParam)
            analyticRepo.logEvent("bParam_added")
        } else {
            bParamRepo.saveBParam(bParam)
        }
        findNavController().popBackStack()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing is stored until a type is chosen, so a recreated new record with no type falls
        // back to the current time.
        if (bParam.thBParamId > 0L) {
            outState.putLong("th_bparam_id", bParam.thBParamId)
            outState.putLong("fixDateTime", calendar.timeInMillis)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_bparam, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // History and delete only make sense for a stored record, which has a positive id.
        menu.findItem(R.id.menu_prevResults).isVisible = bParam.id > 0L
        menu.findItem(R.id.menu_delete).isVisible = bParam.id > 0L
        menu.findItem(R.id.menu_addOrSave).title = mainActionText
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_addOrSave -> onMainActionButtonClicked()
            R.id.menu_prevResults -> {
                findNavController().navigateSafe(
                    BParamInfoAeFragmentDirections
                        .actionBParamInfoAeFragmentToThBParamHistoryFragment(bParam.thBParamId)
                )
            }
            R.id.menu_delete -> {
                // Deletion runs only after the user confirms in a dialog that names the record.
                getAct().showDeleteDialog(listOf(bParam.getDescription(thBParamRepo))) {
                    bParamRepo.deleteBParam(bParam.id)
                    findNavController().popBackStack()

                }
            }
            else -> return false
        }
        // Every handled item returns true; unknown ids return false so other providers can handle
        // them.
        return true
    }

    private fun updateThBParamsViews() {
        val thBParam = thBParamRepo.getThBParam(bParam.thBParamId)
        // The generic icon is set first and stays in place for user-added types, unknown types and
        // failed loads.
        binding.ivImage.setImageResource(R.drawable.ic_thbparam_contrast_48dp)
        if (thBParam != null && !thBParam.isAddedByUser) {
            val thBParamFolder = when {
                themeManager.isLightTheme -> "light"
                else -> "dark"
            }
            // For example, a light theme and type id 5 give th_params/light/5.png.
            val imagesPath = "th_params/$thBParamFolder/${thBParam.id}.png"
            // If the asset is missing or cannot be read, the failure is swallowed and the generic
            // icon remains.
            runCatching {
                val ims = requireContext().assets.open(imagesPath)
                binding.ivImage.setImageDrawable(Drawable.createFromStream(ims, null))
            }
        }
        binding.tvBodyPart.text = thBParam?.name ?: ""
    }

    private fun checkEntity(): Boolean {
        // False when onCreate returned early because the record was not found.
        if (!::bParam.isInitialized) return false

        if (bParamChanged) {
            bParamChanged = false
            // Reloads after an outside change; a record that no longer exists makes view creation
            // close the screen.
            bParam = bParamRepo.getBParam(bParam.id) ?: return false
        }
        return true
    }

    /**
     * Navigates to screen for select parameter.
     */
    private fun navigateToSelectBParamScreen() {
        val dir = BParamInfoAeFragmentDirections.actionBParamInfoAeFragmentToThBParamsFragment(
            isSelectMode = true
        )
        findNavController().navigateSafe(dir)
        // The result sets the record's type and refreshes the icon and name, but not the date or
        // size.
        setFragmentResultListener("requestKeyThBParamId") { _, bundle ->
            bParam.thBParamId = bundle.getLong("resultThBParamId")
            updateThBParamsViews()
        }
    }

    private fun setListeners() {
        binding.incDateTime.tvDate.setOnSafeClickListener {
            // Calendar months are zero-based on both sides, so the picker's month is passed
            // through as is.
            DatePickerDialog(requireContext(), { _, year, month, day ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, day)
                updateDateTimeSection()
            }, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
        binding.incDateTime.tvTime.setOnSafeClickListener {
            // The true flag makes the picker use the 24-hour format, matching HOUR_OF_DAY.
            TimePickerDialog(requireContext(), { _, hour, min ->
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, min)
                updateDateTimeSection()
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
        }
        binding.llThBParam.setOnSafeClickListener {
            navigateToSelectBParamScreen()
        }
        binding.cvComment.setActionListener(object : CommentView.ActionListener {
            override fun onChooseClicked() {
                findNavController().navigateSafe(
                    BParamInfoAeFragmentDirections.actionBParamInfoAeFragmentToCommentFragment(
                        binding.cvComment.text, 8, Long.MIN_VALUE
                    )
                )
                // The returned text replaces the current comment.
                setFragmentResultListener("requestKeyComment") { _, bundle ->
                    binding.cvComment.text = bundle.getString("resultComment")
                }
            }
            override fun onClearClicked() {
                // Clears the comment, which is then saved as null.
                binding.cvComment.text = null
            }
            // Tapping the comment itself does nothing.
            override fun onCommentClicked() {
            }
        })
    }

    private fun updateDateTimeSection() {
        // Shows the date text from toHumanDateOrToday, followed by the time.
        val date = calendar.timeInMillis.toHumanDateOrToday(requireContext())
        binding.incDateTime.tvDate.text = date
        binding.incDateTime.tvTime.text = calendar.timeInMillis.toHumanTime(requireContext())
    }
}
