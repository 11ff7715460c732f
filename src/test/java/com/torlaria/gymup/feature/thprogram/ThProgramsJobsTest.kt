package com.torlaria.gymup.feature.thprogram

import androidx.core.os.bundleOf
import com.torlaria.gymup.AppTest
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.program.tap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.java.KoinJavaComponent.get

class ThProgramsJobsTest : AppTest() {

    @Test
    fun handbookProgramIsAddedToMyProgramsFromItsScreen() {
        val activity = launchMain().get()
        activity.navController.navigate(R.id.thProgramInfoFragment, bundleOf("thProgramId" to 1L, "hideAddButton" to false))
        idle()
        tap(activity.findViewById(R.id.bt_mainAction))
        assertEquals(listOf(1L), get<ProgramRepo>(ProgramRepo::class.java).getUserPrograms().map { it.srcProgramManualId })
    }
}
