/*
 * Acts as a Timber debug tree that keeps logging normally and also stores timestamped messages in
 * memory, newest first, and passes each message to an optional listener. The tags it builds carry
 * a fixed prefix and the method name and line, and save strips the prefix again before storing.
 * getAllAsText returns the stored list in either order.
 */
package com.torlaria.gymup.common.model

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

import timber.log.Timber

object LogTree: Timber.DebugTree() {
    private const val TAG = "gymup-log"
    private const val MAX_LOG_SIZE = 200
    val logItems = mutableListOf<String>()
    private val timeFormatter: DateFormat = SimpleDateFormat("HH:mm:ss", Locale.US)
    private var logListener: LogListener? = null

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        super.log(priority, tag, message, t)
        save(tag, message)
    }

    override fun createStackElementTag(element: StackTraceElement): String? {
        val elementTag = super.createStackElementTag(element)
        return "$TAG $elementTag ${element.methodName}:${element.lineNumber}"
    }

    @Synchronized
    private fun save(tag: String?, msg: String) {
        // The size check runs before adding, so the list can reach MAX_LOG_SIZE + 1 = 201 items;
        // the next call wipes it and stores only a marker, losing that message.
        if (logItems.size > MAX_LOG_SIZE) {
            logItems.clear()
            logItems.add(0, "----------- Log is cleared -----------")
        } else {
            logItems.add(0, "${timeFormatter.format(System.currentTimeMillis())} ${tag?.replace("$TAG ", "")}: $msg")
        }
        // The listener gets the raw message even when the list was just cleared.
        logListener?.onLog(msg)
    }

    /**
     * Returns logs as StringBuilder.
     *
     * @param newAtStart - if true, then new log items will be at start, if false - at end.
     */
    @Synchronized
    fun getAllAsText(newAtStart: Boolean = true): StringBuilder {
        val sb = StringBuilder()
        if (newAtStart)
            logItems.forEach { logItem ->
                sb.append(logItem).append("\n")
            }
        else { // do reverse iteration
            val li: ListIterator<String> = logItems.listIterator(logItems.size)
            while (li.hasPrevious()) {
                sb.append(li.previous()).append("\n")
            }
        }
        return sb
    }

    fun setLogListener(listener: LogListener?) {
        logListener = listener
    }

    interface LogListener {
        fun onLog(text: String)
    }
}
