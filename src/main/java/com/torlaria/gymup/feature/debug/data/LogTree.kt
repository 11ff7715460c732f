/*
 * Mirrors every Timber log call into an in-memory flow of formatted text lines, so that a debug
 * screen can show recent logs alongside the normal logcat output.
 */
package com.torlaria.gymup.feature.debug.data

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

import timber.log.Timber

/**
 * Logs to the [logItemsFlow]
 *
 */
object LogTree : Timber.DebugTree() {

    private const val TAG = "gymup-log"
    private val timeFormatter: SimpleDateFormat by lazy {
        SimpleDateFormat("HH:mm:ss", Locale.US)
    }

    /**
     * The first argument is the replay size, so each new collector receives the last 200 lines.
     * Once the buffer is full, the oldest line is dropped, which means tryEmit never has to
     * suspend or fail.
     */
    var logItemsFlow: MutableSharedFlow<String> = MutableSharedFlow(200, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        super.log(priority, tag, message, t)
        logItemsFlow.tryEmit("${timeFormatter.format(System.currentTimeMillis())} ${tag?.replace("$TAG ", "")}: $message")
    }

    override fun createStackElementTag(element: StackTraceElement): String {
        return "$TAG ${super.createStackElementTag(element)} ${element.methodName}:${element.lineNumber}"
    }
}
