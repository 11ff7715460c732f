/*
 * Draws a five-segment effort selector as one row. The given effort maps to a segment index, which
 * picks both the highlight color for the whole row and the one filled segment. Tapping a segment
 * reports a new effort, or null to clear it, through onEffortChanged. The caller keeps the state
 * and passes it back in.
 */
package com.torlaria.gymup.wear.presentation.set.widget

import androidx.annotation.ColorRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Text
import com.torlaria.gymup.common.domain.Effort
import com.torlaria.gymup.wear.R

@Composable
fun SetEffortItem(
    effort: Effort?,
    onEffortChanged: (newValue: Effort?) -> Unit,
    modifier: Modifier = Modifier
) {
    // The order here must match the indices in the when below and in getEffortColor, because all
    // three are matched by position.
    val listItems = listOf(
        Effort.EFFORT_WARMING to R.string.effort_warmup_msg,
        Effort.EFFORT_EASY to R.string.effort_low_msg,
        Effort.EFFORT_NORMAL to R.string.effort_medium_msg,
        Effort.EFFORT_HARD to R.string.effort_high_msg,
        Effort.EFFORT_LIMIT to R.string.effort_maximum_msg
    )

    // A null effort, or any value not listed, gives -1, so no segment counts as selected.
    val effortIndex = when (effort) {
        Effort.EFFORT_WARMING -> 0
        Effort.EFFORT_EASY -> 1
        Effort.EFFORT_NORMAL -> 2
        Effort.EFFORT_HARD -> 3
        Effort.EFFORT_LIMIT -> 4
        else -> -1
    }

    // With no selection the row falls back to gray. For example, EFFORT_HARD gives index 3, so the
    // orange color is used for every border and label.
    val highlightColor = effortIndex.takeIf { it != -1 }?.let {
        colorResource(getEffortColor(it))
    } ?: Color.Gray

    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(30.dp),
        horizontalArrangement = Arrangement.spacedBy(0.dp),
        verticalAlignment = Alignment.Top
    ) {
        listItems.forEachIndexed { index, pair ->
            val (effortEnum, labelRes) = pair
            val isSelected = index == effortIndex

            // Only the outer ends are rounded, so the five boxes read as one joined bar; lastIndex
            // is 4 here.
            val shape = when (index) {
                0 -> RoundedCornerShape(topStart = 4.dp, bottomStart = 4.dp)
                listItems.lastIndex -> RoundedCornerShape(topEnd = 4.dp, bottomEnd = 4.dp)
                else -> RoundedCornerShape(0.dp)
            }

            // Weight 1 splits the width evenly among the segments. Unselected segments stay
            // transparent, with a half-alpha border in the highlight color.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .background(
                        color = if (isSelected) highlightColor else Color.Transparent,
                        shape = shape
                    )
                    .border(
                        width = 1.dp,
                        color = if (isSelected) highlightColor else highlightColor.copy(
                            alpha = 0.5f
                        ),
                        shape = shape
                    )
                    .clickable {
                        // Tapping the already selected effort clears it
                        onEffortChanged(if (effort == effortEnum) null else effortEnum)
                    },
                contentAlignment = Alignment.Center
            ) {
                // Black text keeps contrast on the filled pastel segment, and other labels take
                // the highlight color; maxLines = 1 keeps each label on one line in the 30dp row.
                Text(
                    text = stringResource(labelRes),
                    fontSize = 12.sp,
                    color = if (isSelected) Color.Black else highlightColor,
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Maps a segment index to its pastel color resource; any index outside 0 to 4 falls back to gray.
 */
@ColorRes
private fun getEffortColor(index: Int): Int = when (index) {
    0 -> R.color.gray_pastel
    1 -> R.color.green_pastel
    2 -> R.color.yellow_pastel
    3 -> R.color.orange_pastel
    4 -> R.color.red_pastel
    else -> R.color.gray_pastel
}
