package com.torvaza.deltacorepro.ui.smsbackup

import android.os.Bundle
import android.provider.Telephony
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.brasaren.core.util.SessionManager
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.base.BaseActivity
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Backs up the SMS inbox to [BACKUP_FILE] in the app's files, records how many messages and when
 * in the session, and shows the last backup.
 */
class SmsBackupActivity : BaseActivity() {
    override fun getLayout(): Int = R.layout.activity_sms_backup

    override fun getMenu(): Int = 0

    override fun bindViews(savedInstanceState: Bundle?) {
        title = "SMS Backup"
        findViewById<Button>(R.id.btnBackup).setOnClickListener {
            val count = backupInbox()
            if (count == 0) {
                Toast.makeText(this, "No SMS to back up", Toast.LENGTH_SHORT).show()
            } else {
                SessionManager.setSmsBackupDetail(this, count)
            }
            showLastBackup()
        }
        showLastBackup()
    }

    /**
     * Writes every inbox message (address, body, date) as JSON and returns how many it wrote. An
     * empty inbox writes nothing, so the last backup stays.
     */
    private fun backupInbox(): Int {
        val messages = JSONArray()
        contentResolver.query(Telephony.Sms.Inbox.CONTENT_URI,
                arrayOf(Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE),
                null, null, Telephony.Sms.Inbox.DEFAULT_SORT_ORDER)?.use { cursor ->
            while (cursor.moveToNext()) {
                messages.put(JSONObject().put("address", cursor.getString(0)).put("body", cursor.getString(1)).put("date", cursor.getLong(2)))
            }
        }
        if (messages.length() > 0) File(filesDir, BACKUP_FILE).writeText(messages.toString())
        return messages.length()
    }

    private fun showLastBackup() {
        val date = SessionManager.getBackedUpSmsDate(this)
        findViewById<TextView>(R.id.txtLastBackup).text = if (date == null) "No backup yet"
        else "Last backup: ${SessionManager.getBackedUpSmsSize(this)} SMS on " +
                SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(date)
    }

    companion object {
        const val BACKUP_FILE = "sms_backup.json"
    }
}
