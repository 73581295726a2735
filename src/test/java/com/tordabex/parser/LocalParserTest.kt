/*
 * Checks LocalParser's rules. Navigation and scroll words match anywhere in any case, and the
 * first matching rule wins. Tap, swipe and input forms carry their values in extra, other text
 * becomes an app to open, and blank text becomes UNKNOWN.
 */
package com.tordabex.parser

import com.tordabex.data.AssistantAction
import com.tordabex.data.AssistantAction.Type
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class LocalParserTest {
    /**
     * runBlocking is needed because parse suspends.
     */
    private fun parse(text: String) = runBlocking { LocalParser().parse(text) }

    @Test
    fun navigationAndScrollWordsMatchAnywhereInAnyCaseAndTheFirstRuleWins() {
        // "输入 返回" expects BACK, not INPUT_TEXT, because the back rule matches before the input
        // form is tried.
        mapOf(
            "请返回" to Type.BACK, "Go BACK" to Type.BACK, "回桌面" to Type.HOME, "Home" to Type.HOME,
            "最近任务" to Type.RECENTS, "show RECENTS" to Type.RECENTS, "上滑" to Type.SCROLL_UP,
            "Scroll-Up" to Type.SCROLL_UP, "下滑一下" to Type.SCROLL_DOWN, "scroll down" to Type.SCROLL_DOWN,
            "输入 返回" to Type.BACK
        ).forEach { (text, type) -> assertEquals(text, type, parse(text).type) }
    }

    @Test
    fun structuredFormsPutTheirValuesInExtra() {
        // The surrounding spaces are dropped from rawText, and "50, 50" is normalized to "50,50".
        assertEquals(AssistantAction(Type.TAP, extra = "50,50", rawText = "点击 50, 50"), parse(" 点击 50, 50 "))
        // Four swipe numbers come back with a fifth value, 300, appended.
        assertEquals(AssistantAction(Type.SWIPE, extra = "0,0,500,500,300", rawText = "滑动 0,0,500,500"),
            parse("滑动 0,0,500,500"))
        assertEquals(AssistantAction(Type.INPUT_TEXT, extra = "你好", rawText = "输入 你好"), parse("输入 你好"))
    }

    @Test
    fun appNamesAndBlankText() {
        assertEquals(AssistantAction(Type.OPEN_APP, target = "WeChat", rawText = "open WeChat"), parse("open WeChat"))
        // A bare name with no verb is taken as the app to open.
        assertEquals(AssistantAction(Type.OPEN_APP, target = "微信", rawText = "微信"), parse("微信"))
        // Blank input keeps its untrimmed text as rawText.
        assertEquals(AssistantAction(Type.UNKNOWN, rawText = "  "), parse("  "))
    }
}
