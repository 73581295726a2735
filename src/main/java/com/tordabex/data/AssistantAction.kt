/*
 * Represents one step that AI output asks the device to perform, with a human-readable line to
 * show the user before it runs and a JSON round trip for storage. fromJson maps the "type" string
 * to Type case-insensitively and falls back to UNKNOWN on any failure. listFromJson accepts either
 * an {"actions": [...]} wrapper or a single bare action object, and listToJson always writes the
 * wrapper form, so its output reads back through listFromJson. rawText is never serialized and is
 * copied onto every parsed action.
 */
package com.tordabex.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * AI 解析出来的"动作指令"。
 */
data class AssistantAction(
    val type: Type,
    val target: String = "",      // OPEN_APP 的包名/应用名
    val extra: String = "",       // 杂项字段（坐标、文本等）
    val rawText: String = ""      // 原始 AI 输出，调试用
) {
    enum class Type {
        OPEN_APP,        // 打开应用
        TAP,             // 点击屏幕坐标
        SWIPE,           // 滑动
        INPUT_TEXT,      // 输入文本
        BACK,            // 返回键
        HOME,            // 回桌面
        RECENTS,         // 最近任务
        SCROLL_DOWN,     // 向下滚动
        SCROLL_UP,       // 向上滚动
        WAIT,            // 等待 N 毫秒
        UNKNOWN          // 解析失败
    }

    /** 描述成一句人话，给用户在执行前确认 */
    fun describe(): String = when (type) {
        Type.OPEN_APP -> "打开应用: $target"
        // A TAP with blank extra is still described, but flagged as missing its coordinates.
        Type.TAP -> if (extra.isNotBlank()) "点击: $extra" else "点击（需补坐标）"
        Type.SWIPE -> "滑动: $extra"
        Type.INPUT_TEXT -> "输入文本: $extra"
        Type.BACK -> "返回"
        Type.HOME -> "回桌面"
        Type.RECENTS -> "最近任务"
        Type.SCROLL_DOWN -> "向下滑动"
        Type.SCROLL_UP -> "向上滑动"
        Type.WAIT -> "等待 ${extra}ms"
        Type.UNKNOWN -> "未识别: $rawText"
    }

    /**
     * rawText is left out, so it survives a round trip only if passed again to fromJson.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("type", type.name)
        put("target", target)
        put("extra", extra)
    }

    companion object {
        fun fromJson(json: JSONObject, rawText: String = ""): AssistantAction {
            val type = try {
                // A missing "type" gives an empty string, and valueOf throws on it, so the result
                // is UNKNOWN; for example "tap" becomes "TAP" and yields Type.TAP.
                Type.valueOf(json.optString("type").uppercase())
            } catch (e: Throwable) {
                Type.UNKNOWN
            }
            return AssistantAction(
                type = type,
                target = json.optString("target", ""),
                extra = json.optString("extra", ""),
                rawText = rawText
            )
        }

        /** 把一组 action 序列化成 {"actions": [...]} 字符串 */
        fun listToJson(actions: List<AssistantAction>): String {
            val arr = JSONArray()
            actions.forEach { arr.put(it.toJson()) }
            return JSONObject().apply { put("actions", arr) }.toString()
        }

        fun listFromJson(jsonStr: String, rawText: String = ""): List<AssistantAction> {
            val obj = JSONObject(jsonStr)
            // With no "actions" array, the whole object is read as a single action.
            val arr = obj.optJSONArray("actions") ?: return listOf(fromJson(obj, rawText))
            val out = mutableListOf<AssistantAction>()
            for (i in 0 until arr.length()) {
                // If an element is not an object, optJSONObject returns null and !! throws, so the
                // whole call fails rather than skipping that element.
                out.add(fromJson(arr.optJSONObject(i)!!, rawText))
            }
            return out
        }
    }
}
