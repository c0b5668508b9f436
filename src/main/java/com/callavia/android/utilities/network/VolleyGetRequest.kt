/*
 * Bridges Volley's callback requests to coroutines. A caller builds one request with the
 * continuation it suspends on and a listener for the value, then adds it to a RequestQueue. The
 * body is parsed on Volley's network thread, and the listener runs on delivery only after a
 * successful parse. Any error resumes the continuation with an exception instead.
 */
package com.callavia.android.utilities.network

import android.net.Uri
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

/**
 * One parser shared by every request; a Gson instance can be used from several threads at once.
 */
private val gson = Gson()

/**
 * A GET for [uri] whose body goes to [listener] as it is when [type] is String, else parsed by Gson
 * into [type]. On any error the request resumes [continuation] with that VolleyError instead, so
 * only one of the two resumes it.
 */
class VolleyGetRequest<T>(
    uri: Uri,
    private val type: Type,
    continuation: Continuation<T>,
    private val listener: Response.Listener<T>
) : Request<T>(Method.GET, uri.toString(), Response.ErrorListener { continuation.resumeWithException(it) }) {

    override fun parseNetworkResponse(response: NetworkResponse): Response<T> {
        // Decodes the bytes with the charset named in Content-Type, or with UTF-8 when the header
        // names none.
        val body = String(response.data, charset(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
        return try {
            // A String type skips Gson, so raw JSON reaches the caller unchanged. A null from
            // Gson, as for an empty body, becomes a parse error.
            @Suppress("UNCHECKED_CAST")
            val value = if (type == String::class.java) body as T
            else gson.fromJson<T>(body, type) ?: throw JsonParseException("Empty body")
            Response.success(value, HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: JsonParseException) {
            // Only JSON failures are caught here; Volley hands this ParseError to the error
            // listener, which throws it from the suspended call.
            Response.error(ParseError(e))
        }
    }

    // Runs on the queue's delivery executor.
    override fun deliverResponse(response: T) = listener.onResponse(response)
}

/** Lets the callers' three-argument form pass T to the parser. */
inline fun <reified T> VolleyGetRequest(uri: Uri, continuation: Continuation<T>, listener: Response.Listener<T>) =
    VolleyGetRequest(uri, object : TypeToken<T>() {}.type, continuation, listener)
