package com.torlaria.gymup.feature.purchase.domain

/**
 * A non-null debug status takes the place of the real status returned by getAppStatus. Passing
 * null clears it.
 */
interface AppStatusProvider {
    /** Возвращает true, если приложение оплачено (в любой из задействованных систем оплаты) */
    fun isFullAccess(): Boolean

    /** Возвращает статус приложения */
    fun getAppStatus(): AppStatus

    /** Устанавливает заданный статус в качестве возвращаемого методом [getAppStatus] (только для отладки) */
    fun setAppStatusForDebug(status: AppStatus?)

    /** Возвращает статус приложения, заданный для отладки (если не задан для отладки, то null) */
    fun getAppStatusForDebug(): AppStatus?
}
