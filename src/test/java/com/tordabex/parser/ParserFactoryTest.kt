/*
 * Tests how ParserFactory picks LocalParser or MiniMaxParser from the saved key, and how
 * parseMulti caches results in TrainingDb by trimmed command. Each test expects to start with no
 * saved key and an empty cache. The minimax.url property points the model at a MockWebServer and
 * is cleared in tearDown.
 */
package com.tordabex.parser

import com.tordabex.data.AssistantAction
import com.tordabex.data.AssistantAction.Type
import com.tordabex.data.TrainingDb
import com.tordabex.util.Prefs
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ParserFactoryTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @After
    fun tearDown() {
        System.clearProperty("minimax.url")
        server.shutdown()
    }

    private fun parseMulti(text: String) = runBlocking { ParserFactory.parseMulti(ctx, text) }

    @Test
    fun getChoosesTheModelOnlyWithASavedKey() {
        // With no saved key, get returns LocalParser, and a key with an empty group is enough for
        // MiniMaxParser.
        assertTrue(ParserFactory.get(ctx) is LocalParser)
        Prefs.save(ctx, "k1", "")
        assertTrue(ParserFactory.get(ctx) is MiniMaxParser)
    }

    @Test
    fun withoutKeyParsesLocallyAndCachesTheTrimmedText() {
        assertEquals(listOf(AssistantAction(Type.OPEN_APP, target = "微信", rawText = "打开微信")),
            parseMulti("  打开微信 "))
        val db = TrainingDb(ctx)
        assertEquals(listOf("打开微信"), db.all().map { it.command })

        // The second call is answered from the cache, not by parsing again.
        db.record("打开微信", AssistantAction.listToJson(listOf(AssistantAction(Type.HOME))))
        assertEquals(Type.HOME, parseMulti("打开微信").single().type)

        // Whitespace-only text gives UNKNOWN and is not cached, so the cache still holds one
        // entry.
        assertEquals(Type.UNKNOWN, parseMulti("   ").single().type)
        assertEquals(1, db.all().size)
    }

    @Test
    fun withKeyTheModelAnswersOnceThenTheCache() {
        server.enqueue(MockResponse().setBody(
            """{"choices":[{"message":{"content":"{\"actions\":[{\"type\":\"OPEN_APP\",\"target\":\"微信\"},{\"type\":\"BACK\"}]}"}}]}"""
        ))
        System.setProperty("minimax.url", server.url("/v1/text/chatcompletion_v2").toString())
        // Saving a key with an empty group ID is enough to route parsing to the model.
        Prefs.save(ctx, "k1", "")
        val expected = listOf(Type.OPEN_APP, Type.BACK)
        assertEquals(expected, parseMulti("打开微信再返回").map { it.type })
        assertEquals(expected, parseMulti("打开微信再返回").map { it.type })
        // Only one response is queued, and the second identical call is answered from the cache,
        // so the server sees one request.
        assertEquals(1, server.requestCount)
    }
}
