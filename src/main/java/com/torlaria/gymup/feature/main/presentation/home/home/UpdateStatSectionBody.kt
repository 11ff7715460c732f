/*
 * Runs HomeFragment's stat-section fill and then its graphs-section fill, in that order.
 */
package com.torlaria.gymup.feature.main.presentation.home.home

fun HomeFragment.updateStatSectionBody() {
    fillStatSection()
    fillGraphsSection()
}
