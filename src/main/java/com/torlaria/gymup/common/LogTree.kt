/*
 * Acts as a Timber debug tree that prints each log call and also keeps a bounded, newest-first
 * history of formatted lines in memory. Each message is also passed to one optional listener.
 * Reads and writes of the history share one lock.
 */
package com.torlaria.gymup.common

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import timber.log.Timber

/** A debug tree that also keeps recent log lines in memory. */
object LogTree : Timber.DebugTree() {

    private const val TAG = "gymup-log"
    private const val MAX_LOG_SIZE = 200

    private val mLogItems = ArrayList<String>()
    private val mTimeFormatter: DateFormat = SimpleDateFormat("HH:mm:ss", Locale.US)

    private var mLogListener: LogListener? = null

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        super.log(priority, tag, message, t)
        save(tag, message)
    }

    /**
     * The marker prefix added here is stripped again in save, so stored lines show only the class,
     * method and line number.
     */
    override fun createStackElementTag(element: StackTraceElement): String? {
        return "$TAG " + super.createStackElementTag(element) + " " + element.methodName + ":" + element.lineNumber
    }

    @Synchronized
    private fun save(tag: String?, msg: String) {
        // The size check runs before adding, so the list grows to 201 entries. The next call
        // empties it to the marker line and does not store its own message, though the listener
        // still receives it.
        if (mLogItems.size > MAX_LOG_SIZE) {
            mLogItems.clear()
            mLogItems.add(0, "----------- Log is cleared -----------")
        } else {
            val time: String = mTimeFormatter.format(System.currentTimeMillis())
            // A null tag is written as the text null.
            val tagCleared: String? = tag?.replace("$TAG ", "")
            mLogItems.add(0, "$time $tagCleared: $msg")
        }
        mLogListener?.onLog(msg)
    }

    @Synchronized
    fun getLogItems(): List<String> = ArrayList(mLogItems)

    @Synchronized
    fun getAllAsText(newAtStart: Boolean = true): StringBuilder {
        val text = StringBuilder()
        if (newAtStart) {
            // Index 0 holds the newest entry, because save inserts at the front.
            for (item in mLogItems) {
                text.append(item).append("\n")
            }
        } else {
            // walk from the oldest item to the newest
            val iterator = mLogItems.listIterator(mLogItems.size)
            while (iterator.hasPrevious()) {
                text.append(iterator.previous()).append("\n")
            }
        }
        return text
    }

    fun setLogListener(logListener: LogListener?) {
        mLogListener = logListener
    }

    interface LogListener {
        fun onLog(text: String)
    }
}
