/*
 * Tests MiniMaxParser against a MockWebServer that setUp reaches through minimax.url and tearDown
 * clears. reply() wraps content as choices[0].message.content of a chat completion body. The tests
 * cover the request's headers, query and body, single and multi-step replies, and what comes back
 * when the key is empty, the body isn't JSON or it holds no choices.
 */
package com.tordabex.parser

import com.tordabex.data.AssistantAction
import com.tordabex.data.AssistantAction.Type
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MiniMaxParserTest {
    private val server = MockWebServer()
    /**
     * The key "k1" and group "g1" are shared, and tests pass MiniMaxParser("") where no key is
     * wanted.
     */
    private val parser = MiniMaxParser("k1", "g1")

    @Before
    fun setUp() {
        System.setProperty("minimax.url", server.url("/v1/text/chatcompletion_v2").toString())
    }

    @After
    fun tearDown() {
        System.clearProperty("minimax.url")
        server.shutdown()
    }

    /** Replies with a chat completion whose message content is [content]. */
    private fun reply(content: String) = server.enqueue(MockResponse().setBody(
        JSONObject().put("choices", JSONArray().put(
            JSONObject().put("message", JSONObject().put("content", content)))).toString()
    ))

    private fun parse(text: String, p: MiniMaxParser = parser) = runBlocking { p.parse(text) }
    private fun parseMulti(text: String, p: MiniMaxParser = parser) = runBlocking { p.parseMulti(text) }

    @Test
    fun parseReadsAFencedReplyAndSendsTheRequest() {
        // The JSON sits inside a fenced block after prose, uses a lowercase type, and has an empty
        // extra, which matches the default.
        reply("好的\n```json\n{\"type\":\"open_app\",\"target\":\"微信\",\"extra\":\"\"}\n```")
        assertEquals(AssistantAction(Type.OPEN_APP, target = "微信", rawText = "打开微信"), parse("打开微信"))

        val req = server.takeRequest()
        assertEquals("Bearer k1", req.getHeader("Authorization"))
        // The group travels as the GroupId query parameter, the key as a bearer header.
        assertEquals("g1", req.requestUrl!!.queryParameter("GroupId"))
        val body = JSONObject(req.body.readUtf8())
        assertEquals("MiniMax-M2", body.getString("model"))
        val messages = body.getJSONArray("messages")
        // The system message comes first, then the user's text as the second message.
        assertEquals("system", messages.getJSONObject(0).getString("role"))
        assertEquals("打开微信", messages.getJSONObject(1).getString("content"))
    }

    @Test
    fun parseFailuresAndMissingKey() {
        // With an empty key, parse returns UNKNOWN without sending anything, as the zero request
        // count confirms.
        assertEquals(AssistantAction(Type.UNKNOWN, rawText = "返回"), parse("返回", MiniMaxParser("")))
        assertEquals(0, server.requestCount)

        server.enqueue(MockResponse().setBody("<html>bad gateway</html>"))
        // A non-JSON body falls back to local rules, so "返回" still gives BACK.
        assertEquals(Type.BACK, parse("返回").type)

        server.enqueue(MockResponse().setBody("""{"base_resp":{"status_code":1004}}"""))
        // A JSON body with only base_resp and no choices gives UNKNOWN instead of falling back to
        // local rules.
        assertEquals(AssistantAction(Type.UNKNOWN, rawText = "返回"), parse("返回"))
    }

    @Test
    fun parseMultiReadsActionsBareObjectsAndFallsBack() {
        // The non-object entry "skip" is dropped and the other steps keep their order.
        reply("""{"actions":[{"type":"OPEN_APP","target":"微信"},"skip",{"type":"INPUT_TEXT","extra":"你好"}]}""")
        assertEquals(
            listOf(AssistantAction(Type.OPEN_APP, target = "微信", rawText = "c"),
                AssistantAction(Type.INPUT_TEXT, extra = "你好", rawText = "c")),
            parseMulti("c"))

        reply("""{"actions":"OPEN_APP"}""")
        // When actions isn't an array, the result is a single UNKNOWN step.
        assertEquals(listOf(AssistantAction(Type.UNKNOWN, rawText = "c")), parseMulti("c"))

        reply("""{"type":"BACK"}""")
        // A bare object without an actions key is read as one step.
        assertEquals(listOf(AssistantAction(Type.BACK, rawText = "c")), parseMulti("c"))

        // parseMulti with an empty key uses local rules, so "回桌面" gives HOME.
        assertEquals(listOf(AssistantAction(Type.HOME, rawText = "回桌面")), parseMulti("回桌面", MiniMaxParser("")))
        // Only the three queued replies were requested, and the empty-key calls sent nothing.
        assertEquals(3, server.requestCount)
    }
}
