/*
 * Shows a list of new records and lets the user open the workout exercise of a record's previous
 * record, or share the current record by link. onCreateView inflates the list layout, and initList
 * builds a RecordNewAdapter over the repository's newRecords and wires its two callbacks. Sharing
 * uses the record's existing link when one is set. Otherwise it publishes the record in a
 * coroutine and then shares, or shows an error toast if publishing fails. Once the adapter is
 * attached, an in-app review prompt may be offered.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.newrecords

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.databinding.FragmentCommonListviewBinding
import com.torlaria.gymup.feature.rate.domain.IsRateSuggestionAllowedUseCase
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.RecordNew
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.usecase.PublishRecordUseCase
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class WExerciseNewRecordsFragment : MyFragment(), UserChangeController {

    private val configProvider: ConfigProvider by inject()
    private val workoutRepo: WorkoutRepo by inject()
    private val isRateSuggestionAllowedUseCase: IsRateSuggestionAllowedUseCase by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    internal val publishRecordUseCase: PublishRecordUseCase by inject()
    private lateinit var binding: FragmentCommonListviewBinding
    /**
     * Initialized during construction, so reading it resolves the injected workoutRepo at that
     * point rather than on first use; the adapter receives this same reference.
     */
    private val newRecords = workoutRepo.newRecords

    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCommonListviewBinding.inflate(layoutInflater)
        initList()
        return binding.root
    }

    private fun initList() {
        // Must run after binding is assigned in onCreateView, since the adapter is attached to
        // binding.lvItems below.
        val adapter = RecordNewAdapter(requireContext(), newRecords, workoutRepo, thExerciseRepo)
        adapter.setActionListener(object : RecordNewAdapter.ActionListener {
            override fun onRecordClicked(recordNew: RecordNew) {
                // A click does nothing for a record that has no previous record, or whose previous
                // record has no workout exercise.
                val wExerciseId = recordNew.previousRecord?.wExercise?.id ?: return
                findNavController().navigateSafe(
                    WExerciseNewRecordsFragmentDirections
                        .actionWExerciseNewRecordsFragmentToWExerciseFragment(wExerciseId)
                )
            }

            override fun onShareClicked(recordNew: RecordNew) {
                val url = recordNew.currentRecord.linkForSharing
                if (url != null) {
                    shareLink(url)
                } else {
                    // Not yet published: publish first to get a link to share
                    lifecycleScope.launch {
                        val isSuccess = publishRecordUseCase.invoke(recordNew.currentRecord)
                        if (isSuccess) {
                            shareLink(recordNew.currentRecord.linkForSharing!!)
                        } else {
                            toast(R.string.error_cantPublish)
                        }
                    }
                }
            }
        })

        binding.lvItems.setAdapter(adapter)

        // Both conditions must hold, and && skips the rate-suggestion use case entirely when the
        // config flag is off.
        if (configProvider.config.rateAfterNewRecord && isRateSuggestionAllowedUseCase.execute(true)) {
            uiHelper.tryToShowInAppReviewDialog("newRecord")
        }

    }

    internal fun shareLink(url: String) {
        val msgIntent = IntentUtils.getSendMsgIntent(url)
        // The chooser is started only when checkIntent accepts the send intent; otherwise the
        // share does nothing.
        if (checkIntent(msgIntent)) {
            startActivity(
                Intent.createChooser(
                    msgIntent,
                    getString(R.string.action_shareLinkShort)
                )
            )
        }
    }

}
