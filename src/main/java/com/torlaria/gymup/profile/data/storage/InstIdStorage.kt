package com.torlaria.gymup.profile.data.storage

/**
 * Сохраняет и считывает ID устройства
 */
interface InstIdStorage {

    /**
     * Получить ID устройства
     */
    fun getInstId(): String?

    /**
     * Добавить ID устройства
     */
    fun addInstId(instId: String)
}
