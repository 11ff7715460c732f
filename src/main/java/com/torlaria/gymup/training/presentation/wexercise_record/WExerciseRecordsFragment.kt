/*
 * Shows the records of one ThExercise as a list, where each record can be shared and opened as the
 * workout exercise it came from. onCreate loads the ThExercise from the navigation argument and
 * listens for changes to that id. onCreateView checks or reloads it through checkEntity, then
 * updateAllViews computes a RecordsSet off the main thread and hands it to fillList. The state
 * shared between these steps is thExercise, the thExerciseChanged flag and recordsSet.
 */
package com.torlaria.gymup.training.presentation.wexercise_record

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
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.databinding.FragmentCommonListviewBinding
import com.torlaria.gymup.databinding.PartialNoItemsClickHintBinding
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.training.domain.entity.Record
import com.torlaria.gymup.training.domain.entity.RecordsSet
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.presentation.wexercise_results.WExerciseResultsFragmentDirections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

class WExerciseRecordsFragment : MyFragment(), UserChangeController {
    private lateinit var binding: FragmentCommonListviewBinding
    private lateinit var bindingFooter: PartialNoItemsClickHintBinding
    /**
     * Assigned in updateAllViews just before fillList runs, so fillList must only run after that
     * assignment.
     */
    private lateinit var recordsSet: RecordsSet
    private val args: WExerciseRecordsFragmentArgs by navArgs()
    private val configRepo: ConfigRepo by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val billingAggregatorRepo: BillingAggregatorRepo by inject()
    internal val workoutRepo: WorkoutRepo by inject()
    /**
     * Stays uninitialized when the repo finds no exercise in onCreate, and checkEntity tests for
     * exactly that.
     */
    lateinit var thExercise: ThExercise
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE
    /**
     * Set by the change listener and cleared by checkEntity the next time a view is created.
     */
    private var thExerciseChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a missing exercise nothing is subscribed and thExercise stays unset, so onCreateView
        // later pops this screen.
        thExerciseRepo.getThExercise(args.thExerciseId)?.let {
            thExercise = it
            // Collected in lifecycleScope rather than the view's scope, so it keeps running while
            // the view is destroyed. A change made elsewhere then marks the flag, and the entity
            // is reloaded when the view comes back.
            thExerciseRepo.listenThExerciseChange()
                .filter { id -> id == thExercise.id }
                .onEach { thExerciseChanged = true }
                .launchIn(lifecycleScope)
        } ?: return
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Pops the back stack and returns no view when the entity is missing or could no longer be
        // reloaded.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentCommonListviewBinding.inflate(layoutInflater)
        bindingFooter = PartialNoItemsClickHintBinding.inflate(layoutInflater)
        bindingFooter.root.setOnSafeClickListener {
            act.showHintDialog(getString(R.string.wExercise_recordHint_msg))
        }

        updateAllViews()
        return binding.root
    }

    private fun checkEntity(): Boolean {
        if (::thExercise.isInitialized.not()) return false
        // Reloads only after a change was seen. For example, an edit elsewhere sets the flag, the
        // refetch replaces thExercise, and a refetch that finds nothing returns false.
        if (thExerciseChanged) {
            thExerciseChanged = false
            val refreshEntity = thExerciseRepo.getThExercise(thExercise.id) ?: return false
            thExercise = refreshEntity
        }
        return true
    }

    private fun updateAllViews() {
        lifecycleScope.launch(Dispatchers.Default) {
            // A fresh RecordsSet is built each time. runCatching swallows any failure of the
            // search, so the list is still filled with whatever getExistRecords returns.
            recordsSet = RecordsSet(thExercise)
            runCatching { recordsSet.findRecordsForAllTime() }
            // The adapter and ListView are touched only on the main thread.
            withContext(Dispatchers.Main) {
                fillList()
            }
        }
    }

    internal fun fillList() {
        val existRecords = recordsSet.getExistRecords()
        val adapter = RecordsAdapter(
            requireContext(),
            existRecords,
            workoutRepo
        )
        adapter.setActionListener(object : RecordsAdapter.ActionListener {
            override fun onShareClicked(record: Record) {
                // An existing link is shared directly. Without one, the record is published first
                // and its link is read again only when publishing reports success.
                record.linkForSharing?.let { shareLink(it) } ?: run {
                    lifecycleScope.launch {
                        if (workoutRepo.publishRecord(record)) {
                            shareLink(record.linkForSharing!!)
                        } else {
                            toast(R.string.error_cantPublish)
                        }
                    }
                }
            }

            override fun onItemClicked(wExerciseId: Long) {
                // Opening the source workout exercise requires full access or the config flag;
                // otherwise a pro offer is shown.
                if (billingAggregatorRepo.isFullAccess || configRepo.allowGotoRecord) {
                    // In result-screen mode this fragment sits inside the results screen, so the
                    // action must start from that screen's destination.
                    val direction = if (!args.inResultScreenMode) {
                        WExerciseRecordsFragmentDirections.actionWExerciseRecordsFragmentToWExerciseFragment(
                            wExerciseId
                        )
                    } else {
                        WExerciseResultsFragmentDirections.actionWExerciseResultsFragmentToWExerciseFragment(
                            wExerciseId
                        )
                    }
                    findNavController().navigateSafe(direction)
                } else {
                    act.showAvailableInProSnackbar("openRecord")
                }
            }
        })

        binding.lvItems.adapter = adapter
        // The click hint footer appears only for an empty list and is removed otherwise, so
        // refills don't leave it behind.
        if (existRecords.isEmpty()) {
            binding.lvItems.addFooterView(bindingFooter.root)
        } else {
            binding.lvItems.removeFooterView(bindingFooter.root)
        }
    }

    internal fun shareLink(url: String) {
        // The chooser is started only when act.checkIntent accepts the send intent; otherwise the
        // click does nothing.
        IntentUtils.getSendMsgIntent(url).let { sendMsgIntent ->
            if (act.checkIntent(sendMsgIntent)) {
                startActivity(
                    Intent.createChooser(
                        sendMsgIntent,
                        getString(R.string.action_shareLinkShort)
                    )
                )
            }
        }
    }

    companion object {
        private const val ARGUMENT_TH_EXERCISE_ID = "thExerciseId"
        private const val ARGUMENT_IN_RESULT_SCREEN_MODE = "inResultScreenMode"

        /**
         * Builds the fragment with the same argument keys navArgs reads, with result-screen mode
         * on and toolbar subtitle changes off, for use inside a view pager.
         */
        fun newInstanceForViewPager(
            thExerciseId: Long,
        ): WExerciseRecordsFragment {
            return WExerciseRecordsFragment().apply {
                allowToolbarSubtitleChanging = false
                arguments = bundleOf(
                    "thExerciseId" to thExerciseId,
                    "inResultScreenMode" to true,
                )
            }
        }
    }
}
