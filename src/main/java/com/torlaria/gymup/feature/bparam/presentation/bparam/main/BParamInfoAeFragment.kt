/*
 * Adds a new body-parameter record or edits an existing one, choosing the mode by whether the
 * bParamId navigation argument is positive. onCreate loads or builds the BParam, restores its type
 * and time from saved state, and starts listening for repository changes. onCreateView checks the
 * entity, fills the views and wires listeners. The main action button or the menu item copies the
 * calendar time, the size field and the comment back into the entity, then calls the add or save
 * use case. One Calendar holds the chosen time for both pickers, and type selection and comment
 * editing return through fragment results.
 */
package com.torlaria.gymup.feature.bparam.presentation.bparam.main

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
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.fragment.ActionButtonState
import com.torlaria.gymup.appcore.ui.base.fragment.MainActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.ui.widget.CommentView
import com.torlaria.gymup.appcore.utils.applyDecimalFilter
import com.torlaria.gymup.appcore.utils.floatOrDefault
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.appcore.utils.isEmpty
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.appcore.utils.positiveOrNull
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toHumanDateOrToday
import com.torlaria.gymup.core.toHumanTime
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.databinding.FragmentBparamBinding
import com.torlaria.gymup.feature.bparam.domain.BParam
import com.torlaria.gymup.feature.bparam.domain.BParamRepo
import com.torlaria.gymup.feature.bparam.domain.getDescription
import com.torlaria.gymup.feature.bparam.domain.usecase.AddBParamUseCase
import com.torlaria.gymup.feature.bparam.domain.usecase.SaveBParamUseCase
import com.torlaria.gymup.feature.comment.presentation.CommentsFragment
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.currUserId
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.android.ext.android.inject
import java.util.Calendar

class BParamInfoAeFragment : MyFragment(), MainActionButtonController, UserChangeController, MenuProvider {
    private lateinit var binding: FragmentBparamBinding
    private val args: BParamInfoAeFragmentArgs by navArgs()
    /**
     * Holds the date and time being edited; it is copied into bParam.fixDateTime only when the
     * main action succeeds, so leaving the screen any other way discards picker changes.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Stays uninitialized when an edit id is given but the repository returns null; checkEntity
     * then reports false and the screen closes itself.
     */
    private lateinit var bParam: BParam
    /**
     * Set by the repository change listener and consumed by checkEntity, which reloads the entity
     * the next time the view is created.
     */
    private var bParamChanged = false

    // injections
    private val bParamRepo: BParamRepo by inject()
    private val addBParamUseCase: AddBParamUseCase by inject()
    private val saveBParamUseCase: SaveBParamUseCase by inject()
    private val thBParamRepo: ThBParamRepo by inject()
    private val themeManager: ThemeManager by inject()
    private val currentUserManager: CurrentUserManager by inject()

    // interface related
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (args.bParamId > 0) {
            // Returning here leaves bParam unset, which onCreateView detects before touching the
            // binding.
            bParam = bParamRepo.getBParam(args.bParamId) ?: return
        }

        if (args.bParamId > 0) {
            calendar.timeInMillis = bParam.fixDateTime
        } else {
            // The new entity uses Long.MIN_VALUE as its id and Float.MIN_VALUE as its size, so
            // onPrepareMenu hides the history and delete items and onCreateView shows an empty
            // size field.
            bParam = BParam(
                Long.MIN_VALUE,
                currentUserManager.currUserId,
                System.currentTimeMillis(),
                args.thBParamId,
                Float.MIN_VALUE,
                null
            )
            // Runs only on first creation; after recreation the saved bundle supplies the type and
            // time, and the selection screen is not opened again.
            if (savedInstanceState == null) {
                if (args.fixTime.positiveOrNull() != null)
                    calendar.timeInMillis = args.fixTime
                if (args.thBParamId.positiveOrNull() == null) { // trigger thbparam selection
                    navigateToSelectBParamScreen()
                }
            }
        }

