/*
 * Persists samples that map a spoken command to a stored actions JSON string, in one SQLite table
 * keyed by the trimmed command text. record, lookup and delete all trim the command the same way,
 * so surrounding whitespace never splits or misses a key. The UNIQUE column combined with
 * CONFLICT_REPLACE makes record an upsert. SQLiteOpenHelper opens the database lazily on the first
 * readableDatabase or writableDatabase access, creating the table then.
 */
package com.tordabex.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * 训练数据库：存"用户说的话 → 执行的动作"样本。
 */
class TrainingDb(context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    companion object {
        private const val DB_NAME = "assistant_training.db"
        /**
         * Raising this value triggers onUpgrade, which deletes every stored sample.
         */
        private const val DB_VERSION = 1
    }

    data class TrainingEntry(
        val command: String,
        val actionsJson: String,
        val createdAt: Long
    )

    override fun onCreate(db: SQLiteDatabase) {
        /**
         * command_text is UNIQUE, so each trimmed command holds at most one actions string.
         */
        db.execSQL(
            """CREATE TABLE training (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                command_text TEXT NOT NULL UNIQUE,
                actions_json TEXT NOT NULL,
                created_at INTEGER NOT NULL
            )"""
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldV: Int, newV: Int) {
        // An upgrade drops the table and recreates it, so existing data is discarded, not
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS training")
        onCreate(db)
    }

    /** 查完全匹配（已 trim） */
    fun lookup(command: String): String? {
        val key = command.trim()
        // Matching uses SQLite's default exact, case-sensitive comparison, so only whitespace is
        // normalized.
        readableDatabase.rawQuery(
            "SELECT actions_json FROM training WHERE command_text = ? LIMIT 1",
            arrayOf(key)
        ).use { c ->
            if (c.moveToNext()) return c.getString(0)
        }
        return null
    }

    /** 记/覆盖一条训练样本 */
    fun record(command: String, actionsJson: String) {
        val cv = ContentValues().apply {
            put("command_text", command.trim())
            put("actions_json", actionsJson)
            put("created_at", System.currentTimeMillis())
        }
        // On a duplicate command, the old row is deleted and a new one is inserted with a fresh id
        // and created_at, moving it to the top of all().
        writableDatabase.insertWithOnConflict(
            "training", null, cv, SQLiteDatabase.CONFLICT_REPLACE
        )
    }

    /** 所有训练样本，按创建时间倒序 */
    fun all(): List<TrainingEntry> {
        val out = mutableListOf<TrainingEntry>()
        readableDatabase.rawQuery(
            "SELECT command_text, actions_json, created_at FROM training ORDER BY created_at DESC",
            null
        ).use { c ->
            while (c.moveToNext()) {
                // The column indexes follow the order of the SELECT list.
                out.add(TrainingEntry(c.getString(0), c.getString(1), c.getLong(2)))
            }
        }
        return out
    }

    /** 删除某条 */
    fun delete(command: String) {
        writableDatabase.delete(
            "training", "command_text = ?", arrayOf(command.trim())
        )
    }

    /** 清空 */
    fun clear() {
        // A null where clause removes every row, but the AUTOINCREMENT counter is not reset.
        writableDatabase.delete("training", null, null)
    }
}
