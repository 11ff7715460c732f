/*
 * Integer codes for Post.entityType: program posts versus exercise posts.
 */
@file:JvmName("PostKt")

package com.torlaria.gymup.feature.post.domain.entity

const val ENTITY_TYPE_PROGRAM = 1
const val ENTITY_TYPE_EXERCISE = 2
