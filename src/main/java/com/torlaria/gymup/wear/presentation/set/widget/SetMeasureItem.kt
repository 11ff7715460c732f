/*
 * Draws one editable measure on the watch and reports every change through onMeasureEntered. The
 * value itself is owned by the caller, which passes the new value back in for the next draw. The
 * inner step function is the only place a new value is computed, and the preview feeds sample
 * arguments.
 */
package com.torlaria.gymup.wear.presentation.set.widget

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.ButtonDefaults
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.Text
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.wear.R
import kotlin.math.roundToInt

/**
 * One measure of the set: its title, the value between a minus and a plus button that change it by
 * measureStep (an empty value counts as 0, and it never goes below 0), and the formula line when
 * there is one. A tap on the title or the value calls onLabelClick.
 */
@Composable
fun SetMeasureItem(
    measureTitle: String?,
    measureValue: Float?,
    measureStep: Float,
    measureFormula: String?,
    onMeasureEntered: (Float?) -> Unit,
    onLabelClick: () -> Unit,
) {
    // Rounded to thousandths, so that repeated steps of e.g. 0.1 do not drift.
    fun step(sign: Int) = onMeasureEntered(
        (((measureValue ?: 0f) + sign * measureStep).coerceAtLeast(0f) * 1000).roundToInt() / 1000f
    )

    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            modifier = Modifier.clickable(onClick = onLabelClick),
            text = measureTitle ?: "",
            style = MaterialTheme.typography.caption1,
            color = MaterialTheme.colors.secondary,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Example: a value of 1 with step 2.5 gives -1.5, which is raised to 0. An empty value
            // with the plus button gives 2.5, so a press never reports null.
            StepButton(text = "−", onClick = { step(-1) })
            // The minimum width keeps the two buttons at least 56 dp plus the spacing apart,
            // whatever the value's length; an empty value shows a dash.
            Text(
                modifier = Modifier
                    .widthIn(min = 56.dp)
                    .clickable(onClick = onLabelClick),
                text = measureValue?.toWLN() ?: "-",
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.title3,
            )
            StepButton(text = "+", onClick = { step(1) })
        }
        // An empty formula is hidden just as a null one is.
        if (!measureFormula.isNullOrEmpty()) {
            Text(
                text = measureFormula,
                style = MaterialTheme.typography.caption2,
                color = MaterialTheme.colors.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun StepButton(text: String, onClick: () -> Unit) {
    // A fixed 36 dp square with the surface color and orange text, used for the minus and plus
    // signs.
    Button(
        onClick = onClick,
        modifier = Modifier.size(36.dp),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = MaterialTheme.colors.surface,
            contentColor = colorResource(id = R.color.orange_pastel)
        ),
    ) {
        Text(text)
    }
}

@Composable
fun Preview_SetMeasureItem() {
    // Sample: 60 with step 2.5, so the buttons would report 57.5 and 62.5; both callbacks do
    // nothing.
    SetMeasureItem("Weight, kg", 60f, 2.5f, "Weight × 1 + 0", {}, {})
}
