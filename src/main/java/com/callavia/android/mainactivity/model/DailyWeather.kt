/*
 * One day's high and low temperatures, parsed from the daily forecast JSON.
 */
package com.callavia.android.mainactivity.model

data class DailyWeather(val date: String = "", val high: Int = 0, val low: Int = 0)
