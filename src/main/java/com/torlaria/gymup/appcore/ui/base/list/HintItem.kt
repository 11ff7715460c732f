package com.torlaria.gymup.appcore.ui.base.list

/**
 * Элемент-подсказка, если кол-во элементов = 0
 */
class HintItem
