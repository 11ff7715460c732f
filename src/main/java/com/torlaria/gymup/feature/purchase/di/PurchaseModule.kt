/*
 * Registers the purchase feature's Koin bindings. The API, both billing providers and the app
 * status provider are singletons, and the purchase flow use case is a factory. The app status
 * provider depends on both billing providers. Koin resolves these only when an instance is first
 * requested, so the order of declarations does not matter.
 */
package com.torlaria.gymup.feature.purchase.di

import android.content.Context
import com.torlaria.gymup.appcore.utils.isRuStoreInstalled
import com.torlaria.gymup.feature.purchase.data.repository.AppStatusProviderImpl
import com.torlaria.gymup.feature.purchase.data.repository.BackendBillingProviderImpl
import com.torlaria.gymup.feature.purchase.data.repository.GooglePlayBillingProviderImpl
import com.torlaria.gymup.feature.purchase.data.storage.PurchaseApi
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.purchase.domain.BackendBillingProvider
import com.torlaria.gymup.feature.purchase.domain.GetPurchaseFlowUseCase
import com.torlaria.gymup.feature.purchase.domain.GooglePlayBillingProvider
import org.koin.dsl.module
import retrofit2.Retrofit

val purchaseModule = module {
    // Requires a Retrofit instance registered in another module. The API proxy is created once.
    single<PurchaseApi> { get<Retrofit>().create(PurchaseApi::class.java) }
    single<BackendBillingProvider> {
        BackendBillingProviderImpl(
            purchaseApi = get(),
            prefProvider = get(),
            profileManager = get(),
        )
    }
    single<AppStatusProvider> {
        AppStatusProviderImpl(
            context = get(),
            googlePlayBillingProvider = get(),
            backendBillingProvider = get(),
        )
    }
    single<GooglePlayBillingProvider> {
        GooglePlayBillingProviderImpl(
            context = get(),
            prefProvider = get(),
            analyticManager = get(),
        )
    }

    // As a factory, every injection builds a new use case with a fresh config snapshot and a
    // RuStore check made at that moment.
    factory {
        GetPurchaseFlowUseCase(
            configProvider = get(),
            localeManager = get(),
            isRuStoreInstalled = get<Context>().isRuStoreInstalled(),
        )
    }
}
