/*
 * Koin module for the AI feature: one AiApi proxy made from the shared Retrofit, and two use cases
 * built fresh on every request.
 */
package com.torlaria.gymup.feature.ai.di

import com.torlaria.gymup.feature.ai.data.AiApi
import com.torlaria.gymup.feature.ai.domain.AnalyzeWorkoutAiUseCase
import com.torlaria.gymup.feature.ai.domain.GetWorkoutAiUseCase
import org.koin.dsl.module
import retrofit2.Retrofit

val aiModule = module {
    single<AiApi> {
        get<Retrofit>().create(AiApi::class.java)
    }

    factory {
        GetWorkoutAiUseCase(
            wExerciseRepo = get(),
            thExerciseRepo = get(),
            setRepo = get(),
            entityResHelper = get()
        )
    }
    // Here get() resolves the GetWorkoutAiUseCase factory above, and the other dependencies must
    // come from modules loaded alongside this one.
    factory {
        AnalyzeWorkoutAiUseCase(
            aiApi = get(),
            simpleTracker = get(),
            profileManager = get(),
            appStatusProvider = get(),
            getWorkoutAiUseCase = get(),
            localeManager = get()
        )
    }
}