        // Values written by onSaveInstanceState replace the loaded or default type and time, so a
        // user's unsaved type choice and picked time survive recreation.
        if (savedInstanceState != null) {
            savedInstanceState.getLongOrNull("th_bparam_id")?.let { bParam.thBParamId = it }
            savedInstanceState.getLongOrNull("fixDateTime")?.let { calendar.timeInMillis = it }
        }

        // Collected in lifecycleScope for the fragment's lifetime. Only changes to this entity's
        // id mark it stale, so edits made elsewhere, for example from the history screen, are
        // picked up on return.
        bParamRepo.listenBParamChange()
            .filter { it == bParam.id }
            .onEach { bParamChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Also runs when the view is rebuilt after returning from another screen, so a record
        // deleted meanwhile closes this screen instead of showing stale data.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentBparamBinding.inflate(layoutInflater)

        updateDateTimeSection()
        updateThBParamsViews()

        // Float.MIN_VALUE marks a size not yet entered, so a new record starts with an empty field
        // rather than a tiny number.
        binding.etSize.setText(if (bParam.size == Float.MIN_VALUE) "" else bParam.size.toWLN())
        binding.cvComment.text = bParam.comment
        binding.etSize.applyDecimalFilter(false, 10, 2)

        mainActionButtonState.value = ActionButtonState(getMainActionText())
        // Tied to the view lifecycle and active only while RESUMED, so the menu is removed with
        // the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        setListeners()
        return binding.root
    }

    override fun onMainActionButtonClicked() {
        // Both a selected type (id above zero) and a non-empty size are required; otherwise
        // nothing is written and a snackbar asks the user to fill the fields.
        if (bParam.thBParamId > 0 && !binding.etSize.isEmpty()) {
            bParam.fixDateTime = calendar.timeInMillis
            bParam.size = binding.etSize.floatOrDefault(0f)
            bParam.comment = binding.cvComment.text
            // The mode comes from the navigation argument, not from bParam.id, matching the title
            // chosen by getMainActionText.
            if (args.bParamId <= 0) { // add
                addBParamUseCase(bParam)
            } else { // save
                saveBParamUseCase(bParam)
            }
            findNavController().popBackStack()
        } else {
            uiHelper.showCommonSnackbar(getString(R.string.error_fillFields))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The guard is needed because the state can be saved even when loading failed and bParam
        // was never assigned.
        if (::bParam.isInitialized) {
            // Neither the type nor the time is saved until a type is chosen, so a new record
            // without a type starts again from the argument's time or the current time.
            if (bParam.thBParamId > 0) {
                outState.putLong("th_bparam_id", bParam.thBParamId)
                outState.putLong("fixDateTime", calendar.timeInMillis)
            }
        }
        super.onSaveInstanceState(outState)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_bparam, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // Both items need a stored record; a new entity's Long.MIN_VALUE id hides them.
        menu.findItem(R.id.menu_prevResults).isVisible = bParam.id > 0
        menu.findItem(R.id.menu_delete).isVisible = bParam.id > 0
        menu.findItem(R.id.menu_addOrSave).title = getMainActionText()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_prevResults -> {
                val action = BParamInfoAeFragmentDirections
                    .actionBParamInfoAeFragmentToThBParamHistoryFragment(bParam.thBParamId)
                findNavController().navigateSafe(action)
            }
            R.id.menu_addOrSave -> onMainActionButtonClicked()
            R.id.menu_delete -> {
                val descriptions = listOf(bParam.getDescription(thBParamRepo))
                // The record is deleted and the screen closed only after the user confirms in the
                // dialog.
                uiHelper.showDeleteDialog(descriptions) {
                    bParamRepo.deleteBParam(bParam.id)
                    findNavController().popBackStack()
                }
            }
            else -> return false
        }
        // Returning true marks the three known items as handled; other ids fall through to the
        // else branch, which returns false.
        return true
    }

