/*
 * Enumerates three fixed image types in declaration order.
 */
package com.torlaria.gymup.feature.thexercise.domain

enum class InnerImageType {

    MAN2_SANYA, MAN3_DENIS, MAN4_JOHN
}
