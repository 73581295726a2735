package com.tordabex.parser

import com.tordabex.data.AssistantAction
import com.tordabex.data.AssistantAction.Type

/**
 * 本地规则解析器。
 *
 * 使用正则匹配将用户文本转换为结构化指令。
 *
 * - 支持中英文混合匹配
 * - 同义词匹配（"返回"、"后退"、"back" 都映射到同一个 BACK 指令）
 * - 无字面关键词时把整句作为应用名（用于"微信"、"WeChat"等场景）
 */
class LocalParser : CommandParser {

    override val name = "LocalParser"

    /**
     * Rules are tried in order and the first match wins. Keywords match anywhere in the text, so
     * "输入 返回" yields BACK. Non-empty text that matches nothing becomes OPEN_APP, never UNKNOWN.
     */
    override suspend fun parse(text: String): AssistantAction {
        val t = text.trim()
        // Blank input keeps the untrimmed original as rawText. Every other result carries the
        // trimmed text.
        if (t.isEmpty()) return AssistantAction(Type.UNKNOWN, rawText = text)

        // 1) 关键词-指令 映射

        // 导航类
        if (t.matches(Regex(".*(返回|后退|back).*", RegexOption.IGNORE_CASE))) {
            return AssistantAction(Type.BACK, rawText = t)
        }
        if (t.matches(Regex(".*(回桌面|主[页面]|home|桌面).*", RegexOption.IGNORE_CASE))) {
            return AssistantAction(Type.HOME, rawText = t)
        }
        if (t.matches(Regex(".*(最近任务|多任务|recents|任务列表).*", RegexOption.IGNORE_CASE))) {
            return AssistantAction(Type.RECENTS, rawText = t)
        }

        // 滚动
        if (t.matches(Regex(".*(上滑|向上划|scroll[ _-]?up).*", RegexOption.IGNORE_CASE))) {
            return AssistantAction(Type.SCROLL_UP, rawText = t)
        }
        if (t.matches(Regex(".*(下滑|向下划|scroll[ _-]?down).*", RegexOption.IGNORE_CASE))) {
            return AssistantAction(Type.SCROLL_DOWN, rawText = t)
        }

        // 2) 结构化字面格式
        // 点击: "点击 50, 50" 或 "点:50,50"
        Regex("(?:点击|单击|点)[\\s:]*(\\d+)[\\s,，]+(\\d+)").find(t)?.apply {
            val (x, y) = destructured
            return AssistantAction(Type.TAP, extra = "$x,$y", rawText = t)
        }

        // 滑动: "滑动 0,0,500,500" 或 "划动: 100,200,300,400"，时长固定 300
        Regex("(?:滑动|划动)[\\s:]*(\\d+)[\\s,，]+(\\d+)[\\s,，]+(\\d+)[\\s,，]+(\\d+)").find(t)?.apply {
            val (x1, y1, x2, y2) = destructured
            // The duration is fixed at 300, so "滑动 0,0,500,500" gives "0,0,500,500,300".
            return AssistantAction(Type.SWIPE, extra = "$x1,$y1,$x2,$y2,300", rawText = t)
        }

        // 输入文本: "输入 你好" 或 "打字: test"
        Regex("(?:输入|打字|发送)[:\\s]*(.+)").find(t)?.apply {
            val (content) = destructured
            // The content is everything after the keyword and any separators, taken unchanged.
            return AssistantAction(Type.INPUT_TEXT, extra = content, rawText = t)
        }

        // 3) 打开应用
        // "打开微信"、"启动WeChat"、"open WeChat" 都识别为打开应用
        Regex("(?:打开|启动|开启|launch|open)[:\\s]*(.+)").find(t)?.apply {
            val (app) = destructured
            return AssistantAction(Type.OPEN_APP, target = app.trim(), rawText = t)
        }

        // 4) 兜底：把整句作为应用名
        // 这处理"微信"、"WeChat"等直接应用名输入
        return AssistantAction(Type.OPEN_APP, target = t, rawText = t)
    }
}
