/*
 * Fragment result callback that reads the "resultComment" string from the result bundle and passes
 * it, null if absent, to SetFragment.updateCommentSection.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import com.torlaria.gymup.feature.training.presentation.set.SetFragment

internal class CommentResultListener(private val fragment: SetFragment) :
    Function2<String, Bundle, Unit> {
    override fun invoke(requestKey: String, result: Bundle) {
        val comment = result.getString("resultComment")
        fragment.updateCommentSection(comment)
    }
}
