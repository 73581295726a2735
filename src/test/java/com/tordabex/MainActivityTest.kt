/*
 * Drives MainActivity under Robolectric through the shared saveSettings and sendCommand helpers
 * and checks what tvStatus shows. The minimax.url property sends model requests to a
 * MockWebServer, and tearDown clears it so later tests don't inherit it.
 */
package com.tordabex

import com.tordabex.util.Prefs
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        System.clearProperty("minimax.url")
        server.shutdown()
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun sendShowsEachStep() {
        val main = start()
        assertEquals("打开应用: 微信", sendCommand(main, "打开微信"))
        // Whitespace-only input is expected to show the unknown label with nothing after it.
        assertEquals("未识别: ", sendCommand(main, "   "))
    }

    @Test
    fun settingsChooseTheModelOrLocalRules() {
        server.enqueue(MockResponse().setBody(
            """{"choices":[{"message":{"content":"{\"actions\":[{\"type\":\"OPEN_APP\",\"target\":\"微信\"},{\"type\":\"INPUT_TEXT\",\"extra\":\"你好\"}]}"}}]}"""
        ))
        System.setProperty("minimax.url", server.url("/v1/text/chatcompletion_v2").toString())
        val main = start()

        val settings = saveSettings(main, " k1 ", "g1")
        assertTrue(settings.isFinishing)
        assertEquals("k1", Prefs.apiKey(main))
        assertEquals("g1", Prefs.groupId(main))
        // Both actions from the queued reply appear, one per line, in the reply's order.
        assertEquals("打开应用: 微信\n输入文本: 你好", sendCommand(main, "打开微信然后输入你好"))
        // The trimmed key reaches the server as a bearer token.
        assertEquals("Bearer k1", server.takeRequest().getHeader("Authorization"))

        // Clearing the key switches parsing to local rules, so "返回" is answered without a second
        // request and the count stays at 1.
        saveSettings(main, "", "")
        assertEquals("返回", sendCommand(main, "返回"))
        assertEquals(1, server.requestCount)
    }
}
