// Stand-in for androidx.compose.ui.tooling.preview.Devices (compose ui-tooling-preview), not served by Maven Central.
package androidx.compose.ui.tooling.preview

object Devices {
    /**
     * Unlike the library's constant, this value has no "id:" prefix.
     */
    const val WEAR_OS_SMALL_ROUND = "wearos_small_round"
}
