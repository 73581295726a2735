package com.tordabex.parser

import com.tordabex.data.AssistantAction

/**
 * 指令解析器接口。
 *
 * - [LocalParser] 使用正则规则在本地解析
 */
interface CommandParser {
    /**
     * 解析器名称。
     */
    val name: String

    /**
     * 将用户输入的自然语言解析为结构化的 [AssistantAction]。
     */
    suspend fun parse(text: String): AssistantAction
}
