/*
 * Checks each repository call against a MockWebServer that the queue's host rewriting points at.
 * Every test enqueues a canned body, runs one call, and asserts both the returned value and the
 * exact path and query sent. The tests therefore pin down query parameter order and encoding.
 * Failures are checked to surface as Volley errors thrown from the suspending call.
 */
package com.callavia.android.mainactivity.repository

import com.android.volley.ParseError
import com.android.volley.ServerError
import com.callavia.android.config.model.LiveSchedule
import com.callavia.android.config.model.NotificationTopic
import com.callavia.android.feed.model.Marker
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import com.callavia.android.portalQueue
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own server and
     * queue.
     */
    private val server = MockWebServer()
    private val queue = portalQueue(server.url("/").toString())
    private val main = MainRepositoryImpl(queue)
    private val notifications = NotificationRepositoryImpl(queue)
    private val weather = WeatherRepositoryImpl(queue)
    private val v1 = "/tncms/webservice/v1"
    private val profile = "&profile=YOUR_APP_PROFILE_ID"

    @After
    fun stop() {
        // The queue is stopped first so no dispatcher thread still uses the server while it shuts
        // down.
        queue.stop()
        server.shutdown()
    }

    /** Answers the next request with [body], runs [call] and returns its result with the path it sent. */
    private fun <T> fetch(body: String, call: suspend () -> T): Pair<T, String?> {
        // The body is enqueued before the call because the network thread sends the request as
        // soon as it is added.
        server.enqueue(MockResponse().setBody(body))
        // The request is taken only after the call returns, so it is the one that call sent. The
        // path includes its query string, and a call that throws never reaches this step.
        return runBlocking { call() } to server.takeRequest().path
    }

    @Test
    fun profileSendsVersionOnlyWhenOneIsSelected() {
        // Version 0 sends no version parameter, while 3 appends &version=3.
        assertEquals("p0" to "$v1/app/profile?id=YOUR_APP_PROFILE_ID", fetch("p0") { main.getProfile(0) })
        assertEquals("p3" to "$v1/app/profile?id=YOUR_APP_PROFILE_ID&version=3", fetch("p3") { main.getProfile(3) })
    }

    @Test
    fun siteConfigTakesSuffixOrFullUrl() {
        // A bare suffix goes under the default host, while a full URL replaces it. Both gain
        // /index.json, or /sections/index.json for sections.
        val full = server.url("/other").toString()
        assertEquals("m" to "/news/index.json", fetch("m") { main.getMainConfig("news") })
        assertEquals("m2" to "/other/index.json", fetch("m2") { main.getMainConfig(full) })
        assertEquals("s" to "/news/sections/index.json", fetch("s") { main.getSectionsConfig("news") })
        assertEquals("s2" to "/other/sections/index.json", fetch("s2") { main.getSectionsConfig(full) })
    }

    @Test
    fun sectionFeedIsFetchedFromItsUrl() {
        // The feed URL is fetched exactly as given, query string included.
        val url = server.url("/news/local/feed.json?page=2").toString()
        assertEquals("{\"items\":[]}" to "/news/local/feed.json?page=2", fetch("{\"items\":[]}") { main.getSectionFeed(url) })
    }

    @Test
    fun recentMarkersAreParsed() {
        val (markers, path) = fetch("""[{"videoId":"v1","position":42}]""") { main.getRecentMarkers("a b") }
        assertEquals(listOf(Marker("v1", 42)), markers)
        // The token is percent-encoded, so the space arrives as %20.
        assertEquals("$v1/video/get_recent_markers?authtoken=a%20b", path)
    }

    @Test
    fun liveScheduleIsParsed() {
        val url = server.url("/news/live/schedule.json").toString()
        val (schedule, path) = fetch("""[{"title":"Show","start":"07:00"}]""") { main.getLiveVideoSchedule(url) }
        // The missing end field falls back to the data class default of an empty string.
        assertEquals(listOf(LiveSchedule("Show", "07:00", "")), schedule)
        assertEquals("/news/live/schedule.json", path)
    }

    @Test
    fun pushTokenIsRegisteredAndRefreshed() {
        assertEquals(true to "$v1/app/notification?action=register&token=t1$profile",
            fetch("true") { notifications.registerFirebaseToken("t1") })
        // The Boolean comes from the body, so a "false" body yields false.
        assertEquals(false to "$v1/app/notification?action=token_refresh&old_token=t1&new_token=t2$profile",
            fetch("false") { notifications.updateFirebaseToken("t1", "t2") })
    }

    @Test
    fun topicsAreParsed() {
        val (topics, path) = fetch("""[{"id":"sports","name":"Sports","subscribed":true}]""") {
            notifications.getSubscribedTopics("t1")
        }
        assertEquals(listOf(NotificationTopic("sports", "Sports", true)), topics)
        // The timestamp changes on every run, so only its digits are matched; the path doubles as
        // the failure message.
        assertTrue(path, path!!.matches(Regex("$v1/app/notification\\?action=topics&token=t1&timestamp=\\d+$profile")))
    }

    @Test
    fun subscribeAndUnsubscribeSendTheTopic() {
        assertEquals(true to "$v1/app/notification?action=subscribe&token=t1&topic=sports$profile",
            fetch("true") { notifications.subscribe("t1", "sports") })
        assertEquals(false to "$v1/app/notification?action=unsubscribe&token=t1&topic=sports$profile",
            fetch("false") { notifications.unsubscribe("t1", "sports") })
    }

    @Test
    fun weatherIsParsedAndOnlyDailySendsVendor() {
        // The hourly call sends no vendor and asks for 48 periods.
        assertEquals(listOf(HourlyWeather("01:00", 50, "sunny")) to "$v1/weather/forecast?type=hourly&period=48&zipcode=60601",
            fetch("""[{"time":"01:00","temperature":50,"condition":"sunny"}]""") { weather.getHourlyWeather("60601") })
        // Only the daily call sends vendor=noaa, placed before type, and it asks for 7 periods.
        assertEquals(listOf(DailyWeather("2026-12-16", 40, 30)) to "$v1/weather/forecast?vendor=noaa&type=daily&period=7&zipcode=60601",
            fetch("""[{"date":"2026-12-16","high":40,"low":30}]""") { weather.getDailyWeather("60601") })
    }

    @Test
    fun failedRequestsThrowFromTheCall() {
        // A 500 status reaches the error listener as a ServerError, which the suspending call
        // rethrows.
        server.enqueue(MockResponse().setResponseCode(500).setBody("down"))
        assertThrows(ServerError::class.java) { runBlocking { main.getProfile(0) } }
        // A body Gson cannot parse, or an empty body where a Boolean is expected, becomes a
        // ParseError.
        assertThrows(ParseError::class.java) { fetch("not json") { main.getRecentMarkers("t1") } }
        assertThrows(ParseError::class.java) { fetch("") { notifications.subscribe("t1", "sports") } }
    }
}
