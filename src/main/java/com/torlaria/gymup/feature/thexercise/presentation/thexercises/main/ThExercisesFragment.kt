/*
 * Shows a list of exercises, optionally grouped, with a search field, a sort and grouping options
 * menu, a multi-select action mode, an import progress dialog and a selection mode that returns
 * the chosen exercise ID to the caller. User input from the menu, the search view, the adapter
 * listeners and dialogs goes straight to ThExercisesViewModel. The view model's flows come back
 * through observers that either act on the UI directly or cache values in fields and call
 * updateOptionsMenu. onPrepareMenu then reads those cached fields to check the right menu items
 * and mark locked ones. The adapter and the observers are wired up before viewModel.onLoad is
 * called, so no early emission is missed.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercises.main

import android.app.ProgressDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.core.view.MenuItemCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.dialog.PickColorFragment
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.updateOptionsMenu
import com.torlaria.gymup.databinding.FragmentThexercisesBinding
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model.Group
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model.GroupType
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model.ThExerciseItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class ThExercisesFragment : MyFragment(), FloatingActionButtonController, MenuProvider {

    companion object {
        /**
         * Request key under which the picked exercise ID is handed back to the caller when the
         * screen runs in selection mode.
         */
        const val EXTRA_REQUEST_KEY_TH_EXERCISE_ID = "requestKeyThExerciseId"
        const val EXTRA_RESULT_TH_EXERCISE_ID = "resultThExerciseId"
        /**
         * Appended to the titles of grouping menu items whose group type the view model reports as
         * locked.
         */
        const val POSTFIX_FOR_LOCKED_MENU_ITEM = "(PRO)"
    }

    private val args: ThExercisesFragmentArgs by navArgs()
    /**
     * The view model receives the navigation arguments selectionMode and importGuid, so it knows
     * whether a click should return a result and whether there is something to import.
     */
    private val viewModel: ThExercisesViewModel by viewModel {
        parametersOf(args.selectionMode, args.importGuid)
    }
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val themeManager : ThemeManager by inject()
    private val adapter: ThExercisesByGroupsAdapter by lazy {
        ThExercisesByGroupsAdapter(
            thExerciseRepo,
            themeManager
        )
    }

    private var searchView: SearchView? = null
    private var searchViewQuery: String? = null
    /**
     * ID of the grouping menu item that onPrepareMenu must mark as checked, set from
     * groupTypeFlow.
     */
    private var itemToCheck: Int? = null // строка меню для проварки
    /**
     * Latest locked group types and sort data from the view model, cached here because the menu
     * may be rebuilt at any time and must be restored from them.
     */
    private var lockedGroupTypes: List<GroupType>? = null
    private var optionsMenuData: ThExercisesViewModel.OptionsMenuData? = null
    private var progressDialog: ProgressDialog? = null

    private lateinit var binding: FragmentThexercisesBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentThexercisesBinding.inflate(layoutInflater)

        initList()
        setViewModelObservers()

        // The provider is bound to the view lifecycle at RESUMED, so the menu entries exist only
        // while this screen is resumed and are removed with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        if (args.selectionMode) {
            toolbarSubTitle = getString(R.string.action_chooseListItem)
        }

        // Called last, after the adapter listeners and the flow observers are in place, so the
        // first data the view model emits reaches the UI.
        viewModel.onLoad()

        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_thexercises, menu)

        // настроим строку поиска
        searchView = MenuItemCompat.getActionView(menu.findItem(R.id.menu_search)) as SearchView
        // The menu can be recreated, for example after updateOptionsMenu, so the last known query
        // is restored and the search view is expanded whenever a query exists.
        searchView?.let {
            it.setQuery(searchViewQuery, false)
            if (searchViewQuery != null) {
                it.isIconified = false
            }
            it.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(query: String): Boolean {
                    // Every keystroke is sent to the view model, which filters live; submitting
                    // does nothing extra.
                    viewModel.onQueryEntered(query)
                    return false
                }

                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }
            })
            it.setOnCloseListener {
                // Returning false lets SearchView run its default collapse behaviour after the
                // view model has been told to drop the query.
                viewModel.onQueryClosed()
                false
            }
        }
    }

    override fun onPrepareMenu(menu: Menu) {
        // For each locked group type the postfix is added only when the title does not already end
        // with it. This keeps repeated menu preparations from producing "Muscle (PRO) (PRO)". A
        // null title makes the comparison null rather than false, so such an item is left
        // unchanged.
        lockedGroupTypes?.forEach { groupType ->
            val menuItem = menu.findItem(groupType.getMenuId())
            menuItem?.let { takeIf { menuItem.title?.endsWith(POSTFIX_FOR_LOCKED_MENU_ITEM) == false }?.apply {
                menuItem.title = "${menuItem.title} $POSTFIX_FOR_LOCKED_MENU_ITEM"
            }}
        }

        // Checks the grouping item chosen in groupTypeFlow. When itemToCheck is still null,
        // nothing is checked yet.
        itemToCheck?.let { menu.findItem(it).isChecked = true } // проварим

        // Sort type is null until the view model has emitted menu data; until then no sort item is
        // checked.
        optionsMenuData?.sortType?.let {
            when (it) {
                ThExercisesViewModel.SortType.NAME -> {
                    menu.findItem(R.id.menu_byName).isChecked = true
                }
                ThExercisesViewModel.SortType.DATE_AND_NAME -> {
                    menu.findItem(R.id.menu_byDateAndName).isChecked = true
                }
                ThExercisesViewModel.SortType.FAVORITE_AND_NAME -> {
                    menu.findItem(R.id.menu_byFavoriteAndName).isChecked = true
                }
            }
        }
    }

    /**
     * Maps each grouping type to its options menu item, used when the locked postfix is applied.
     * Having no else branch keeps the when exhaustive, so a new GroupType will not compile until
     * it is mapped here.
     */
    @IdRes
    private fun GroupType.getMenuId(): Int {
        return when (this) {
            GroupType.BY_MUSCLE -> R.id.menu_byMuscle
            GroupType.BY_MECHANICS_TYPE -> R.id.menu_byMechanicsType
            GroupType.BY_TYPE -> R.id.menu_byType
            GroupType.BY_EQUIPMENT -> R.id.menu_byEquipment
            GroupType.BY_FORCE -> R.id.menu_byForce
            GroupType.BY_LEVEL -> R.id.menu_byLevel
            GroupType.BY_VISUAL_LABEL -> R.id.menu_byVisualLabel
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_add -> viewModel.onAddClicked()
            R.id.menu_byDateAndName -> viewModel.onSortChanged(ThExercisesViewModel.SortType.DATE_AND_NAME)
            // "No grouping" is represented by passing a null group type, matching the null case
            // handled in the groupTypeFlow observer.
            R.id.menu_noGrouping -> viewModel.onGroupTypeChanged(null)
            R.id.menu_byEquipment -> viewModel.onGroupTypeChanged(GroupType.BY_EQUIPMENT)
            R.id.menu_byFavoriteAndName -> viewModel.onSortChanged(ThExercisesViewModel.SortType.FAVORITE_AND_NAME)
            R.id.menu_byForce -> viewModel.onGroupTypeChanged(GroupType.BY_FORCE)
            R.id.menu_byLevel -> viewModel.onGroupTypeChanged(GroupType.BY_LEVEL)
            R.id.menu_byMechanicsType -> viewModel.onGroupTypeChanged(GroupType.BY_MECHANICS_TYPE)
            R.id.menu_byMuscle -> viewModel.onGroupTypeChanged(GroupType.BY_MUSCLE)
            R.id.menu_byName -> viewModel.onSortChanged(ThExercisesViewModel.SortType.NAME)
            R.id.menu_byType -> viewModel.onGroupTypeChanged(GroupType.BY_TYPE)
            R.id.menu_byVisualLabel -> viewModel.onGroupTypeChanged(GroupType.BY_VISUAL_LABEL)
            else -> return false
        }
        return true
    }

    override fun onFabClicked() {
        viewModel.onFabClicked()
    }

    /**
     * The floating action button shows a filter icon, and its click is forwarded to the view
     * model.
     */
    override val fabImageResource get() = R.drawable.ic_filter_list_white_24dp

    private fun initList() {
        adapter.filterListener = object : ThExercisesByGroupsAdapter.FilterActionListener{
            override fun onFilterClicked() {
                viewModel.onFilterClicked()
            }
            override fun onFilterClearClicked() {
                viewModel.onFilterClearClicked()
            }
        }
        adapter.groupListener = object : ThExercisesByGroupsAdapter.GroupActionListener{
            override fun onGroupClicked(group: Group) {
                viewModel.onGroupClicked(group)
            }
        }
        adapter.thExerciseListener = object : ThExercisesByGroupsAdapter.ThExerciseActionListener{
            override fun onThExerciseClicked(thExerciseItem: ThExerciseItem) {
                viewModel.onThExerciseClicked(thExerciseItem)
            }
            override fun onThExerciseLongClicked(thExerciseItem: ThExerciseItem) {
                viewModel.onThExerciseLongClicked(thExerciseItem)
            }
            override fun onThExerciseInfoClicked(thExerciseItem: ThExerciseItem) {
                viewModel.onThExerciseInfoClicked(thExerciseItem)
            }
        }
        adapter.hintListener = object : ThExercisesByGroupsAdapter.HintActionListener{
            override fun onHintClicked() {
                // The hint shown for an empty search result lets the user add an exercise,
                // presumably using the typed name.
                viewModel.onAddExerciseOnEmptySearchClicked()
            }
        }
        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
    }

    private fun showProgressDialog(){
        // Non-cancelable, so the only way out is the explicit cancel button. That button tells the
        // view model to stop the import before the dialog closes.
        progressDialog = ProgressDialog(requireContext()).apply {
            setTitle(R.string.shareThExercise_importing_title)
            setMessage(getString(R.string.shareThExercise_importing_msg))
            setCancelable(false)
            setButton(
                DialogInterface.BUTTON_POSITIVE,
                requireContext().getString(R.string.action_cancel)
            ) { dialogInterface, i ->
                viewModel.onProgressDialogCancelClicked()
                dismiss()
            }
        }
        progressDialog?.show()
    }

    private fun setViewModelObservers(){
        viewModel.actionModeFlow.onEach {
            // Action mode is shown only while at least one item is selected; a null state or an
            // amount of zero closes it. The title is the selected count, and each bulk action item
            // is shown or hidden according to the view model's flags.
            if (it != null && it.amount > 0) {
                createActionModeIfNecessary()
                uiHelper.actionMode?.let { amode ->
                    amode.title = "${it.amount}"
                    amode.menu.findItem(R.id.menu_addToFavorite).isVisible = it.addToFavoriteItemVisible
                    amode.menu.findItem(R.id.menu_deleteFromFavorite).isVisible = it.deleteFromFavoriteItemVisible
                    amode.menu.findItem(R.id.menu_addToArch).isVisible = it.addToArchiveItemVisible
                    amode.menu.findItem(R.id.menu_extractFromArch).isVisible = it.extractFromArchiveItemVisible
                }
            } else {
                uiHelper.finishActionMode()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Translates the current grouping into the menu item to check, with null meaning the "no
        // grouping" item.
        viewModel.groupTypeFlow.onEach { itemToCheck = when (it) {
            null -> R.id.menu_noGrouping
            GroupType.BY_MUSCLE -> R.id.menu_byMuscle
            GroupType.BY_MECHANICS_TYPE -> R.id.menu_byMechanicsType
            GroupType.BY_TYPE -> R.id.menu_byType
            GroupType.BY_EQUIPMENT -> R.id.menu_byEquipment
            GroupType.BY_FORCE -> R.id.menu_byForce
            GroupType.BY_LEVEL -> R.id.menu_byLevel
            GroupType.BY_VISUAL_LABEL -> R.id.menu_byVisualLabel
        }
            // перерисовка меню нужна для того, чтобы проварить меню
            updateOptionsMenu()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // The substring is cached so onCreateMenu can restore it into a search view created later.
        // An existing view is updated with submit set to false.
        viewModel.searchSubstring.onEach {
            searchViewQuery = it
            searchView?.let { view ->
                if (view.query != it) {
                    view.setQuery(it, false)
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.lockedGroupTypes.onEach {
            lockedGroupTypes = it
            updateOptionsMenu()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.optionsMenuFlow.onEach {
            optionsMenuData = it
            updateOptionsMenu()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.itemsFlow.onEach {
            adapter.submitList(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Each true emission builds and shows a new dialog; false dismisses the last one created,
        // if it is still showing.
        viewModel.importProgressDialogVisibleFlow.onEach {
            if (it) {
                showProgressDialog()
            } else {
                progressDialog?.let {
                    if (it.isShowing) {
                        progressDialog?.dismiss()
                    }
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.commandFlow.onEach { command ->
            when (command) {
                is ThExercisesViewModel.Command.NavigateToThExerciseScreen -> {
                    navigateToThExerciseScreen(
                        command.thExerciseId,
                        command.selectionMode,
                        command.nameForAdding
                    )
                }
                is ThExercisesViewModel.Command.GoBackWithResult -> {
                    // The result is set before popping the back stack so the previous destination,
                    // listening on EXTRA_REQUEST_KEY_TH_EXERCISE_ID, gets the exercise ID when it
                    // resumes.
                    setFragmentResult(
                        requestKey = EXTRA_REQUEST_KEY_TH_EXERCISE_ID,
                        result = bundleOf(EXTRA_RESULT_TH_EXERCISE_ID to command.thExerciseId)
                    )
                    findNavController().popBackStack()
                }
                is ThExercisesViewModel.Command.ShowAvailableInProSnackbar -> {
                    // The keyboard is hidden first, presumably so the snackbar telling the user
                    // the feature is in the pro version is not covered.
                    uiHelper.hideKeyboard()
                    uiHelper.showAvailableInProSnackbar(command.from)
                }
                ThExercisesViewModel.Command.NavigateToFilterScreen -> {
                    openFilterScreen()
                }
                ThExercisesViewModel.Command.ShowSuggestImportDialog -> {
                    showImportThExerciseDialog()
                }
                is ThExercisesViewModel.Command.ShowMessage -> {
                    toast(command.msg)
                }
                is ThExercisesViewModel.Command.ShowImportErrorDialog -> {
                    showImportResultDialog(command.msg)
                }
                is ThExercisesViewModel.Command.ShowPickColorDialog -> {
                    showPickColorFragment(command.color)
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

    }

    /**
     * Opens the color picker for the selected exercises' visual label, starting from the current
     * color or white when there is none. Picking sends the color to the view model, and clearing
     * sends null to remove the label.
     */
    private fun showPickColorFragment(defColor: Int?) {
        val colorListener = object : PickColorFragment.ColorListener {
            override fun onPicked(color: Int) {
                viewModel.onVisualLabelSelected(color)
            }

            override fun onCleared() {
                viewModel.onVisualLabelSelected(null)
            }
        }
        PickColorFragment.newInstance(defColor ?: Color.WHITE, colorListener)
            .show(requireActivity().supportFragmentManager, "dlg1")
    }

    /**
     * Shows an import failure message with a single OK button and no further action.
     */
    private fun showImportResultDialog(msg: String){
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.error_error2)
            .setMessage(msg)
            .setPositiveButton(R.string.action_ok, null)
            .show()
    }

    /**
     * Asks whether to import the shared exercise; only the positive button reaches the view model.
     */
    private fun showImportThExerciseDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.shareThExercise_importSuggestion_title)
            .setMessage(R.string.shareThExercise_importSuggestion_msg)
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton(R.string.program_import_action) { _, _ ->
                viewModel.onImportClicked()
            }
            .show()
    }

    private fun openFilterScreen(){
        val action = ThExercisesFragmentDirections
            .actionThExercisesFragmentToThExercisesFilterFragment()
        findNavController().navigateSafe(action)

        // Registered each time the filter screen opens. Any result under this key, whatever its
        // content, makes the view model reload with the new filter.
        setFragmentResultListener("EXTRA_REQUEST_CODE_FILTER") { _, _ ->
            viewModel.onFilterChanged()
        }
    }

    /**
     * nameForAdding is passed through to the exercise screen and may be null when an existing
     * exercise is opened.
     */
    private fun navigateToThExerciseScreen(thExerciseId: Long, selectionMode: Boolean, nameForAdding: String? = null) {
        val action = ThExercisesFragmentDirections.actionThExercisesFragmentToThExerciseFragment(
            thExerciseId,
            selectionMode,
            nameForAdding
        )
        findNavController().navigateSafe(action)

        // The exercise screen can report a selected analog. Its ID is read from the bundle, and
        // Bundle.getLong returns 0 if the key is absent.
        setFragmentResultListener("extraRequestKeyThExerciseAnalogSelected") {
                _, bundle ->
            val thExerciseAnalogId = bundle.getLong("resultThExerciseId")
            viewModel.onThExerciseSelected(thExerciseAnalogId)
        }
    }

    /**
     * Starts the contextual action bar for bulk edits; the observer above then updates its title
     * and item visibility.
     */
    private fun createActionModeIfNecessary(){
        uiHelper.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.fragment_cab_th_exercises, menu)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // Returning false means the menu is not refreshed here; item visibility is set
                // directly by the actionModeFlow observer.
                return false
            }

            override fun onActionItemClicked(mode: ActionMode, menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    R.id.menu_setColor -> viewModel.onSetColorClicked()
                    R.id.menu_addToFavorite -> viewModel.onAddToFavoriteClicked()
                    R.id.menu_deleteFromFavorite -> viewModel.onDeleteFromFavoriteClicked()
                    R.id.menu_addToArch -> viewModel.onAddToArchClicked()
                    R.id.menu_extractFromArch -> viewModel.onExtractFromArchClicked()
                    else -> return false
                }
                return true
            }

            // Closing the action bar, whether by the user or by finishActionMode, clears the
            // stored reference and notifies the view model so its selection state can be reset.
            override fun onDestroyActionMode(mode: ActionMode) {
                uiHelper.actionMode = null
                viewModel.onActionModeDestroyed()
            }
        })
    }
}
