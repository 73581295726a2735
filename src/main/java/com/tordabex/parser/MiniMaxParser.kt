/*
 * Turns a user's natural-language command into AssistantAction values by sending it, with a system
 * prompt, to a remote chat-completion endpoint and reading the model's reply as JSON. parse and
 * parseMulti each call callMiniMax with the single-action or action-list prompt. They then pass
 * the raw response text to parseResponse or parseMultiResponse, which take the first choice's
 * message content, clean it with extractJson and map each object through jsonToAction. A blank API
 * key or any thrown error gives LocalParser's result or an UNKNOWN action and is not rethrown.
 */
package com.tordabex.parser

import android.util.Log
import com.tordabex.data.AssistantAction
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * MiniMax LLM 解析器。
 *
 * 用户的指令 → MiniMax 模型分析意图
 * → 返回 JSON: {"type":"OPEN_APP","target":"微信"}
 *
 * 调用失败时兜底:fallback 到 LocalParser。
 */
class MiniMaxParser(
    private val apiKey: String,
    private val groupId: String = ""
) : CommandParser {

    override val name = "MiniMaxParser"

    /**
     * The 60-second read timeout limits how long the blocking execute in callMiniMax waits for the
     * model's reply.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    override suspend fun parse(text: String): AssistantAction {
        // With no key the request cannot carry a bearer token, so this returns UNKNOWN at once;
        // unlike parseMulti, this path does not consult LocalParser.
        if (apiKey.isBlank()) {
            return AssistantAction(AssistantAction.Type.UNKNOWN, rawText = text)
        }
        return try {
            val resp = callMiniMax(text)
            parseResponse(resp, text)
        } catch (t: Throwable) {
            Log.e("MiniMaxParser", "call fail", t)
            // 网络/解析失败,兜底本地解析
            LocalParser().parse(text)
        }
    }

    /** 多指令解析 */
    suspend fun parseMulti(text: String): List<AssistantAction> {
        // On this path the caller always gets a one-element list built from the local result.
        if (apiKey.isBlank()) {
            return listOf(LocalParser().parse(text))
        }
        return try {
            val resp = callMiniMax(text, multiStep = true)
            parseMultiResponse(resp, text)
        } catch (t: Throwable) {
            Log.e("MiniMaxParser", "multi call fail", t)
            listOf(LocalParser().parse(text))
        }
    }

    private fun callMiniMax(userText: String, multiStep: Boolean = false): String {
        // The GroupId query parameter is added only when groupId is non-blank.
        val url = if (groupId.isBlank()) BASE_URL else "$BASE_URL?GroupId=$groupId"
        val body = JSONObject().apply {
            put("model", "MiniMax-M2")
            put("messages", JSONArray().apply {
                put(JSONObject().apply {
                    put("role", "system")
                    put("content", if (multiStep) SYSTEM_PROMPT_MULTI else SYSTEM_PROMPT)
                })
                put(JSONObject().apply {
                    put("role", "user")
                    put("content", userText)
                })
            })
            // A low temperature keeps the replies close to deterministic, so the same command
            // tends to map to the same JSON.
            put("temperature", 0.1)
            // A multi-step reply cut off at this cap leaves broken JSON, which extractJson cannot
            // recover, so the result becomes UNKNOWN.
            put("max_completion_tokens", 1024)
        }
        val req = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $apiKey")
            .header("Content-Type", "application/json")
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()

        // use closes the response whether the block returns or throws. The body is returned
        // whatever the HTTP status, and a missing body becomes an empty string, which makes
        // JSONObject throw in the caller and triggers its fallback.
        client.newCall(req).execute().use { r ->
            val resp = r.body?.string().orEmpty()
            Log.i("MiniMaxParser", "resp: $resp")
            return resp
        }
    }

    private fun parseResponse(resp: String, rawText: String): AssistantAction {
        val j = JSONObject(resp)
        val choice = j.optJSONArray("choices")?.optJSONObject(0)
        // optString never returns null, so the elvis fires only when choices, the first choice or
        // message is missing. An empty content string still reaches extractJson, which returns
        // null for it.
        val content = choice?.optJSONObject("message")?.optString("content") ?: return AssistantAction(
            AssistantAction.Type.UNKNOWN, rawText = rawText
        )
        val action = extractJson(content) ?: return AssistantAction(
            AssistantAction.Type.UNKNOWN, rawText = rawText
        )
        return jsonToAction(action, rawText)
    }

    private fun parseMultiResponse(resp: String, rawText: String): List<AssistantAction> {
        val j = JSONObject(resp)
        val choice = j.optJSONArray("choices")?.optJSONObject(0)
        val content = choice?.optJSONObject("message")?.optString("content") ?: return listOf(
            AssistantAction(AssistantAction.Type.UNKNOWN, rawText = rawText)
        )
        val parsed = extractJson(content) ?: return listOf(
            AssistantAction(AssistantAction.Type.UNKNOWN, rawText = rawText)
        )

        val actions = mutableListOf<AssistantAction>()
        // Both {"actions":[...]} and a bare single-action object are accepted. If "actions" exists
        // but is not an array, the result is one UNKNOWN action.
        if (parsed.has("actions")) {
            val arr = parsed.optJSONArray("actions") ?: return listOf(
                AssistantAction(AssistantAction.Type.UNKNOWN, rawText = rawText)
            )
            for (i in 0 until arr.length()) {
                // Elements that are not objects are skipped, so an array holding only strings
                // gives an empty list.
                arr.optJSONObject(i)?.let { actions.add(jsonToAction(it, rawText)) }
            }
        } else {
            // 单 action 也兼容
            actions.add(jsonToAction(parsed, rawText))
        }
        return actions
    }

    private fun jsonToAction(j: JSONObject, rawText: String): AssistantAction {
        // uppercase lets "open_app" match OPEN_APP. valueOf throws for any name outside the enum,
        // including the empty string returned when "type" is absent, and that case maps to
        // UNKNOWN.
        val type = try {
            AssistantAction.Type.valueOf(j.optString("type").uppercase())
        } catch (e: Throwable) {
            AssistantAction.Type.UNKNOWN
        }
        return AssistantAction(
            type = type,
            target = j.optString("target", ""),
            extra = j.optString("extra", ""),
            rawText = rawText
        )
    }

    /** 从模型输出里挖出 JSON 子串(防止模型输出了 markdown 包裹) */
    private fun extractJson(content: String): JSONObject? {
        // 去掉 ```json ... ``` 包裹
        val cleaned = content
            .replace("```json", "")
            .replace("```", "")
            .trim()
        // The earlier replace calls strip "```json" before "```" so no stray "json" word is left
        // behind. Parsing first tries the whole cleaned text. For a reply such as Sure:
        // {"type":"BACK"} done, that attempt fails, and the substring from the first '{' to the
        // last '}' yields {"type":"BACK"}.
        return try {
            JSONObject(cleaned)
        } catch (e: Throwable) {
            // 不是合法 JSON,试试找花括号
            val start = cleaned.indexOf('{')
            val end = cleaned.lastIndexOf('}')
            // Rejects text with no braces, or text where the last '}' comes before the first '{'.
            if (start < 0 || end <= start) null
            else try { JSONObject(cleaned.substring(start, end + 1)) } catch (e: Throwable) { null }
        }
    }

    /**
     * BASE_URL is a getter, so each callMiniMax re-reads the minimax.url system property, and
     * setting it at runtime redirects later requests.
     */
    companion object {
        // MiniMax 接口地址；系统属性 minimax.url 可指向本机的替身服务
        private val BASE_URL: String
            get() = System.getProperty("minimax.url") ?: "https://api.minimax.chat/v1/text/chatcompletion_v2"

        /**
         * The output format here matches the three keys jsonToAction reads: type, target and
         * extra.
         */
        private val SYSTEM_PROMPT = """
            你是一个指令解析助手。把用户的自然语言指令转成 JSON 动作。

            支持的 type：
            - OPEN_APP: 打开应用。target=应用名（如"微信"、"设置"、"打卡"）
            - TAP: 点击坐标。extra="x,y"（像素坐标）
            - SWIPE: 滑动。extra="x1,y1,x2,y2,durationMs"
            - INPUT_TEXT: 输入文本到当前焦点输入框。extra=文本内容
            - BACK: 返回
            - HOME: 回桌面
            - RECENTS: 最近任务
            - SCROLL_DOWN: 向下滑动
            - SCROLL_UP: 向上滑动
            - UNKNOWN: 无法识别

            输出格式（严格 JSON，不要其他内容）：
            {"type":"OPEN_APP","target":"微信","extra":""}

            示例：
            - "打开微信" → {"type":"OPEN_APP","target":"微信","extra":""}
            - "返回" → {"type":"BACK","target":"","extra":""}
            - "输入你好" → {"type":"INPUT_TEXT","target":"","extra":"你好"}
            - "回桌面" → {"type":"HOME","target":"","extra":""}
            - "上滑" → {"type":"SCROLL_UP","target":"","extra":""}
            - "点击540,1200" → {"type":"TAP","target":"","extra":"540,1200"}
        """.trimIndent()

        /**
         * Adds WAIT and asks for TAP with an empty extra when coordinates are unknown, so
         * parseMulti results can contain a TAP with blank extra. The "actions" wrapper matches the
         * has("actions") branch in parseMultiResponse.
         */
        private val SYSTEM_PROMPT_MULTI = """
            你是一个指令解析助手。把用户的自然语言指令转成一组 JSON 动作序列。

            支持的 type：
            - OPEN_APP: 打开应用。target=应用名
            - TAP: 点击坐标。extra="x,y"
            - SWIPE: 滑动。extra="x1,y1,x2,y2,durationMs"
            - INPUT_TEXT: 输入文本。extra=文本内容
            - BACK: 返回
            - HOME: 回桌面
            - RECENTS: 最近任务
            - SCROLL_DOWN / SCROLL_UP: 滚动
            - WAIT: 等待。extra=毫秒数（如 "2000"）

            注意：你不知道屏幕上具体的坐标,所以涉及"点击某按钮"的步骤用 TAP 但 extra 留空(""),
            执行时会提示用户手动补全坐标。打开应用、输入文本、返回、滑动这些可以确定的动作正常输出。

            输出格式（严格 JSON，不要其他内容）：
            {"actions":[{"type":"OPEN_APP","target":"微信","extra":""},{"type":"WAIT","target":"","extra":"1500"},{"type":"INPUT_TEXT","target":"","extra":"你好"}]}

            示例：
            - "打开微信" → {"actions":[{"type":"OPEN_APP","target":"微信","extra":""}]}
            - "打开微信然后输入你好" → {"actions":[{"type":"OPEN_APP","target":"微信","extra":""},{"type":"WAIT","target":"","extra":"2000"},{"type":"INPUT_TEXT","target":"","extra":"你好"}]}
            - "返回两次" → {"actions":[{"type":"BACK","target":"","extra":""},{"type":"BACK","target":"","extra":""}]}
        """.trimIndent()
    }
}
