/*
 * Store product identifiers as compile-time string constants: one-time purchase ids, then
 * subscription ids grouped by one month, six months and one year, with several suffixed variants
 * for each group.
 */
package com.torlaria.gymup.feature.purchase.domain

const val PRODUCT_ID_ONETIME = "gold_onetime"
const val PRODUCT_ID_ONETIME_V2 = "gold_onetime_v2"
const val PRODUCT_ID_ONETIME_V3 = "gold_onetime_v3"

const val SUBSCRIPTION_ID_1MONTH = "gold_1month"
const val SUBSCRIPTION_ID_1MONTH_V2 = "gold_1month_v2"

const val SUBSCRIPTION_ID_6MONTHS = "gold_6month"
const val SUBSCRIPTION_ID_6MONTHS_V2 = "gold_6months_v2"
const val SUBSCRIPTION_ID_6MONTHS_V3 = "gold_6months_v3"

const val SUBSCRIPTION_ID_1YEAR = "gold_1year"
const val SUBSCRIPTION_ID_1YEAR_V2 = "gold_1year_v2"
const val SUBSCRIPTION_ID_1YEAR_V3 = "gold_1year_v3"
const val SUBSCRIPTION_ID_1YEAR_V4 = "gold_1year_v4"
