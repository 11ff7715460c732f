/*
 * Holds the title, text, two labelled links and cancel flag of one message.
 */
package com.torlaria.gymup.dev_to_user.domain

data class ImmediateMsg(
    val title: String?,
    val msg: String?,
    val button1Text: String?,
    val button1Link: String?,
    val button2Text: String?,
    val button2Link: String?,
    val cancelable: Boolean,
)
