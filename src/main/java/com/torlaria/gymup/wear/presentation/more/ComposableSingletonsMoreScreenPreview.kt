/*
 * Builds a fixed preview of MoreContent with both boolean arguments set to true and empty handlers
 * for both callbacks, so the preview runs no actions. It is stored once and returned by its
 * getter.
 */
package com.torlaria.gymup.wear.presentation.more

import androidx.compose.runtime.Composable

/**
 * Used for displaying a preview of More screen.
 */
internal object `ComposableSingletons$MoreScreenPreviewKt` {
    private val moreContentPreview: @Composable () -> Unit = {
        MoreContent(
            true,
            true,
            {},
            {}
        )
    }

    fun `getLambda$_1471066657$GymUp_gymup_wear_11_47_01_freeRelease`(): @Composable () -> Unit {
        return moreContentPreview
    }
}
