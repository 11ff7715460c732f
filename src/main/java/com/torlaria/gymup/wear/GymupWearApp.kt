/*
 * Application entry point: it starts Koin with the app, data and domain modules, then starts the
 * phone-message and workout-notification use cases.
 */
package com.torlaria.gymup.wear

import android.app.Application
import com.torlaria.gymup.wear.di.appModule
import com.torlaria.gymup.wear.di.dataModule
import com.torlaria.gymup.wear.di.domainModule
import com.torlaria.gymup.wear.domain.usecase.ManageNotificationByWorkoutUseCase
import com.torlaria.gymup.wear.domain.usecase.ManagePhoneMessageUseCase
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class GymupWearApp : Application() {
    private val managePhoneMessageUseCase: ManagePhoneMessageUseCase by inject()
    private val manageNotificationByWorkoutUseCase: ManageNotificationByWorkoutUseCase by inject()

    override fun onCreate() {
        startKoin {
            androidContext(this@GymupWearApp)
            modules(appModule, dataModule, domainModule)
        }

        // The injected fields are lazy, so they resolve here only because Koin was started just
        // above; touching them before startKoin would fail.
        managePhoneMessageUseCase.execute()
        manageNotificationByWorkoutUseCase.execute()
        super.onCreate()
    }
}
