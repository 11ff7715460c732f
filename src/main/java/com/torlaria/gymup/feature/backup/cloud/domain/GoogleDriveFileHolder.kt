/*
 * Carries one Drive file's metadata, and every field is mutable with a default, so an empty
 * instance can be built.
 */
package com.torlaria.gymup.feature.backup.cloud.domain

import com.google.api.client.util.DateTime

data class GoogleDriveFileHolder(
    var id: String? = null,
    var name: String? = null,
    var modifiedTime: DateTime? = null,
    var size: Long = 0,
    var createdTime: DateTime? = null,
    var starred: Boolean? = null,
    var mimeType: String? = null,
    var isDeleting: Boolean = false
)
