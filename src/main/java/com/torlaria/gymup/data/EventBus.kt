/*
 * Keeps one set of listeners for note changes and one for workout exercise changes. Each register
 * method calls every listener in its set synchronously, on the caller's thread. The overloaded add
 * and remove methods choose the set by the listener's type.
 */
package com.torlaria.gymup.data

import com.torlaria.gymup.data.legacy.notebooks.training.WExercise

import kotlin.jvm.JvmStatic

/** Simple registry of listeners for note and workout exercise changes. */
object EventBus {

    /**
     * Because these are hash sets, adding the same listener twice has no effect, and listeners are
     * not called in a fixed order.
     */
    private val mNoteListeners = HashSet<NoteChangeListener>()
    private val mWExerciseListeners = HashSet<WExerciseChangeListener>()

    fun interface NoteChangeListener {
        fun onChange()
    }

    fun interface WExerciseChangeListener {
        fun onChanged(wExercise: WExercise)
    }

    @Synchronized
    @JvmStatic
    fun addListener(listener: NoteChangeListener) {
        mNoteListeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: NoteChangeListener) {
        mNoteListeners.remove(listener)
    }

    fun registerNoteChanged() {
        for (listener in mNoteListeners)
            listener.onChange()
    }

    @Synchronized
    @JvmStatic
    fun addListener(listener: WExerciseChangeListener) {
        mWExerciseListeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: WExerciseChangeListener) {
        mWExerciseListeners.remove(listener)
    }

    fun registerWExerciseChanged(wExercise: WExercise) {
        for (listener in mWExerciseListeners)
            listener.onChanged(wExercise)
    }
}
