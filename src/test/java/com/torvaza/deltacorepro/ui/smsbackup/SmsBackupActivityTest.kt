package com.torvaza.deltacorepro.ui.smsbackup

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import com.brasaren.core.util.SessionManager
import com.torvaza.deltacorepro.R
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SmsBackupActivityTest {
    @org.junit.After fun stopKoinTMP() = org.koin.core.context.stopKoin() // TMP
    /** The SMS provider's inbox, answering the columns asked for. */
    class Inbox : ContentProvider() {
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
                MatrixCursor(projection).apply { if (uri.path == "/inbox") rows.forEach { row -> addRow(projection!!.map { row[it] }) } }
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    companion object {
        var rows = listOf<Map<String, Any>>()
    }

    private fun backUp(): SmsBackupActivity {
        Robolectric.setupContentProvider(Inbox::class.java, "sms")
        val activity = Robolectric.buildActivity(SmsBackupActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.btnBackup).performClick()
        return activity
    }

    @Test
    fun backsUpTheInboxToAFileAndShowsHowManyAndWhen() {
        rows = listOf(mapOf("address" to "+911234567890", "body" to "Hello", "date" to 1700000000000L),
                mapOf("address" to "BANK", "body" to "OTP 1234", "date" to 1700000100000L))
        val activity = backUp()
        val saved = JSONArray(File(activity.filesDir, SmsBackupActivity.BACKUP_FILE).readText())
        assertEquals(2, saved.length())
        assertEquals("OTP 1234", saved.getJSONObject(1).getString("body"))
        assertEquals(1700000000000L, saved.getJSONObject(0).getLong("date"))
        assertEquals(2, SessionManager.getBackedUpSmsSize(activity))
        assertTrue(activity.findViewById<TextView>(R.id.txtLastBackup).text.startsWith("Last backup: 2 SMS on "))
    }

    @Test
    fun anEmptyInboxKeepsTheLastBackup() {
        rows = emptyList()
        val app = RuntimeEnvironment.getApplication()
        SessionManager.setSmsBackupDetail(app, 5)
        val file = File(app.filesDir, SmsBackupActivity.BACKUP_FILE).apply { writeText("[earlier]") }
        val activity = backUp()
        assertEquals("No SMS to back up", ShadowToast.getTextOfLatestToast())
        assertEquals("[earlier]", file.readText())
        assertTrue(activity.findViewById<TextView>(R.id.txtLastBackup).text.startsWith("Last backup: 5 SMS on "))
    }
}
