/*
 * Declares an empty class; its instances hold no fields or data.
 */
package com.torlaria.gymup.core.ui.base.list

class HintItem
