/*
 * A message with title, text, two optional text-and-link buttons, and a cancelable flag.
 */
package com.torlaria.gymup.common.model

data class ImmediateMsg(
    val title: String?,
    val msg: String?,
    val button1Text: String?,
    val button1Link: String?,
    val button2Text: String?,
    val button2Link: String?,
    val cancelable: Boolean
)
