package com.tordabex

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as the host would (README's start command; `mvn test` skips this class):
 * -Dapp.key / -Dapp.group are typed into the settings screen, then each of the `|`-separated
 * -Dapp.commands is typed and sent, and what tvStatus shows is printed.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @Test
    fun run() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        System.getProperty("app.key")?.let { saveSettings(main, it, System.getProperty("app.group", "")) }
        System.getProperty("app.commands", "").split('|').filter { it.isNotEmpty() }.forEach {
            println("> $it")
            println(sendCommand(main, it))
        }
    }
}

/** Presses btnSettings, fills the settings screen that opened and presses save; returns that screen. */
fun saveSettings(main: MainActivity, key: String, group: String): SettingsActivity {
    main.findViewById<Button>(R.id.btnSettings)!!.performClick()
    val intent = shadowOf(main).nextStartedActivity
    val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
    settings.findViewById<EditText>(R.id.etApiKey)!!.setText(key)
    settings.findViewById<EditText>(R.id.etGroupId)!!.setText(group)
    settings.findViewById<Button>(R.id.btnSave)!!.performClick()
    return settings
}

/** Types [command], presses send and waits until tvStatus shows the result. */
fun sendCommand(main: MainActivity, command: String): String {
    val tvStatus = main.findViewById<TextView>(R.id.tvStatus)!!
    tvStatus.text = ""
    main.findViewById<EditText>(R.id.etCommand)!!.setText(command)
    main.findViewById<Button>(R.id.btnSend)!!.performClick()
    val deadline = System.nanoTime() + 30_000_000_000L
    while (tvStatus.text.isEmpty() && System.nanoTime() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    return tvStatus.text.toString()
}