    /** Shows selected thBParam's info */
    private fun updateThBParamsViews() {
        val thBParam = thBParamRepo.getThBParam(bParam.thBParamId)
        // The generic icon is set first, so it remains when the type is missing, is user-added, or
        // its asset cannot be opened; runCatching swallows that failure. For type 5 in a light
        // theme the asset path is th_params/light/5.png.
        binding.ivImage.setImageResource(R.drawable.ic_thbparam_contrast_48dp)
        if (thBParam != null && !thBParam.isAddedByUser) {
            val lightPath = if (themeManager.isLightTheme) "light" else "dark"
            val path = "th_params/$lightPath/${thBParam.id}.png"
            runCatching {
                val stream = requireContext().assets.open(path)
                val drawable = Drawable.createFromStream(stream, null)
                binding.ivImage.setImageDrawable(drawable)
            }
        }
        // An unknown or unselected type shows an empty name.
        binding.tvBodyPart.text = thBParam?.name ?: ""
    }

    private fun checkEntity(): Boolean {
        if (!::bParam.isInitialized) {
            return false
        }
        // The flag is cleared before reloading so that one change causes one reload; a null result
        // means the record is gone.
        if (bParamChanged) {
            bParamChanged = false
            bParam = bParamRepo.getBParam(bParam.id) ?: return false
        }

        return true
    }

    /**
     * Both the action button and the menu item use this text, so they always agree.
     */
    private fun getMainActionText() =
        getString(if (args.bParamId > 0) R.string.action_save else R.string.action_addToNotebook)

    private fun navigateToSelectBParamScreen() {
        val action = BParamInfoAeFragmentDirections.actionBParamInfoAeFragmentToThBParamsFragment(true)
        findNavController().navigateSafe(action)
        // The listener is registered right after navigating; the returned id replaces the entity's
        // type and refreshes the image and name.
        setFragmentResultListener("requestKeyThBParamId") { _, bundle ->
            bParam.thBParamId = bundle.getLong("resultThBParamId")
            updateThBParamsViews()
        }
    }

    private fun setListeners() {
        binding.incDateTime.tvDate.setOnSafeClickListener {
            val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, day)
                updateDateTimeSection()
            }
            DatePickerDialog(
                requireContext(),
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        binding.incDateTime.tvTime.setOnSafeClickListener {
            val timeSetListener = TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                updateDateTimeSection()
            }
            TimePickerDialog(
                requireContext(), timeSetListener,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true
            ).show()
        }

        binding.llThBParam.setOnSafeClickListener {
            navigateToSelectBParamScreen()
        }

        // The comment view forwards its buttons here: choose opens the comments screen, clear
        // empties the text, and a tap on the comment does nothing.
        binding.cvComment.actionListener = object : CommentView.ActionListener {
            override fun onChooseClicked() {
                val action = BParamInfoAeFragmentDirections.actionBParamInfoAeFragmentToCommentFragment(
                    binding.cvComment.text,
                    CommentsFragment.TYPE_BPARAM_COMMENT,
                    Long.MIN_VALUE
                )
                findNavController().navigateSafe(action)
                // The comment returned by the comments screen replaces the current text.
                setFragmentResultListener("requestKeyComment") { _, bundle ->
                    binding.cvComment.text = bundle.getString("resultComment")
                }
            }

            override fun onClearClicked() {
                binding.cvComment.text = null
            }

            override fun onCommentClicked() {}
        }
    }

    /**
     * Called after each picker change and on view creation, so the labels always reflect the
     * calendar, not the stored entity.
     */
    private fun updateDateTimeSection() {
        val millis = calendar.timeInMillis
        binding.incDateTime.tvDate.text = millis.toHumanDateOrToday(requireContext())
        binding.incDateTime.tvTime.text = millis.toHumanTime(requireContext())
    }
}
