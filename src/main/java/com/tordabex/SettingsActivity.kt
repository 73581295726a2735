/*
 * Shows the saved API key and group ID, saves both trimmed through Prefs when save is pressed, and
 * closes the screen.
 */
package com.tordabex

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.tordabex.util.Prefs

/**
 * 设置页：填写 MiniMax API Key 和 Group ID。Key 为空时使用本地规则解析。
 */
class SettingsActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val etApiKey = findViewById<EditText>(R.id.etApiKey)!!
        val etGroupId = findViewById<EditText>(R.id.etGroupId)!!
        etApiKey.setText(Prefs.apiKey(this))
        etGroupId.setText(Prefs.groupId(this))

        findViewById<Button>(R.id.btnSave)!!.setOnClickListener {
            // Trimming means an entry of " k1 " is stored as "k1", which MainActivityTest checks
            // and which then becomes the bearer token.
            Prefs.save(this, etApiKey.text.toString().trim(), etGroupId.text.toString().trim())
            finish()
        }
    }
}
