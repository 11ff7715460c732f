/*
 * Empty marker class with no state, told apart only by its type.
 */
package com.torlaria.gymup.common.presentation.base.list_common

class HintItem
