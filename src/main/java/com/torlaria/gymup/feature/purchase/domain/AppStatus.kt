package com.torlaria.gymup.feature.purchase.domain

/**
 * Only Free means no payment. Every other constant grants full access and names the payment
 * source.
 */
enum class AppStatus(val id: Int) {
    /** Бесплатное использование приложения */
    Free(0),

    /** Полный доступ к приложению при покупке Pro-пакета */
    ProByPackage(1),

    /** Полный доступ к приложению при покупке в Google Play */
    ProByGooglePlay(2),

    /** Полный доступ к приложению при покупке в веб-версии */
    ProByBackend(3),

    /** Полный доступ к приложению при покупке в альтернативном apk-файле */
    ProByAltApp(4),
}
