/*
 * A zero-argument callback that asks the fragment's activity to start the main activity with a
 * full recreate.
 */
package com.torlaria.gymup.main.presentation.more.export

private class MainActivityRestarter(
    private val fragment: PreferencesExportFragment
) : () -> Unit {
    override fun invoke() {
        fragment.act.startMainActivityWithFullyRecreate()
    }

}
