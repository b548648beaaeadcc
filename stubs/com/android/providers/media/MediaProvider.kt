// Stands in for Android's media provider (authority "media"), which Robolectric does not have: rows in memory, files under the app's files dir.
package com.android.providers.media

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

class MediaProvider : ContentProvider() {
    private val rows = HashMap<Long, ContentValues>()
    private var nextId = 1L

    override fun onCreate() = true

    /** The file lands at <files dir>/<relative_path>/<_display_name> unless _data names it. */
    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        if (!row.containsKey("_data")) {
            row.put("_data", File(File(context!!.filesDir, row.getAsString("relative_path") ?: ""), row.getAsString("_display_name")).path)
        }
        File(row.getAsString("_data")).parentFile!!.mkdirs()
        val id = nextId++
        rows[id] = row
        return ContentUris.withAppendedId(uri, id)
    }

    @Synchronized
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val row = rows[ContentUris.parseId(uri)]
        val columns = projection ?: row?.keySet()?.toTypedArray() ?: emptyArray()
        val cursor = MatrixCursor(columns)
        if (row != null) cursor.addRow(columns.map { row.get(it) })
        return cursor
    }

    /** A new _display_name renames the file, as the platform does; a name another file holds is refused. */
    @Synchronized
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val row = rows[ContentUris.parseId(uri)] ?: return 0
        val name = values?.getAsString("_display_name")
        if (name != null) {
            val file = File(row.getAsString("_data"))
            val renamed = File(file.parentFile, name)
            if (renamed.exists() && renamed != file) return 0
            file.renameTo(renamed)
            row.put("_data", renamed.path)
        }
        row.putAll(values)
        return 1
    }

    @Synchronized
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val row = rows.remove(ContentUris.parseId(uri)) ?: return 0
        File(row.getAsString("_data")).delete()
        return 1
    }

    override fun getType(uri: Uri): String? = synchronized(this) { rows[ContentUris.parseId(uri)]?.getAsString("mime_type") }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val path = synchronized(this) { rows[ContentUris.parseId(uri)]!!.getAsString("_data") }
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.parseMode(mode))
    }
}
