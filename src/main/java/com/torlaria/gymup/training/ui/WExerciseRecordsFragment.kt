/*
 * Shows the records found for one exercise in a list. Records load off the main thread, and each
 * one can open its workout exercise or be shared. onCreate builds the exercise from the navigation
 * argument and listens for change events on its id, which only raise a flag. onCreateView calls
 * checkEntity, which reloads the exercise when that flag is set, and goes back if the exercise
 * cannot be built. updateAllViews computes a RecordsSet in the background and hands it to fillList
 * on the main thread, which builds the adapter, its click handlers and the empty-list hint.
 */
package com.torlaria.gymup.training.ui

import a.FullVersionChecker
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.common.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.databinding.FragmentCommonListBinding
import com.torlaria.gymup.databinding.PartialScreenHint2Binding
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.exercise.model.ThExerciseManager
import com.torlaria.gymup.training.model.Record
import com.torlaria.gymup.training.model.RecordsSet
import com.torlaria.gymup.training.model.WorkoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WExerciseRecordsFragment : MyFragment() {

    /**
     * Set by the change subscription from onCreate and cleared by checkEntity when it reloads the
     * exercise.
     */
    private var thExerciseChanged = false
    /**
     * Stays uninitialized when the id has no entity, which checkEntity detects through
     * isInitialized.
     */
    private lateinit var thExercise: ThExercise

    private lateinit var binding: FragmentCommonListBinding
    private lateinit var bindingFooter: PartialScreenHint2Binding
    private val args: WExerciseRecordsFragmentArgs by navArgs()
    /**
     * Assigned inside the background coroutine before fillList reads it on the main thread.
     */
    private lateinit var recordsSet: RecordsSet

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            thExercise = ThExercise(args.thExerciseId)
        } catch (e: NoEntityException) {
            // Returning here leaves thExercise unset, so onCreateView later pops back instead of
            // building views.
            return
        }
        // Collected in the fragment's lifecycleScope rather than the view's, so changes made while
        // another screen is shown are still noticed.
        ThExerciseManager.listenThExerciseChange()
            .filter { it == thExercise.id }
            .onEach { thExerciseChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A null view is returned after leaving, so no layout is inflated for a missing exercise.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentCommonListBinding.inflate(layoutInflater)
        bindingFooter = PartialScreenHint2Binding.inflate(layoutInflater)
        bindingFooter.root.setOnClickListener { v: View? ->
            getAct().showHintDialog(getString(R.string.wExercise_recordHint_msg))
        }
        updateAllViews()
        return binding.root
    }

    // Reloads the exercise if it was changed since it was last loaded
    private fun checkEntity(): Boolean {
        if (!this::thExercise.isInitialized) return false
        // The flag is cleared before reloading, so one change event causes one reload. A failed
        // reload returns false and makes the caller pop back.
        if (thExerciseChanged) {
            thExerciseChanged = false
            try {
                thExercise = ThExercise(thExercise.id)
            } catch (e: NoEntityException) {
                return false
            }
        }
        return true
    }

    private fun updateAllViews() {
        lifecycleScope.launch(Dispatchers.Default) {
            recordsSet = RecordsSet(thExercise)
            // Any failure in the search is swallowed, and the list is still filled with whatever
            // existRecords holds.
            runCatching {
                recordsSet.findRecordsForAllTime()
            }
            // fillList touches views, so it must run on the main dispatcher.
            withContext(Dispatchers.Main) {
                fillList()
            }
        }
    }

    private fun fillList() {
        val recordArray: List<Record> = recordsSet.existRecords
        val adapter = RecordsAdapter(getAct(), recordArray)
        adapter.setActionListener(object : RecordsAdapter.ActionListener {
            override fun onItemClicked(wExerciseId: Long) {
                // The check passes for the full version, or when the config flag allows it, and
                // otherwise shows the pro prompt.
                if (!FullVersionChecker.isFullVersion() && !ConfigManager.allowGotoRecord) {
                    getAct().showAvailableInProSnackbar("openRecord")
                    return
                }
                // Picks the navigation action for the host screen; newInstanceForViewPager sets
                // inResultScreenMode to true.
                val action: NavDirections = if (!args.inResultScreenMode) {
                    WExerciseRecordsFragmentDirections.actionWExerciseRecordsFragmentToWExerciseFragment(
                        wExerciseId
                    )
                } else {
                    WExerciseResultsFragmentDirections.actionWExerciseResultsFragmentToWExerciseFragment(
                        wExerciseId
                    )
                }
                findNavController().navigateSafe(action)
            }

            override fun onShareClicked(record: Record) {
                val url = record.linkForSharing
                if (url != null) shareLink(url) else {
                    // Publish the record first to obtain a link for sharing
                    lifecycleScope.launch {
                        if (WorkoutManager.publishRecord(record)) {
                            shareLink(record.linkForSharing!!)
                        } else {
                            toast(R.string.error_cantPublish)
                        }
                    }
                }
            }
        })
        binding.lvItems.adapter = adapter
        // The hint footer appears only when there are no records, and is removed otherwise.
        if (recordArray.size == 0) {
            binding.lvItems.addFooterView(bindingFooter.root)
        } else {
            binding.lvItems.removeFooterView(bindingFooter.root)
        }
    }

    private fun shareLink(url: String) {
        val intent = IntentUtils.getSendMsgIntent(url)
        // Does nothing when checkIntent returns false.
        if (!getAct().checkIntent(intent)) return
        startActivity(Intent.createChooser(intent, getString(R.string.action_shareLinkShort)))
    }

    companion object {
        /**
         * These keys match the navArgs argument names, so args can read the bundle built below.
         */
        private const val ARGUMENT_IN_RESULT_SCREEN_MODE = "inResultScreenMode"
        private const val ARGUMENT_TH_EXERCISE_ID = "thExerciseId"

        @JvmStatic
        fun newInstanceForViewPager(thExerciseId: Long): WExerciseRecordsFragment {
            val wExerciseRecords = WExerciseRecordsFragment()
            wExerciseRecords.arguments = bundleOf(
                ARGUMENT_TH_EXERCISE_ID to thExerciseId,
                ARGUMENT_IN_RESULT_SCREEN_MODE to true
            )
            return wExerciseRecords
        }
    }
}
