/*
 * Sends push token registration, token refresh, topic listing and topic subscription changes to
 * one notification web service endpoint. Each call suspends the calling coroutine until the Volley
 * listener resumes it. All five methods use the same base URL and differ only in the action query
 * parameter and the values that go with it. Every one of them also appends the same fixed profile
 * id. Each method builds the Uri, passes it to a VolleyGetRequest with the continuation and a
 * resuming listener, and adds that request to the shared RequestQueue. The listener's type,
 * Boolean or a list of NotificationTopic, is what the caller gets back.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import androidx.core.net.toUri
import com.callavia.android.config.model.NotificationTopic
import com.callavia.android.utilities.network.VolleyGetRequest
import com.android.volley.RequestQueue
import com.android.volley.Response
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class NotificationRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
) : NotificationRepository {

    /**
     * Full path to the notification endpoint; the methods only add query parameters to it, never
     * path segments.
     */
    private val baseUrl: String = "https://api.newsportal.example/tncms/webservice/v1/app/notification"

    override suspend fun registerFirebaseToken(token: String): Boolean = suspendCoroutine { continuation ->
        val listener: Response.Listener<Boolean> = Response.Listener { response -> continuation.resume(response) }
        val uriBuilder: Uri.Builder = baseUrl.toUri().buildUpon()
        // Builds ...?action=register&token=<token>&profile=<profile id>, and appendQueryParameter
        // encodes each value.
        uriBuilder.appendQueryParameter("action", "register").appendQueryParameter("token", token).appendQueryParameter("profile",
            "YOUR_APP_PROFILE_ID"
        )
        val uri: Uri = uriBuilder.build()
        val request: VolleyGetRequest<Boolean> = VolleyGetRequest(uri,continuation, listener)
        requestQueue.add(request)
    }

    override suspend fun updateFirebaseToken(oldToken: String, newToken: String): Boolean = suspendCoroutine { continuation ->
        val listener: Response.Listener<Boolean> = Response.Listener { response -> continuation.resume(response) }
        val uriBuilder: Uri.Builder = baseUrl.toUri().buildUpon()
        // The old and new token both go in one request under action token_refresh, as old_token
        // and new_token. Swapping the two arguments would send each token under the other's name.
        uriBuilder.appendQueryParameter("action", "token_refresh").appendQueryParameter("old_token", oldToken).appendQueryParameter("new_token", newToken).appendQueryParameter("profile",
            "YOUR_APP_PROFILE_ID"
        )
        val uri: Uri = uriBuilder.build()
        val request: VolleyGetRequest<Boolean> = VolleyGetRequest(uri,continuation, listener)
        requestQueue.add(request)
    }

    override suspend fun getSubscribedTopics(token: String): List<NotificationTopic> = suspendCoroutine { continuation ->
        val listener: Response.Listener<List<NotificationTopic>> = Response.Listener { response -> continuation.resume(response) }
        val uriBuilder: Uri.Builder = baseUrl.toUri().buildUpon()
        // The timestamp keeps the request from being served from cache
        uriBuilder.appendQueryParameter("action", "topics").appendQueryParameter("token", token).appendQueryParameter("timestamp", System.currentTimeMillis().toString()).appendQueryParameter("profile",
            "YOUR_APP_PROFILE_ID"
        )
        val uri: Uri = uriBuilder.build()
        // Only this method delivers a list; the other four hand a Boolean to their listener.
        val request: VolleyGetRequest<List<NotificationTopic>> = VolleyGetRequest(uri,continuation, listener)
        requestQueue.add(request)
    }

    override suspend fun subscribe(token: String, topicId: String): Boolean = suspendCoroutine { continuation ->
        val listener: Response.Listener<Boolean> = Response.Listener { response -> continuation.resume(response) }
        val uriBuilder: Uri.Builder = baseUrl.toUri().buildUpon()
        // subscribe and unsubscribe build the same query apart from the action value, and topicId
        // is sent under the name topic.
        uriBuilder.appendQueryParameter("action", "subscribe").appendQueryParameter("token", token).appendQueryParameter("topic", topicId).appendQueryParameter("profile",
            "YOUR_APP_PROFILE_ID"
        )
        val uri: Uri = uriBuilder.build()
        val request: VolleyGetRequest<Boolean> = VolleyGetRequest(uri,continuation, listener)
        requestQueue.add(request)
    }

    override suspend fun unsubscribe(token: String, topicId: String): Boolean = suspendCoroutine { continuation ->
        val listener: Response.Listener<Boolean> = Response.Listener { response -> continuation.resume(response) }
        val uriBuilder: Uri.Builder = baseUrl.toUri().buildUpon()
        uriBuilder.appendQueryParameter("action", "unsubscribe").appendQueryParameter("token", token).appendQueryParameter("topic", topicId).appendQueryParameter("profile",
            "YOUR_APP_PROFILE_ID"
        )
        val uri: Uri = uriBuilder.build()
        val request: VolleyGetRequest<Boolean> = VolleyGetRequest(uri,continuation, listener)
        requestQueue.add(request)
    }

}
