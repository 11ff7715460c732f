/*
 * Lists the new records from WorkoutRepo and handles taps on a record or on its share action.
 * onCreateView inflates the binding and then initList attaches a RecordNewAdapter. Its listener
 * either opens the exercise of the previous record or shares a link, publishing the record first
 * when it has no link yet. After the list is set up, an in-app review prompt may be requested.
 */
package com.torlaria.gymup.training.presentation.wexercise_record_new

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.IsRateSuggestionAllowedUseCase
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.databinding.FragmentCommonListviewBinding
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.training.domain.entity.RecordNew
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class WExerciseNewRecordsFragment : MyFragment(), UserChangeController {

    private lateinit var binding: FragmentCommonListviewBinding

    private val configRepo by inject<ConfigRepo>()
    internal val workoutRepo by inject<WorkoutRepo>()
    private val isRateSuggestionAllowedUseCase by inject<IsRateSuggestionAllowedUseCase>()
    private val thExerciseRepo by inject<ThExerciseRepo>()

    /**
     * Read once when the fragment instance is constructed, not on each onCreateView, so a
     * recreated view shows the same list.
     */
    private val newRecords = workoutRepo.getNewRecords()

    override val userIntegrationLevel: UserIntegrationLevel =
        UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The binding must be set before initList runs, because initList uses binding.lvItems.
        binding = FragmentCommonListviewBinding.inflate(layoutInflater)
        initList()

        return binding.root
    }

    private fun initList() {
        val adapter = RecordNewAdapter(requireContext(), newRecords, workoutRepo, thExerciseRepo)
        adapter.actionListener = object : RecordNewAdapter.ActionListener {
            override fun onRecordClicked(recordNew: RecordNew) {
                // Navigation uses the exercise of the previous record; when there is no previous
                // record or it has no exercise, the tap does nothing.
                val wExercise = recordNew.previousRecord?.wExercise
                if (wExercise != null) {
                    val action = WExerciseNewRecordsFragmentDirections
                        .actionWExerciseNewRecordsFragmentToWExerciseFragment(wExercise.id)
                    findNavController().navigateSafe(action)
                }
            }

            override fun onShareClicked(recordNew: RecordNew) {
                recordNew.currentRecord.linkForSharing?.let {
                    shareLink(it)
                    // Returns from onShareClicked, so a record that already has a link is shared
                    // without publishing.
                    return
                }
                // No link yet: publish the record first, then share the link it receives
                lifecycleScope.launch {
                    if (workoutRepo.publishRecord(recordNew.currentRecord)) {
                        // Reads the link again after publishing, relying on publishRecord having
                        // set it on this record when it returns true.
                        shareLink(recordNew.currentRecord.linkForSharing!!)
                    } else {
                        this@WExerciseNewRecordsFragment.toast(R.string.error_cantPublish)
                    }
                }
            }
        }
        binding.lvItems.adapter = adapter

        // The config flag and the use case must both agree; since this runs inside initList, the
        // check repeats whenever the view is recreated.
        if (configRepo.rateAfterNewRecord && isRateSuggestionAllowedUseCase.execute(true)) {
            act.tryToShowInAppReviewDialog("newRecord")
        }
    }

    internal fun shareLink(url: String) {
        val intent = IntentUtils.getSendMsgIntent(url)
        // When checkIntent fails, no chooser is shown and no error is reported.
        if (act.checkIntent(intent)) {
            startActivity(
                Intent.createChooser(intent, getString(R.string.action_shareLinkShort))
            )
        }
    }
}
