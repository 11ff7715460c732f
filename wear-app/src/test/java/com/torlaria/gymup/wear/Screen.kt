/*
 * Reads and drives the watch app's Compose UI in tests without a Compose test rule: roots finds
 * each ViewRootForTest under the window's decor view, nodes flattens their semantics trees depth
 * first, and texts, buttons, click, scrollUntil and dump all build on that list. It is rebuilt on
 * every call, so it reflects the latest composition. Clicks and scrolls invoke the semantics
 * actions directly, and scrollUntil lets the main looper run through PhoneEnd.waitFor between
 * scrolls.
 */
package com.torlaria.gymup.wear

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** What an activity of the watch app shows: its Compose screens read through their semantics (merged) tree. */
class Screen(private val activity: Activity) {

    /** Every node of every ComposeView of the window, depth first, with its depth. */
    fun nodes(): List<Pair<SemanticsNode, Int>> {
        val out = mutableListOf<Pair<SemanticsNode, Int>>()
        fun walk(n: SemanticsNode, depth: Int) {
            out += n to depth
            n.children.forEach { walk(it, depth + 1) }
        }
        // Each root's tree starts again at depth 0, so in dump the indent restarts for every
        // ComposeView.
        roots(activity.window.decorView).forEach { walk(it.semanticsOwner.rootSemanticsNode, 0) }
        return out
    }

    fun texts(): List<String> = nodes().flatMap { (n, _) -> n.texts() }

    /** The clickable nodes that are buttons (Button, Chip), in screen order. */
    fun buttons(): List<SemanticsNode> =
        nodes().map { it.first }.filter { it.config.getOrNull(SemanticsProperties.Role) == Role.Button }

    fun click(node: SemanticsNode) {
        // config[...] throws when the node has no OnClick, and !! throws when the action is null;
        // the click runs on the test thread with no looper idling, so its effects appear only once
        // the looper runs.
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /**
     * first throws NoSuchElementException when no clickable node carries the text itself; the
     * match is exact, so "Start" does not find "Start workout".
     */
    fun clickText(text: String) = click(nodes().map { it.first }.first { n ->
        SemanticsActions.OnClick in n.config && n.texts().contains(text)
    })

    /** Scrolls the screen's list down until [found] is true (a list composes only what is on screen). */
    fun scrollUntil(found: () -> Boolean) {
        // At most 30 scrolls of 100 px each, so about 3000 px of list before giving up.
        repeat(30) {
            if (found()) return
            // The first scrollable node in depth-first order is used, and first throws if the
            // screen has none.
            val list = nodes().map { it.first }.first { SemanticsActions.ScrollBy in it.config }
            list.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 100f)
            // A lambda that is already true makes waitFor run exactly one 10 ms idle of the main
            // looper and return, letting the list compose the newly shown rows.
            PhoneEnd.waitFor<Boolean> { true }
        }
        // After the last scroll found is tested once more; the message carries the whole dump for
        // the failure log.
        check(found()) { "not on the screen:\n" + dump() }
    }

    /** One line a node: its texts, "[button]", "[disabled]", "[loading]". */
    fun dump(): String = nodes().joinToString("\n") { (n, depth) ->
        val marks = listOfNotNull(
            "[button]".takeIf { n.config.getOrNull(SemanticsProperties.Role) == Role.Button },
            "[clickable]".takeIf { n.config.getOrNull(SemanticsProperties.Role) == null && SemanticsActions.OnClick in n.config },
            "[disabled]".takeIf { SemanticsProperties.Disabled in n.config },
            "[loading]".takeIf { SemanticsProperties.ProgressBarRangeInfo in n.config },
        )
        "  ".repeat(depth) + (n.texts().map { "\"$it\"" } + marks).joinToString(" ").ifEmpty { "-" }
    }

    private fun SemanticsNode.texts(): List<String> = textsOf(this)

    companion object {
        fun textsOf(n: SemanticsNode): List<String> =
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }

    private fun roots(v: View): List<ViewRootForTest> =
        if (v is ViewRootForTest) listOf(v)
        else if (v is ViewGroup) (0 until v.childCount).flatMap { roots(v.getChildAt(it)) }
        else emptyList()
}
