package com.dorvivik.core.network.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Entrada de la tabla `continue_list`; `state` distingue las entradas `saved` de las `hidden`.
 */
@Entity(tableName = "continue_list")
data class ContinueListEntity(
    @PrimaryKey
    @ColumnInfo(name = "content_id")
    val contentId: String,
    @ColumnInfo(name = "content_type")
    val contentType: String,
    /** "saved" o "hidden". */
    @ColumnInfo(name = "state")
    val state: String,
    @ColumnInfo(name = "updated_at")
    val updatedAt: Long = System.currentTimeMillis(),
)
