/*
 * A video id with an integer position, as Gson parses it from the recent-marker JSON.
 */
package com.callavia.android.feed.model

data class Marker(val videoId: String = "", val position: Int = 0)
