/*
 * Chooses a parser based on whether an API key is saved. For multi-step commands it adds a cache
 * of earlier results keyed by the trimmed text. parseMulti checks the cache first, then uses the
 * remote parser when a key exists or LocalParser otherwise, and stores only results whose first
 * action is known.
 */
package com.tordabex.parser

import android.content.Context
import android.util.Log
import com.tordabex.data.AssistantAction
import com.tordabex.data.TrainingDb
import com.tordabex.util.Prefs

/**
 * 解析器工厂 + 缓存 + 多指令解析。
 */
object ParserFactory {
    fun get(ctx: Context): CommandParser {
        val key = Prefs.apiKey(ctx)
        return if (key.isNotBlank()) MiniMaxParser(key, Prefs.groupId(ctx))
        else LocalParser()
    }

    suspend fun parseMulti(ctx: Context, text: String): List<AssistantAction> {
        val db = TrainingDb(ctx)
        val normalized = text.trim()

        // 1. 查缓存
        val cached = db.lookup(normalized)
        if (cached != null) {
            Log.i("ParserFactory", "cache hit: $normalized")
            return AssistantAction.listFromJson(cached, normalized)
        }

        // 2. 调 AI 或本地解析
        val key = Prefs.apiKey(ctx)
        val result = if (key.isNotBlank()) {
            val parser = MiniMaxParser(key, Prefs.groupId(ctx))
            parser.parseMulti(normalized)
        } else {
            listOf(LocalParser().parse(normalized))
        }

        // 3. 有效结果记入缓存
        if (result.isNotEmpty() && result.first().type != AssistantAction.Type.UNKNOWN) {
            db.record(normalized, AssistantAction.listToJson(result))
            Log.i("ParserFactory", "cached new: $normalized")
        }

        return result
    }
}
