/*
 * A notification topic and its subscribed flag, as Gson parses it from the topic list JSON.
 */
package com.callavia.android.config.model

data class NotificationTopic(val id: String = "", val name: String = "", val subscribed: Boolean = false)
