/*
 * Adds a user body parameter through the handbook's add menu and editor, then renames it, checking
 * the result each time in ThBParamRepo from Koin. single() on the user's parameters also asserts
 * that exactly one own parameter exists after the first save.
 */
package com.torlaria.gymup.feature.thbparam

import android.widget.EditText
import androidx.core.os.bundleOf
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.bparam.BodyAppTest
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.java.KoinJavaComponent.get

class ThBParamJobsTest : BodyAppTest() {

    @Test
    fun ownBodyParameterIsAddedToHandbookAndRenamed() {
        val activity = launchMain().get()
        activity.navController.navigate(R.id.thBParamsFragment, bundleOf("selectionMode" to false))
        idle()
        activity.menu(R.id.mThbparams_add)
        assertEquals(R.id.thBParamInfoAeFragment, activity.destination())
        activity.findViewById<EditText>(R.id.et_name).setText("Wrist")
        activity.tapMainAction()
        assertEquals(R.id.thBParamsFragment, activity.destination())
        val repo = get<ThBParamRepo>(ThBParamRepo::class.java)
        val own = repo.getUsersThBParams().single()
        assertEquals("Wrist", own.name)

        // the user's own parameter opens in its editor again
        activity.navController.navigate(R.id.thBParamInfoAeFragment, bundleOf("thBParamId" to own.id))
        idle()
        assertEquals("Wrist", activity.findViewById<EditText>(R.id.et_name).text.toString())
        activity.findViewById<EditText>(R.id.et_name).setText("Left wrist")
        activity.tapMainAction()
        assertEquals("Left wrist", repo.getThBParam(own.id)!!.name)
    }
}
