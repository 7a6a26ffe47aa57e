/*
 * Tests the SMS backup screen under Robolectric, using a fake SMS provider registered under the
 * authority sms whose inbox serves whatever the shared rows list holds at query time, so each test
 * sets rows before the screen reads it. The first test goes through the dashboard's
 * permission-checked opener. It must request READ_SMS alone, and only after the grant does it
 * start the backup screen. That screen's button writes the inbox as a JSON array to a file in
 * filesDir, stores the count in SessionManager and updates the last-backup label. The second test
 * checks that an empty inbox leaves an earlier file and count as they were.
 */
package com.torvaza.deltacorepro.ui.smsbackup

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.widget.TextView
import com.brasaren.core.util.SessionManager
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.ui.dashboard.Dashboard
import com.torvaza.deltacorepro.ui.dashboard.DashboardFragment
import com.torvaza.deltacorepro.ui.dashboard.openSmsBackupWithPermissionCheck
import com.torvaza.deltacorepro.ui.login.AccountTesting
import com.torvaza.deltacorepro.ui.login.click
import com.torvaza.deltacorepro.ui.login.grant
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SmsBackupActivityTest {
    @get:Rule val d = Dashboard()

    /** The SMS provider's inbox, answering the columns asked for. */
    class Inbox : ContentProvider() {
        // Builds a cursor with exactly the asked columns and, for the /inbox path only, adds one
        // row per map, each cell looked up by column name, so a column a map lacks comes back
        // null; asking for address and body gives (+911234567890, Hello) then (BANK, OTP 1234).
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
                MatrixCursor(projection).apply { if (uri.path == "/inbox") rows.forEach { row -> addRow(projection!!.map { row[it] }) } }
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    companion object {
        /**
         * Kept in the companion because Robolectric, not the test, makes the provider instance;
         * the list outlives a test, so each test reassigns it.
         */
        var rows = listOf<Map<String, Any>>()
    }

    private val backupFile get() = File(d.app.filesDir, SmsBackupActivity.BACKUP_FILE)

    private fun SmsBackupActivity.lastBackup() = findViewById<TextView>(R.id.txtLastBackup).text.toString()

    @Test
    fun smsBackupAsksForReadSmsThenBacksUpTheInboxAndShowsHowManyAndWhen() {
        Robolectric.setupContentProvider(Inbox::class.java, "sms")
        rows = listOf(mapOf("address" to "+911234567890", "body" to "Hello", "date" to 1700000000000L),
                mapOf("address" to "BANK", "body" to "OTP 1234", "date" to 1700000100000L))
        val dashboard = d.start()
        (d.screen as DashboardFragment).openSmsBackupWithPermissionCheck()
        d.idle()
        assertEquals(listOf(Manifest.permission.READ_SMS), shadowOf(dashboard).lastRequestedPermission.requestedPermissions.toList())
        // Empties the started-activity queue so the next started activity read later is the one
        // the granted attempt launched.
        shadowOf(dashboard).clearNextStartedActivities()

        grant(Manifest.permission.READ_SMS)
        (d.screen as DashboardFragment).openSmsBackupWithPermissionCheck()
        d.idle()
        val backup = AccountTesting.launch(SmsBackupActivity::class.java, shadowOf(dashboard).nextStartedActivity)
        assertEquals("No backup yet", backup.lastBackup())
        backup.click(R.id.btnBackup)
        val saved = JSONArray(backupFile.readText())
        assertEquals(listOf("Hello", "OTP 1234"), (0 until saved.length()).map { saved.getJSONObject(it).getString("body") })
        assertEquals(1700000000000L, saved.getJSONObject(0).getLong("date"))
        assertEquals("BANK", saved.getJSONObject(1).getString("address"))
        assertEquals(2, SessionManager.getBackedUpSmsSize(backup))
        assertTrue(backup.lastBackup().startsWith("Last backup: 2 SMS on "))
    }

    @Test
    fun anEmptyInboxKeepsTheLastBackup() {
        Robolectric.setupContentProvider(Inbox::class.java, "sms")
        rows = emptyList()
        SessionManager.setSmsBackupDetail(d.app, 5)
        // Seeds an earlier backup of 5 SMS; the file is only compared as text, so its content need
        // not be valid JSON.
        backupFile.writeText("[earlier]")
        val backup = AccountTesting.launch(SmsBackupActivity::class.java)
        backup.click(R.id.btnBackup)
        assertEquals("No SMS to back up", ShadowToast.getTextOfLatestToast())
        assertEquals("[earlier]", backupFile.readText())
        assertTrue(backup.lastBackup().startsWith("Last backup: 5 SMS on "))
    }
}
