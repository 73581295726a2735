/*
 * Takes a typed command, parses it off the main thread into a list of actions with
 * ParserFactory.parseMulti, and shows each action's description on its own line in tvStatus. The
 * coroutines are tied to the activity through one MainScope, which onDestroy cancels.
 */
package com.tordabex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.tordabex.parser.ParserFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 主界面：输入指令 → 解析（缓存 / MiniMax / 本地规则）→ 逐行显示每一步。
 */
class MainActivity : Activity() {

    /**
     * MainScope dispatches on the main thread, so code after withContext returns there and can set
     * tvStatus directly.
     */
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val etCommand = findViewById<EditText>(R.id.etCommand)!!
        val tvStatus = findViewById<TextView>(R.id.tvStatus)!!

        findViewById<Button>(R.id.btnSettings)!!.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        findViewById<Button>(R.id.btnSend)!!.setOnClickListener {
            // The text is read on the main thread before launching, so later edits don't change
            // the command being parsed.
            val text = etCommand.text.toString()
            scope.launch {
                // 解析可能访问网络和数据库，放到 IO 线程
                val actions = withContext(Dispatchers.IO) {
                    ParserFactory.parseMulti(applicationContext, text)
                }
                // An empty action list leaves tvStatus blank.
                tvStatus.text = actions.joinToString("\n") { it.describe() }
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
