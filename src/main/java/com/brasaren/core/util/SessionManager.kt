/*
 * Keeps the user's session and profile in one private SharedPreferences file named by PREFERENCE.
 * It stores the login flag, profile fields, a password digest, the last SMS backup count and time,
 * and panic-mode settings. Each getter or setter opens the file again and reads or writes one key
 * through the findPreference and putPreference extensions. createProfile writes every profile key
 * at once, so it must run before the profile getters return real values. The getters share the
 * same keys, so each key constant must stay unchanged or stored data will no longer be found.
 */
package com.brasaren.core.util

import android.content.Context
import com.brasaren.core.ext.findPreference
import com.brasaren.core.ext.putPreference
import java.security.MessageDigest
import java.util.Date

/**
 * A singleton with no fields of its own, so all state lives in the preferences file and is shared
 * by every caller that uses the same Context package.
 */
object SessionManager {
    /**
     * Public, so code outside this object can open the same preferences file by name.
     */
    const val PREFERENCE = "prefs:session"
    private const val PREF_KEY_HAS_LOGIN = "prefKeyHasLogin"
    private const val PREF_KEY_FULL_NAME = "prefKeyPersonName"
    private const val PREF_KEY_EMAIL = "prefKeyEmailAddress"
    private const val PREF_KEY_USERID = "prefKeyUserId"
    /**
     * Despite the key text, this holds the mobile number string written by createProfile, not a
     * flag.
     */
    private const val PREF_KEY_MOBILE = "prefKeyHasMobileNumber"
    /**
     * Holds the password digest produced by hashPassword, or whatever createProfile judged to be
     * the stored digest already.
     */
    private const val PREF_KEY_PASSWORD = "prefKeyPassword"
    private const val PREF_KEY_LAST_BACKUP_SMS_SIZE = "prefKeyLastSmsBackupSize"
    /**
     * Holds epoch milliseconds from Date().time, so getBackedUpSmsDate must read it back as a
     * Long.
     */
    private const val PREF_KEY_LAST_SMS_BACKUP_DATE = "prefKeyLastSmsBackupDate"

    /**
     * Public, like PREF_KEY_FLAG and PREF_KEY_ACTIVATIONCODE, so other code can address these keys
     * in the same file directly.
     */
    const val PREF_KEY_PHOTO = "prefKeyPhoto"
    const val PREF_KEY_FLAG = "prefKeyflag"

    private const val PREF_KEY_DEVICE = "prefKeyDevice"
    private const val PREF_KEY_IMEI_NUMBER = "prefKeyImeiNumber"
    const val PREF_KEY_ACTIVATIONCODE = "prefKeyActivationCode"
    private const val PREF_KEY_REGISTRATIONDT = "prefKeyRegistrationDt"
    private const val PREF_KEY_ANNIVERSARY_DATE = "prefKeyanniversarydt"
    private const val PREF_KEY_DOB = "prefKeydob"
    private const val PREF_KEY_RETAILERCODE ="prefKeyretailer_code"
    private const val PREF_KEY_VALIDITYSTART = "prefKeyvaliditystart"
    private const val PREF_KEY_VALIDITYEND = "prefKeyvalidityend"
    private const val PREF_KEY_EXP_DATE = "prefKeyExpDate"

    private const val PREF_KEY_PANIC_MODE_ENABLED = "prefKeyIsPanicModeEnabled"
    private const val PREF_KEY_PANIC_MOBILE_1 = "prefKeyIsPanicMobile1"
    private const val PREF_KEY_PANIC_MOBILE_2 = "prefKeyIsPanicMobile2"


