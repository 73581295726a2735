/*
 * Reads and writes the two settings in one private SharedPreferences file, which each call fetches
 * through prefs(ctx).
 */
package com.tordabex.util

import android.content.Context

/**
 * 应用设置：MiniMax 的 API Key 与 Group ID，未设置时为空串。
 */
object Prefs {
    private const val NAME = "assistant_prefs"
    private const val KEY_API_KEY = "api_key"
    private const val KEY_GROUP_ID = "group_id"

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /**
     * orEmpty turns a null result into "", so callers only ever see strings.
     */
    fun apiKey(ctx: Context): String = prefs(ctx).getString(KEY_API_KEY, "").orEmpty()

    fun groupId(ctx: Context): String = prefs(ctx).getString(KEY_GROUP_ID, "").orEmpty()

    /** 设置页保存 */
    fun save(ctx: Context, apiKey: String, groupId: String) {
        // apply updates the in-memory values at once, so a read right after save sees them.
        prefs(ctx).edit()
            .putString(KEY_API_KEY, apiKey)
            .putString(KEY_GROUP_ID, groupId)
            .apply()
    }
}
