/*
 * Shows the records of one exercise as a list and lets the user open the workout exercise behind a
 * record or share it. onCreate loads the exercise and subscribes to its change events, which only
 * set a flag. Each onCreateView then calls checkEntity, which reloads the exercise if that flag is
 * set and pops the back stack when no exercise is available. updateAllViews computes a RecordsSet
 * off the main thread and hands it to fillList on the main thread. fillList builds the adapter and
 * its click handlers.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.records

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.databinding.FragmentCommonListviewBinding
import com.torlaria.gymup.databinding.PartialNoItemsClickHintBinding
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.Record
import com.torlaria.gymup.feature.training.domain.entity.RecordsSet
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.usecase.PublishRecordUseCase
import com.torlaria.gymup.feature.training.presentation.wexercise.results.WExerciseResultsFragmentDirections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

/**
 * Fragment that shows the list of records of the ThExercise.
 * Can also be used as a page in a ViewPager (see newInstanceForViewPager).
 */
class WExerciseRecordsFragment : MyFragment(), UserChangeController {
    private val args: WExerciseRecordsFragmentArgs by navArgs()
    private val configProvider: ConfigProvider by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val appStatusProvider: AppStatusProvider by inject()
    private val workoutRepo: WorkoutRepo by inject()
    val publishRecordUseCase: PublishRecordUseCase by inject()

    private lateinit var binding: FragmentCommonListviewBinding
    private lateinit var bindingFooter: PartialNoItemsClickHintBinding

    private lateinit var recordsSet: RecordsSet
    /**
     * Set by the change listener and cleared by checkEntity, so a reload happens at most once per
     * pending change.
     */
    private var thExerciseChanged = false
    lateinit var thExercise: ThExercise

    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the repo returns null, onCreate returns here, leaving thExercise uninitialized and
        // no listener registered; checkEntity then fails and onCreateView leaves the screen.
        thExercise = thExerciseRepo.getThExercise(args.thExerciseId) ?: return

        // Only events carrying this exercise's id set the flag. Collection runs in lifecycleScope,
        // so it ends with the fragment.
        thExerciseRepo.listenThExerciseChange().filter { it == thExercise.id }.onEach {
            thExerciseChanged = true
        }.launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // popBackStack returns a Boolean; let discards it so the method returns null and no view
        // is created.
        if (!checkEntity()) return findNavController().popBackStack().let { null }

        binding = FragmentCommonListviewBinding.inflate(layoutInflater)
        bindingFooter = PartialNoItemsClickHintBinding.inflate(layoutInflater)
        bindingFooter.root.setOnSafeClickListener {
            uiHelper.showHintDialog(R.string.wExercise_recordHint_msg)
        }

        updateAllViews()
        return binding.root
    }

    private fun checkEntity(): Boolean {
        // Guards against onCreate having returned early, since reading an uninitialized lateinit
        // property would throw.
        if (!this::thExercise.isInitialized) return false

        if (thExerciseChanged) {
            thExerciseChanged = false
            // The flag is cleared before the reload, so if the exercise is now missing this
            // returns false once rather than retrying.
            thExercise = thExerciseRepo.getThExercise(thExercise.id) ?: return false
        }
        return true
    }

    private fun updateAllViews() {
        // Record computation runs on the Default dispatcher; recordsSet is replaced on every call,
        // and fillList reads it only after this block finishes.
        lifecycleScope.launch(Dispatchers.Default) {
            recordsSet = RecordsSet(thExercise)
            // Any exception from findRecordsForAllTime is swallowed, so fillList still runs with
            // whatever existRecords holds at that point.
            runCatching {
                recordsSet.findRecordsForAllTime()
            }

            // fillList needs the main thread because it calls requireContext and changes the
            // ListView.
            withContext(Dispatchers.Main) { fillList() }
        }
    }

    fun fillList() {
        val adapter = RecordsAdapter(
            requireContext(),
            recordsSet.existRecords,
            workoutRepo
        )

        adapter.actionListener = object : RecordsAdapter.ActionListener {
            override fun onItemClicked(wExerciseId: Long) {
                // The tap is blocked only when both checks fail: no full access and a config that
                // disallows opening records.
                if (!appStatusProvider.isFullAccess() && !configProvider.config.allowGotoRecord) {
                    uiHelper.showAvailableInProSnackbar("openRecord")
                    return
                }
                // The action is chosen to match the navigation graph in use. When the fragment is
                // built by newInstanceForViewPager, the flag is true, so the results screen's
                // action is used.
                val dir = if (!args.inResultScreenMode) {
                    WExerciseRecordsFragmentDirections.actionWExerciseRecordsFragmentToWExerciseFragment(
                        wExerciseId
                    )
                } else {
                    WExerciseResultsFragmentDirections.actionWExerciseResultsFragmentToWExerciseFragment(
                        wExerciseId
                    )
                }
                findNavController().navigateSafe(dir)
            }

            override fun onShareClicked(record: Record) {
                val linkForSharing = record.linkForSharing
                if (linkForSharing != null) {
                    shareLink(linkForSharing)
                    return
                }

                // publish the record first, then share its link
                lifecycleScope.launch {
                    if (publishRecordUseCase.invoke(record)) {
                        // This relies on a successful publish having set linkForSharing on this
                        // same record instance.
                        shareLink(record.linkForSharing!!)
                    } else {
                        toast(R.string.error_cantPublish)
                    }
                }
            }
        }
        binding.lvItems.adapter = adapter

        // When the list is empty, a footer that opens the records hint dialog is shown in its
        // place.
        if (recordsSet.existRecords.isEmpty()) {
            binding.lvItems.addFooterView(bindingFooter.root)
        } else {
            binding.lvItems.removeFooterView(bindingFooter.root)
        }
    }

    /** Sends a link to third party app */
    fun shareLink(link: String) {
        val intent = IntentUtils.getSendMsgIntent(link)
        // The chooser is started only when checkIntent accepts the send intent.
        if (checkIntent(intent)) {
            startActivity(Intent.createChooser(intent, getString(R.string.action_shareLinkShort)))
        }
    }

    companion object {
        private const val ARGUMENT_TH_EXERCISE_ID = "thExerciseId"
        private const val ARGUMENT_IN_RESULT_SCREEN_MODE = "inResultScreenMode"

        /** Constructs fragment that used for ViewPager */
        fun newInstanceForViewPager(thExerciseId: Long): WExerciseRecordsFragment {
            val fragment = WExerciseRecordsFragment()
            // As a pager page, the fragment must not change the toolbar subtitle of its host.
            fragment.allowToolbarSubtitleChanging = false
            val arg = Bundle()
            // The keys match the navArgs names, so args reads these values when the page is
            // created.
            arg.putLong(ARGUMENT_TH_EXERCISE_ID, thExerciseId)
            arg.putBoolean(ARGUMENT_IN_RESULT_SCREEN_MODE, true)
            fragment.arguments = arg
            return fragment
        }
    }
}
