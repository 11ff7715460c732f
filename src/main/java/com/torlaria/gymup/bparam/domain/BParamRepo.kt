package com.torlaria.gymup.bparam.domain

import com.torlaria.gymup.feature.comment.domain.Comment

/**
 * The body measurements of the old presentation generation (its BParamRepoImpl classes implement
 * it); here with the member that the compiled callers use.
 */
interface BParamRepo {
    /** Distinct comments of the measurements with how often each is used, favourites marked. */
    fun getMeasuresComments(): List<Comment>
}
