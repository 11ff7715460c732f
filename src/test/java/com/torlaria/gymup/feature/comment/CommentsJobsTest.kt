/*
 * Tests picking a program's comment from comments already used on other programs. The helper
 * stores the earlier programs, opens a new program's screen and taps its comment chooser. Each
 * test then picks one or several rows and checks the comment written back to the repository.
 */
package com.torlaria.gymup.feature.comment

import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.AppTest
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.program.domain.entity.Program
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.java.KoinJavaComponent.get

class CommentsJobsTest : AppTest() {

    /**
     * Resolved from Koin on every access, so each use gets the repository of the current test's
     * container.
     */
    private val programRepo get() = get<ProgramRepo>(ProgramRepo::class.java)

    /** Adds programs with [earlierComments], then a new one whose comment chooser it opens; gives the new program. */
    private fun chooseCommentForANewProgram(activity: MainActivity, vararg earlierComments: String): Program {
        // Each earlier comment gets its own program, so it becomes a choice in the comment list.
        earlierComments.forEach { programRepo.addProgram(Program(Long.MIN_VALUE, null, null, "Old", null, it, null, null)) }
        val program = Program(Long.MIN_VALUE, null, null, "New", null, null, null, null)
        // The returned program.id is used right away for navigation, so this test relies on
        // addProgram storing the id on the passed object.
        programRepo.addProgram(program)
        // selectionMode false opens the program for viewing rather than for picking it.
        activity.navController.navigate(R.id.programFragment, bundleOf("programId" to program.id, "selectionMode" to false))
        idle()
        tap(activity.findViewById<View>(R.id.cv_comment).findViewById(R.id.tv_choose))
        return program
    }

    @Test
    fun programTakesACommentChosenFromEarlierOnes() {
        val activity = launchMain().get()
        val program = chooseCommentForANewProgram(activity, "Deload week")
        assertEquals(R.id.commentFragment, activity.navController.currentDestination!!.id)

        // Row 1 holds "Deload week", as the final assertion shows. Picking one row returns
        // straight to the program.
        tapRow(activity.shown.requireView().findViewById<RecyclerView>(R.id.rv_items), 1)
        assertEquals(R.id.programFragment, activity.navController.currentDestination!!.id)
        assertEquals("Deload week", programRepo.getProgram(program.id)!!.comment)
    }

    @Test
    fun severalChosenCommentsGoOnePerLine() {
        val activity = launchMain().get()
        val program = chooseCommentForANewProgram(activity, "Deload week", "Deload week, then\nheavy")

        val list = activity.shown.requireView().findViewById<RecyclerView>(R.id.rv_items)
        // Both earlier comments must be in the adapter before rows 1 and 2 can be addressed. The
        // adapter may fill after the screen opens.
        waitFor { (list.adapter?.itemCount ?: 0) > 2 }
        // A long click starts multi-select with row 1, so the next plain tap adds row 2 instead of
        // returning at once.
        list.laidOut().findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        idle()
        tapRow(list, 2)
        // menu_use applies every selected comment at once.
        activity.actionMode!!.menu.performIdentifierAction(R.id.menu_use, 0)
        idle()
        assertEquals(R.id.programFragment, activity.navController.currentDestination!!.id)
        // Chosen comments are joined by newlines, and a comment that already holds a newline keeps
        // it unchanged.
        assertEquals("Deload week\nDeload week, then\nheavy", programRepo.getProgram(program.id)!!.comment)
    }
}
