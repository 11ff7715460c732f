/*
 * Checks that a quote handed to QuoteRepo.useActualQuote shows on the home screen and is stored.
 * The motivation section is GONE before any quote. After the call and idle(), it is visible, the
 * phrase shows wrapped in double quotes, the author shows as given, and QuoteStorage.load returns
 * the quote with id 7.
 */
package com.torlaria.gymup.feature.motivation

import android.view.View
import android.widget.TextView
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.bparam.BodyAppTest
import com.torlaria.gymup.feature.motivation.data.storage.entity.QuoteSt
import com.torlaria.gymup.feature.motivation.data.storage.entity.QuoteText
import com.torlaria.gymup.feature.motivation.domain.QuoteRepo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.java.KoinJavaComponent.get

class QuoteJobsTest : BodyAppTest() {

    @Test
    fun quoteFromBackendAnswerShowsOnHomeAndIsKept() {
        val activity = launchMain().get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_motivationSection).visibility)
        // what the backend's info answer hands over (RequestBackendInfoUseCase)
        val quote = QuoteSt(7, QuoteText("Keep going", null, null, null, null, null),
            QuoteText("Coach", null, null, null, null, null), null)
        get<QuoteRepo>(QuoteRepo::class.java).useActualQuote(quote)
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_motivationSection).visibility)
        assertEquals("\"Keep going\"", activity.findViewById<TextView>(R.id.tv_phrase).text.toString())
        assertEquals("Coach", activity.findViewById<TextView>(R.id.tv_author).text.toString())
        // The quote was built with 7 and is read back as 7L, so the stored id is a Long.
        assertEquals(7L, get<com.torlaria.gymup.feature.motivation.data.storage.QuoteStorage>(
            com.torlaria.gymup.feature.motivation.data.storage.QuoteStorage::class.java).load()!!.id)
    }
}
