/*
 * Fetches hourly and daily weather forecasts for a zip code from one forecast endpoint. Each call
 * suspends the caller until the Volley listener resumes it with the list it receives. Both methods
 * share the base URL and the request queue, and they differ only in the query parameters they
 * append.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import androidx.core.net.toUri
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import com.callavia.android.utilities.network.VolleyGetRequest
import com.android.volley.RequestQueue
import com.android.volley.Response
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class WeatherRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
) : WeatherRepository {

    private val baseUrl = "https://api.newsportal.example/tncms/webservice/v1"
    override suspend fun getHourlyWeather(zipcode: String): List<HourlyWeather> = suspendCoroutine { continuation ->
        val listener: Response.Listener<List<HourlyWeather>> = Response.Listener { response -> continuation.resume(response) }
        val uriBuilder: Uri.Builder = baseUrl.plus("/weather/forecast").toUri().buildUpon()

        // getHourlyWeather("12345") builds
        // .../weather/forecast?type=hourly&period=48&zipcode=12345. The zipcode is not checked, so
        // an empty string is sent as an empty parameter.
        uriBuilder.appendQueryParameter("type", "hourly").appendQueryParameter("period", "48").appendQueryParameter("zipcode", zipcode)
        val uri: Uri = uriBuilder.build()
        val request: VolleyGetRequest<List<HourlyWeather>> = VolleyGetRequest(uri,continuation, listener)
        requestQueue.add(request)
    }

    override suspend fun getDailyWeather(zipcode: String): List<DailyWeather> = suspendCoroutine { continuation ->
        val listener: Response.Listener<List<DailyWeather>> = Response.Listener { response -> continuation.resume(response) }
        val uriBuilder: Uri.Builder = baseUrl.plus("/weather/forecast").toUri().buildUpon()

        // Unlike the hourly call, this one also sends a vendor parameter and asks for period 7
        // instead of 48.
        uriBuilder.appendQueryParameter("vendor", "noaa").appendQueryParameter("type", "daily").appendQueryParameter("period", "7").appendQueryParameter("zipcode", zipcode)
        val uri: Uri = uriBuilder.build()
        val request: VolleyGetRequest<List<DailyWeather>> = VolleyGetRequest(uri,continuation, listener)
        requestQueue.add(request)
    }

}
