/*
 * Exercises TrainingDb on the Robolectric application. Commands are trimmed on record, lookup and
 * delete, recording a command again replaces its JSON, and all() lists the most recently recorded
 * first.
 */
package com.tordabex.data

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrainingDbTest {
    private val db = TrainingDb(RuntimeEnvironment.getApplication())

    @Test
    fun recordLookupReplaceListDeleteAndClear() {
        db.record(" 返回 ", "a")
        // The lookup key has trailing spaces and the recorded key had spaces on both sides, yet
        // they match.
        assertEquals("a", db.lookup("返回  "))
        Thread.sleep(5)
        db.record("打开微信", "b")
        Thread.sleep(5)
        db.record("返回", "c")
        // Recording "返回" again replaced "a" with "c" and moved it ahead of "打开微信".
        assertEquals(listOf("返回" to "c", "打开微信" to "b"), db.all().map { it.command to it.actionsJson })

        db.delete(" 返回")
        assertNull(db.lookup("返回"))
        assertEquals(listOf("打开微信"), db.all().map { it.command })
        db.clear()
        assertEquals(emptyList<TrainingDb.TrainingEntry>(), db.all())
    }
}
