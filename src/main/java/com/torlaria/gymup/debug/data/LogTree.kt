package com.torlaria.gymup.debug.data

import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import timber.log.Timber

/**
 * A logging implementation which logs to logcat, i.e. grep -w gymup-log
 */
object LogTree : Timber.DebugTree() {
    private const val TAG = "gymup-log"

    var logItemsFlow = MutableSharedFlow<String>(
        replay = 200,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val timeFormatter by lazy { SimpleDateFormat("HH:mm:ss", Locale.US) }

    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        t: Throwable?
    ) {
        super.log(priority, tag, message, t)
        val time = timeFormatter.format(System.currentTimeMillis())
        val shortTag = tag?.replace("$TAG ", "")
        // With replay and DROP_OLDEST, tryEmit never fails or suspends: once 200 lines are held,
        // the oldest is dropped to make room.
        logItemsFlow.tryEmit("$time $shortTag: $message")
    }

    override fun createStackElementTag(element: StackTraceElement): String {
        return "$TAG ${super.createStackElementTag(element)} ${element.methodName}:${element.lineNumber}"
    }
}
