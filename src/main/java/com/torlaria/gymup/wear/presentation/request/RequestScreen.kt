/*
 * Shows a request's progress on a watch screen. RequestScreen collects five state flows from
 * RequestViewModel and passes their current values to the stateless RequestContent. RequestContent
 * draws a centred message, then whichever of a progress spinner, a retry button and a check icon
 * are flagged visible. Retry clicks are routed back to the view model through
 * onRetryButtonClicked. Because RequestContent takes plain values, a preview can render it without
 * a view model.
 */
package com.torlaria.gymup.wear.presentation.request

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircleOutline
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.ButtonDefaults
import androidx.wear.compose.material.CircularProgressIndicator
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.Scaffold
import androidx.wear.compose.material.Text

import com.torlaria.gymup.wear.R

@Composable
fun RequestScreen(
    viewModel: RequestViewModel
) {
    // collectAsState with no initial value only compiles against StateFlow, so each flow already
    // holds a current value on first composition; every later emission recomposes this screen.
    val loadingIndicatorVisible by viewModel.loadingIndicatorVisibleFlow.collectAsState()
    val msg by viewModel.msgFlow.collectAsState()
    // The colour arrives as a packed ARGB Int and is only turned into a Compose Color inside
    // RequestContent.
    val msgColorInt by viewModel.msgColorFlow.collectAsState()
    val retryButtonVisible by viewModel.retryButtonVisibleFlow.collectAsState()
    val successIndicatorVisible by viewModel.successIndicatorVisibleFlow.collectAsState()

    // remember(viewModel) keeps the same retry lambda across recompositions, so RequestContent
    // does not get a new callback each time; a new lambda is built only if a different view model
    // is passed in.
    RequestContent(
        loadingIndicatorVisible,
        msg,
        msgColorInt,
        retryButtonVisible,
        successIndicatorVisible,
        onRetryClick = remember(viewModel) { { viewModel.onRetryButtonClicked() } },
    )
}

@Composable
fun RequestContent(
    loadingIndicatorVisible: Boolean,
    msg: String?,
    msgColorInt: Int,
    retryButtonVisible: Boolean,
    successIndicatorVisible: Boolean,
    onRetryClick: () -> Unit,
) {
    MaterialTheme {
        Scaffold(
            timeText = { } // no time text is shown
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(5.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A null msg becomes empty text, which still takes 80% of the width. Text past
                // four lines is cut with an ellipsis. Color(Int) reads the value as ARGB, so
                // 0xFFFF0000 gives opaque red, while an alpha byte of 0 would make the text
                // invisible.
                Text(
                    modifier = Modifier.fillMaxWidth(fraction = 0.8f),
                    text = msg ?: "",
                    color = Color(msgColorInt),
                    fontSize = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 4,
                    textAlign = TextAlign.Center,
                )
                // The three optional blocks are checked independently, so any combination can
                // appear stacked under the message. Each block's 8dp spacer is added only when
                // that block is shown.
                if (loadingIndicatorVisible) {
                    Spacer(modifier = Modifier.height(8.dp))
                    CircularProgressIndicator(modifier = Modifier.size(50.dp))
                }
                if (retryButtonVisible) {
                    Spacer(modifier = Modifier.height(8.dp))
                    // A 36dp button on the theme's surface colour, with its "!" label tinted by
                    // the orange_pastel resource.
                    Button(
                        onClick = onRetryClick,
                        modifier = Modifier.size(36.dp),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = MaterialTheme.colors.surface,
                            contentColor = colorResource(id = R.color.orange_pastel)
                        )
                    ) {
                        Text("!")
                    }
                }
                if (successIndicatorVisible) {
                    Spacer(modifier = Modifier.height(8.dp))
                    // The null contentDescription makes accessibility services skip the check
                    // icon.
                    Image(
                        imageVector = Icons.Default.CheckCircleOutline,
                        contentDescription = null,
                        modifier = Modifier
                            .size(50.dp)
                    )
                }
            }
        }
    }
}
