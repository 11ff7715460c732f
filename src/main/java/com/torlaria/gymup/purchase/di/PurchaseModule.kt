/*
 * Registers purchase bindings in a Koin module: three repositories as singletons bound to their
 * interfaces, plus a use case; each get() resolves one constructor argument by its type from the
 * Koin graph.
 */
package com.torlaria.gymup.purchase.di

import com.torlaria.gymup.purchase.data.BackendBillingRepoImpl
import com.torlaria.gymup.purchase.data.BillingAggregatorRepoImpl
import com.torlaria.gymup.purchase.data.GooglePlayBillingRepoImpl
import com.torlaria.gymup.purchase.domain.BackendBillingRepo
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.purchase.domain.GetPurchaseFlowUseCase
import com.torlaria.gymup.purchase.domain.GooglePlayBillingRepo
import org.koin.dsl.module

val purchaseModule = module {
    single<BackendBillingRepo> { BackendBillingRepoImpl(get(), get(), get()) }
    single<BillingAggregatorRepo> { BillingAggregatorRepoImpl(get(), get(), get()) }
    single<GooglePlayBillingRepo> { GooglePlayBillingRepoImpl(get(), get(), get()) }
    // factory builds a new use case on every injection, while each repository above is created
    // once and shared.
    factory {GetPurchaseFlowUseCase(get(), get(), get())}
}
