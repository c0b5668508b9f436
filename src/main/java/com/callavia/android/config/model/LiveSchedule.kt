/*
 * A live-video schedule entry; a JSON object missing a field parses to that field's default.
 */
package com.callavia.android.config.model

data class LiveSchedule(val title: String = "", val start: String = "", val end: String = "")
