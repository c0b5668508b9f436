/*
 * A manual end-to-end run of all three repositories against a running portal. The queue rewrites
 * the production host to a configurable base URL. Later calls take their URLs from JSON returned
 * by earlier ones, and the results are printed rather than asserted.
 */
package com.callavia.android

import com.android.volley.ExecutorDelivery
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import com.callavia.android.mainactivity.repository.MainRepositoryImpl
import com.callavia.android.mainactivity.repository.NotificationRepositoryImpl
import com.callavia.android.mainactivity.repository.WeatherRepositoryImpl
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executor

/** A RequestQueue that sends the portal's requests to [portalUrl] and delivers on its network thread. */
fun portalQueue(portalUrl: String): RequestQueue {
    val stack = HurlStack { url -> url.replace("https://api.newsportal.example/", portalUrl) }
    // The queue has no cache and one network thread. Delivery runs inline on that thread instead
    // of the Android main looper, so a blocked test thread still gets its results.
    return RequestQueue(NoCache(), BasicNetwork(stack), 1, ExecutorDelivery(Executor { it.run() })).apply { start() }
}

/** Runs every call of the three repositories against the portal at -Dportal.url and prints each result. */
@RunWith(RobolectricTestRunner::class)
class RepositoriesExample {
    @Test
    fun run() = runBlocking {
        val queue = portalQueue(System.getProperty("portal.url", "http://localhost:8080/"))
        val main = MainRepositoryImpl(queue)
        val notifications = NotificationRepositoryImpl(queue)
        val weather = WeatherRepositoryImpl(queue)

        println("profile: " + main.getProfile(0))
        val config = main.getMainConfig("news")
        println("main config: $config")
        // Passes a full production URL, which the queue's rewriter redirects like any other
        // request.
        val sections = main.getSectionsConfig("https://api.newsportal.example/news")
        println("sections config: $sections")
        // Takes the first section's feed URL; this throws unless the sections JSON is an array of
        // objects that each carry a feed string.
        val feedUrl = JsonParser.parseString(sections).asJsonArray[0].asJsonObject["feed"].asString
        println("section feed: " + main.getSectionFeed(feedUrl))
        println("recent markers: " + main.getRecentMarkers("reader-token"))
        val scheduleUrl = JsonParser.parseString(config).asJsonObject["live_schedule"].asString
        println("live schedule: " + main.getLiveVideoSchedule(scheduleUrl))

        // Order matters: the subscription and topic list use token-1, and after the refresh the
        // unsubscribe uses token-2.
        println("register: " + notifications.registerFirebaseToken("token-1"))
        println("subscribe: " + notifications.subscribe("token-1", "sports"))
        println("topics: " + notifications.getSubscribedTopics("token-1"))
        println("token refresh: " + notifications.updateFirebaseToken("token-1", "token-2"))
        println("unsubscribe: " + notifications.unsubscribe("token-2", "sports"))

        println("hourly weather: " + weather.getHourlyWeather("60601"))
        println("daily weather: " + weather.getDailyWeather("60601"))
        // Stops the queue's dispatcher threads once every call has returned.
        queue.stop()
    }
}