    /**
     * @param context    Application Context
     * @return Boolean The return value indicates if user has logged in.
     */
    fun hasLogin(context: Context): Boolean {
        // Passes false as the fallback, so an install that never called setLogin counts as logged
        // out.
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).findPreference(
            PREF_KEY_HAS_LOGIN, false
        )
    }

    /**
     * @param context    Application Context
     * @param hasLogin To set the user's login status
     */

    fun setLogin(context: Context, hasLogin: Boolean) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_HAS_LOGIN, hasLogin)
    }
    //password: only its SHA-256 digest is kept, and the lock screen compares digests
    fun hashPassword(password: String): String =
        MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * Returns the stored digest as written, not a plain password, so callers must hash their input
     * with hashPassword before comparing.
     */
    fun getPassword(context: Context):String{
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).findPreference(
            PREF_KEY_PASSWORD,""
        )
    }
    /**
     * Every parameter after email has an empty-string default, and each one is written
     * unconditionally. Any omitted field therefore overwrites a previously saved value with an
     * empty string.
     */
    fun createProfile(
        context: Context,
        fullName: String,
        password :String,
        mobileNumber :String,
        email: String,
        device: String="",
        imeiNumber: String="",
        imageurl: String = "",
        userId: String ="",
        activationCode: String="",
        registrationDt : String="",
        anniversarydt: String ="",
        dob: String ="",
        retailer_code : String ="",
        validity_start: String="",
        validity_end: String="",
        flag: String=""



    ) {
        // If the given password equals the value already stored, it is saved unchanged rather than
        // hashed again. This lets a caller pass back the digest from getPassword when updating
        // other fields. Any other string is hashed first. For example, "abc" on a first save
        // differs from the stored value, so its 64-character hex digest is written.
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_PASSWORD, if (password == getPassword(context)) password else hashPassword(password))
        // Each write below reopens the same file and stores one key, so the fields are saved one
        // after another rather than as a single batch.
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_FULL_NAME, fullName)
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_MOBILE, mobileNumber)
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_EMAIL, email)
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_PHOTO, imageurl)
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_DEVICE, device)
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_IMEI_NUMBER, imeiNumber)
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_USERID, userId)
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_ACTIVATIONCODE, activationCode)
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_REGISTRATIONDT, registrationDt)
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_ANNIVERSARY_DATE, anniversarydt)
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_DOB, dob)
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_RETAILERCODE, retailer_code)
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_VALIDITYSTART, validity_start)
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_VALIDITYEND, validity_end)
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_FLAG, flag)



    }
    //FLAG
    fun getFLAG(context: Context):String{
        // Uses the public PREF_KEY_FLAG key written by createProfile. Like the other profile
        // getters below, it passes an empty-string fallback.
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).findPreference(
            PREF_KEY_FLAG,""
        )
    }
    //IMEI_NUMBER
    fun getIMEI(context: Context):String{
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).findPreference(
            PREF_KEY_IMEI_NUMBER,""
        )
    }
    //PHOTO
    fun getImageurl(context: Context):String{
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).findPreference(
            PREF_KEY_PHOTO,""
        )
    }
    //DEVICE //
    fun getDevice(context: Context):String{
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).findPreference(
            PREF_KEY_DEVICE,""
        )
    }
    //VALIDITY_START//
    fun getValidityStart(context: Context):String{
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).findPreference(
            PREF_KEY_VALIDITYSTART,""
        )
    }
    //VALIDITY END//
    fun getValidityEnd(context: Context):String{
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).findPreference(
            PREF_KEY_VALIDITYEND,""
        )
    }

    //Retailer Code//
    fun getRetailerCode(context: Context):String{
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).findPreference(
            PREF_KEY_RETAILERCODE,""
        )
    }
    //DOB//
    fun getDOB(context: Context):String{
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).findPreference(
            PREF_KEY_DOB,""
        )
    }
    //Aniversary//
    fun getAnniversary(context: Context):String{
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).findPreference(
            PREF_KEY_ANNIVERSARY_DATE,""
        )
    }
    //Registration Date//
    fun getRegistrationDt(context: Context):String{
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).findPreference(
            PREF_KEY_REGISTRATIONDT,""
        )
    }
    //Activation CODE//
    fun getActivationCode(context: Context):String{
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).findPreference(
            PREF_KEY_ACTIVATIONCODE,""
        )
    }


    fun getEmail(context:Context): String {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).findPreference(
            PREF_KEY_EMAIL,""
        )
    }

    fun getMobileNumber(context:Context): String {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).findPreference(
            PREF_KEY_MOBILE,""
        )
    }


    /**
     * Passes "0" as the fallback rather than an empty string, unlike the other string getters.
     */
    fun getUserId(context: Context): String {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .findPreference(PREF_KEY_USERID, "0")
    }

    /**
     * @param context    Application Context
     * @return String The return value indicates the person name
     */
    fun getPersonName(context: Context): String {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .findPreference(PREF_KEY_FULL_NAME, "")
    }

    /**
     * Records the count and the current time together, so getBackedUpSmsSize and
     * getBackedUpSmsDate describe the same backup run.
     */
    fun setSmsBackupDetail(context: Context, noOfSmsBackedUp: Int) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_LAST_BACKUP_SMS_SIZE, noOfSmsBackedUp)
        // Stores epoch milliseconds as a Long; getBackedUpSmsDate reads this key with a Long
        // fallback of 0L.
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_LAST_SMS_BACKUP_DATE, Date().time)
    }


    /**
     * @return count of sms that has been backed up
     */
    fun getBackedUpSmsSize(context: Context): Int {
        // Passes 0 as the fallback, so it cannot tell "never backed up" apart from a backup of
        // zero messages. Use getBackedUpSmsDate for that.
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .findPreference(PREF_KEY_LAST_BACKUP_SMS_SIZE, 0)
    }

    /**
     * Passes false as the fallback, so panic mode is off until enablePanicMode(context, true)
     * runs.
     */
    fun isPanicModeEnabled(context: Context): Boolean {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .findPreference(PREF_KEY_PANIC_MODE_ENABLED, false)
    }

    fun enablePanicMode(context: Context, isEnabled: Boolean) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_PANIC_MODE_ENABLED, isEnabled)
    }

    /**
     * Each number is saved verbatim, with no format check.
     */
    fun setPanicMobile1(context: Context, mobileNumber: String) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_PANIC_MOBILE_1, mobileNumber)
    }

    fun setPanicMobile2(context: Context, mobileNumber: String) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_PANIC_MOBILE_2, mobileNumber)
    }

    /**
     * Like getPanicMobile2, it passes an empty-string fallback for a number that was never set.
     */
    fun getPanicMobile1(context: Context): String {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .findPreference(PREF_KEY_PANIC_MOBILE_1, "")
    }

    fun getPanicMobile2(context: Context): String {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .findPreference(PREF_KEY_PANIC_MOBILE_2, "")
    }

    /**
     * Reads the timestamp written by setSmsBackupDetail, passing 0L as the fallback.
     */
    fun getBackedUpSmsDate(context: Context): Date? {
        val longDate = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .findPreference(PREF_KEY_LAST_SMS_BACKUP_DATE, 0L)
        // Only a positive timestamp becomes a Date. A value of 0 yields null, so callers must
        // handle the no-backup case. For example, 1700000000000 yields a Date, while 0 yields
        // null.
        return if (longDate > 0)
            Date(longDate)
        else
            null
    }
}
