// Stand-in for androidx.wear.compose.ui.tooling.preview.WearDevices (wear compose-ui-tooling), not served by Maven
// Central. Device names for the IDE preview annotation.
package androidx.wear.compose.ui.tooling.preview

object WearDevices {
    const val SMALL_ROUND = "id:wearos_small_round"
}
