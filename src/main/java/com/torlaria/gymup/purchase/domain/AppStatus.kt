package com.torlaria.gymup.purchase.domain

/**
 * Free is id 0; each pro source has its own nonzero id.
 */
enum class AppStatus (val id: Int) {
    Free(0),                // Сделаны платные записи
    ProByPackage(1),        // Установлен pro-пакет приложения
    ProByGooglePlay(2),     // Активирован платный тариф (подписка или пожизненка) через GP
    ProByBackend(3),        // Подписка по ссылкам вне GP
    ProByAltApp(4);         // Используется alt-app, имеющая pro-version
}
