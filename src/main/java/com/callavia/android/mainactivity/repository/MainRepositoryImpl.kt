/*
 * Turns profile, app config, section config, video marker, live schedule and section feed lookups
 * into suspending calls over one shared Volley RequestQueue. Each method builds a Uri, hands it to
 * a VolleyGetRequest with the coroutine's continuation and a listener, and adds that request to
 * the queue. The Uri comes from the web service base, from the fixed host plus a caller suffix, or
 * from a full URL the caller passes. The calling coroutine stays suspended until the continuation
 * is resumed, and the listener resumes it with the response, typed as the method's return type.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import androidx.core.net.toUri
import com.callavia.android.config.model.LiveSchedule
import com.callavia.android.feed.model.Marker
import com.callavia.android.utilities.network.VolleyGetRequest
import com.android.volley.RequestQueue
import com.android.volley.Response
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MainRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
) : MainRepository {

    /**
     * Base for the profile and marker endpoints; getMainConfig and getSectionsConfig spell out
     * only the host themselves.
     */
    private val baseUrl = "https://api.newsportal.example/tncms/webservice/v1"

    override suspend fun getProfile(versionSelected: Int): String = suspendCoroutine { continuation ->
        val listener: Response.Listener<String> = Response.Listener { response -> continuation.resume(response) }
        // For versionSelected 3 the result is the base plus /app/profile?id=<profile
        // id>&version=3; for 0 the version parameter is left off.
        val uriBuilder: Uri.Builder = baseUrl.plus("/app/profile").toUri().buildUpon()
        uriBuilder.appendQueryParameter("id",
            "YOUR_APP_PROFILE_ID"
        )
        // Version 0 means no specific profile version was selected
        if (versionSelected != 0)
        {
            uriBuilder.appendQueryParameter("version",
                versionSelected.toString()
            )
        }
        val uri: Uri = uriBuilder.build()
        // The continuation goes to the request as well as into the listener, and a
        // suspendCoroutine continuation may be resumed only once.
        val request: VolleyGetRequest<String> = VolleyGetRequest(uri, continuation, listener)
        requestQueue.add(request)
    }

    override suspend fun getMainConfig(suffix: String): String = suspendCoroutine { continuation ->
        val listener: Response.Listener<String> = Response.Listener { response -> continuation.resume(response) }
        // A suffix containing "http" is already a full URL
        val uriBuilder: Uri.Builder = if (suffix.contains("http"))  {
            suffix.plus("/index.json").toUri().buildUpon()
        } else {
            "https://api.newsportal.example/".plus(suffix).plus("/index.json").toUri().buildUpon()
        }
        val uri: Uri = uriBuilder.build()
        val request: VolleyGetRequest<String> = VolleyGetRequest(uri, continuation, listener)
        requestQueue.add(request)

    }

    override suspend fun getSectionsConfig(suffix: String): String = suspendCoroutine { continuation ->
        val listener: Response.Listener<String> = Response.Listener { response -> continuation.resume(response) }

        // Same suffix rule as getMainConfig, but the path ends in /sections/index.json instead.
        val uriBuilder: Uri.Builder = if (suffix.contains("http")) {
            suffix.plus("/sections/index.json").toUri().buildUpon()
        } else {
            "https://api.newsportal.example/".plus(suffix).plus("/sections/index.json").toUri().buildUpon()
        }

        val uri: Uri = uriBuilder.build()
        val request: VolleyGetRequest<String> = VolleyGetRequest(uri, continuation, listener)
        requestQueue.add(request)
    }

    override suspend fun getRecentMarkers(authToken: String): List<Marker> = suspendCoroutine { continuation ->
        val listener: Response.Listener<List<Marker>> = Response.Listener { response -> continuation.resume(response) }
        val uriBuilder: Uri.Builder = baseUrl.plus("/video/get_recent_markers").toUri().buildUpon()
        // appendQueryParameter encodes the token, so characters such as & or = in it stay inside
        // the one parameter.
        uriBuilder.appendQueryParameter("authtoken", authToken)
        val uri: Uri = uriBuilder.build()
        val request: VolleyGetRequest<List<Marker>> = VolleyGetRequest(uri, continuation, listener)
        requestQueue.add(request)
    }

    override suspend fun getLiveVideoSchedule(url: String): List<LiveSchedule> = suspendCoroutine { continuation ->
        val listener: Response.Listener<List<LiveSchedule>> = Response.Listener { response -> continuation.resume(response) }
        // The caller's URL is parsed and rebuilt unchanged, so it must already carry any query
        // parameters the schedule request needs.
        val uriBuilder: Uri.Builder = url.toUri().buildUpon()
        val uri: Uri = uriBuilder.build()
        val request: VolleyGetRequest<List<LiveSchedule>> = VolleyGetRequest(uri, continuation, listener)
        requestQueue.add(request)
    }

    override suspend fun getSectionFeed(url: String): String = suspendCoroutine { continuation ->
        val listener: Response.Listener<String> = Response.Listener { response -> continuation.resume(response) }
        // Same pass-through handling as getLiveVideoSchedule, but the listener receives the
        // response as a String.
        val uriBuilder: Uri.Builder = url.toUri().buildUpon()
        val uri: Uri = uriBuilder.build()
        val request: VolleyGetRequest<String> = VolleyGetRequest(uri, continuation, listener)
        requestQueue.add(request)
    }

}
