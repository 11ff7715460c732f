/*
 * Quote source contract: observers read quoteFlow, and useActualQuote accepts a stored QuoteSt,
 * which may be null.
 */
package com.torlaria.gymup.feature.motivation.domain

import com.torlaria.gymup.feature.motivation.data.storage.entity.QuoteSt
import kotlinx.coroutines.flow.StateFlow

interface QuoteRepo {

    val quoteFlow: StateFlow<Quote?>

    fun useActualQuote(quoteSt: QuoteSt?)
}
