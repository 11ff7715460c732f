/*
 * Builds a request for an AI analysis of one workout, sends it, and turns the reply into one of
 * three outcomes. invoke gathers device, install, account, app status and language data into
 * AppData, and has GetWorkoutAiUseCase convert the workout into its AI form. It then calls AiApi
 * and classifies the response as Success, Cooldown or Error.
 */
package com.torlaria.gymup.feature.ai.domain

import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.tracker.SimpleTracker
import com.torlaria.gymup.feature.ai.data.AiApi
import com.torlaria.gymup.feature.ai.data.AnalyzeWorkoutRequest
import com.torlaria.gymup.feature.ai.data.AppData
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.training.domain.entity.Workout

class AnalyzeWorkoutAiUseCase(
    private val aiApi: AiApi,
    private val simpleTracker: SimpleTracker,
    private val profileManager: ProfileManager,
    private val appStatusProvider: AppStatusProvider,
    private val getWorkoutAiUseCase: GetWorkoutAiUseCase,
    private val localeManager: LocaleManager
) {
    /**
     * Callers get one of these three cases; Error may carry no text.
     */
    sealed class AnalyzeResult {
        data class Success(val answer: String) : AnalyzeResult()
        data object Cooldown : AnalyzeResult()
        data class Error(val text: String?) : AnalyzeResult()
    }

    suspend operator fun invoke(currentWorkout: Workout): AnalyzeResult {
        // Missing tracker ids become empty strings, while email stays null when no Google account
        // is set.
        val appData = AppData(
            appId = "com.torlaria.gymup",
            deviceId = simpleTracker.androidId.orEmpty(),
            instId = simpleTracker.instId.orEmpty(),
            email = (profileManager.googleAccountFlow.value)?.email,
            appStatus = appStatusProvider.getAppStatus().id,
            lang = localeManager.langApplied
        )
        val request = AnalyzeWorkoutRequest(
            appData = appData,
            currentWorkout = getWorkoutAiUseCase(currentWorkout)
        )
        // Any exception from the call is caught and becomes a null response, which ends in Error
        // with null text.
        val response = runCatching { aiApi.analyzeWorkout(request) }.getOrNull()
        return when {
            // A reply flagged successful but with a null or empty answer is not treated as Success
            // and falls through to the checks below.
            response?.success == true && !response.answer.isNullOrEmpty() ->
                AnalyzeResult.Success(answer = response.answer)

            // The code is checked only after the success case fails, so a successful reply with an
            // answer wins even if it also carries code 3.
            response?.errorCode == ERROR_COOLDOWN_CODE ->
                AnalyzeResult.Cooldown

            else ->
                AnalyzeResult.Error(text = response?.errorText)
        }
    }

    companion object {
        private const val ERROR_COOLDOWN_CODE = 3
    }
}
