package com.torlaria.gymup.common.presentation.base.fragment

/**
 * Контроллер переключения разделов. Сообщает, разрешено ли из фрагмента
 * переключение между основными разделами приложения.
 */
interface SectionsChangeController {
    /**
     * Returning false blocks switching between the app's main sections while this fragment is
     * shown.
     */
    fun isSectionsChangeAllowed(): Boolean
}
