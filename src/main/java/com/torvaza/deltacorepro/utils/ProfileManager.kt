/*
 * Stores and reads user profile values in the private SharedPreferences file named by
 * PREFERENCE_PROFILE. An instance wraps any Context and offers read-only properties and setter
 * methods, while the companion object offers getters and setters that take a Context explicitly.
 * Both sides go through the generic getPrefs and putPrefs extensions, which open the named file on
 * each call and hand typed reads and writes to findPreference and putPreference; the default or
 * value argument fixes the type. Both sides use the same key constants, so a value written on one
 * side can be read on the other, and clear() empties the whole file for both.
 */
package com.torvaza.deltacorepro.utils

import android.content.Context
import android.content.ContextWrapper
import android.preference.PreferenceManager
import com.brasaren.core.ext.findPreference
import com.brasaren.core.ext.putPreference

/**
 * Extends ContextWrapper so that the instance is itself a Context, which lets its members call the
 * companion's Context extensions getPrefs and putPrefs with this as the receiver. It holds no
 * cached state, so every property read goes back to SharedPreferences and sees the latest write.
 */
class ProfileManager(context: Context) : ContextWrapper(context) {

    /**
     * Written by updateUserRole; returns an empty string until a role has been stored.
     */
    val roleId: String
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_USER_ROLE, "")

    @get:JvmName("getStudentId") // Context has a getUserId() of its own.
    val userId: Int
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_STUDENT_ID, 0)

    val imageURL: String
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_IMAGE_URL, "")

    val firstName: String
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_FIRST_NAME, "")

    val middleName: String
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_MIDDLE_NAME, "")

    val username: String
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_USERNAME, "")

    val lastName: String
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_LAST_NAME, "")

    val email: String
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_EMAIL, "")

    val phone: String
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_SECONDARY_CONTACT_NUMBER, "")

    /**
     * Written by setPincode; empty until set.
     */
    val pinCode : String
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_PIN_CODE, "")

    /**
     * The primary contact number, written by setMobile, while phone reads the secondary contact
     * number key.
     */
    val mobile: String
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_PRIMARY_CONTACT_NUMBER, "")

    val address: String
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_STREET_ADDRESS, "")

    val city: String
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_CITY, "")

    val state: String
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_STATE, "")

    val fatherName: String
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_FATHER_NAME, "")

    val dob: String
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_DOB, "")

    val gender: String
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_GENDER, "")

    val schoolName: String
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_SCHOOL, "")

    /**
     * Backticks are needed because class is a Kotlin keyword; from Java this property is reached
     * as getClass(), written by setClass.
     */
    val `class`: String
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_CLASS, "")

    val board: String
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_BOARD, "")

    /**
     * Builds the display name by joining first, middle and last names with single spaces and
     * skipping empty middle or last parts. For example, first "Ana", middle "", last "Ruiz" gives
     * "Ana Ruiz". An empty first name with middle "B" gives " B", with a leading space, because
     * the first name is appended without a check.
     */
    val fullName: String
        get() {
            // Each local copies a property once, so each of the three keys is read from
            // preferences only once.
            val firstName = firstName
            val middleName = middleName
            val lastName = lastName
            val fullName = StringBuilder()
            fullName.append(firstName)
            if (middleName.isNotEmpty()) {
                fullName.append(" $middleName")
            }
            if (lastName.isNotEmpty()) {
                fullName.append(" $lastName")
            }
            return fullName.toString()
        }

    /**
     * Returns "" for a missing key, whereas the companion getTeacherExperience(context) returns
     * "0" for the same missing key.
     */
    val teacherExperience: String
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_TEACHER_EXPERIENCE, "")

    val teacherEducation: String
        get() = getPrefs(PREFERENCE_PROFILE, PREF_KEY_TEACHER_EDUCATION, "")

    /**
     * True only when both board and class are non-empty; the school name is not checked. A missing
     * key yields the "" default and so gives false.
     */
    fun hasSchoolDetails(): Boolean {
        val board = getPrefs(PREFERENCE_PROFILE, PREF_KEY_BOARD, "")
        val whichClass = getPrefs(PREFERENCE_PROFILE, PREF_KEY_CLASS, "")
        return !board.isNullOrEmpty() && !whichClass.isNullOrEmpty()
    }

    /**
     * Makes three separate writes in the order school, board, class, which differs from the order
     * of the parameters. After this call, hasSchoolDetails depends only on board and whichClass
     * being non-empty.
     */
    fun updateSchoolDetails(board: String, schoolName: String, whichClass: String) {
        setSchool(schoolName)
        setBoard(board)
        setClass(whichClass)
    }

    fun updateUserRole(role: String) {
        putPrefs(PREFERENCE_PROFILE, PREF_KEY_USER_ROLE, role)
    }

    fun setProfileImage(url: String) {
        putPrefs(PREFERENCE_PROFILE, PREF_KEY_IMAGE_URL, url)
    }

    fun setEmail(email: String) {
        putPrefs(PREFERENCE_PROFILE, PREF_KEY_EMAIL, email)
    }

    fun setMobile(mobile: String) {
        putPrefs(PREFERENCE_PROFILE, PREF_KEY_PRIMARY_CONTACT_NUMBER, mobile)
    }

    fun setFirstName(name: String) {
        putPrefs(PREFERENCE_PROFILE, PREF_KEY_FIRST_NAME, name)
    }

    fun setLastName(name: String) {
        putPrefs(PREFERENCE_PROFILE, PREF_KEY_LAST_NAME, name)
    }

    fun setTeacherExperience(exp: String) {
        putPrefs(PREFERENCE_PROFILE, PREF_KEY_TEACHER_EXPERIENCE, exp)
    }

    fun setTeacherEducation(edu: String) {
        putPrefs(PREFERENCE_PROFILE, PREF_KEY_TEACHER_EDUCATION, edu)
    }

    /**
     * Stores the name under PREF_KEY_FATHER_NAME, which is the key the fatherName property reads.
     */
    fun setGuardianName(name: String) {
        putPrefs(PREFERENCE_PROFILE, PREF_KEY_FATHER_NAME, name)
    }

    fun setDob(dob: String) {
        putPrefs(PREFERENCE_PROFILE, PREF_KEY_DOB, dob)
    }

    fun setGender(gender: String) {
        putPrefs(PREFERENCE_PROFILE, PREF_KEY_GENDER, gender)
    }

    fun setAddress(address: String) {
        putPrefs(PREFERENCE_PROFILE, PREF_KEY_STREET_ADDRESS, address)
    }

    fun setCity(city: String) {
        putPrefs(PREFERENCE_PROFILE, PREF_KEY_CITY, city)
    }

    fun setState(state: String) {
        putPrefs(PREFERENCE_PROFILE, PREF_KEY_STATE, state)
    }

    fun setPincode(pinCode: String) {
        putPrefs(PREFERENCE_PROFILE, PREF_KEY_PIN_CODE, pinCode)
    }

    fun setSchool(schoolName: String) {
        putPrefs(PREFERENCE_PROFILE, PREF_KEY_SCHOOL, schoolName)
    }

    fun setBoard(board: String) {
        putPrefs(PREFERENCE_PROFILE, PREF_KEY_BOARD, board)
    }

    fun setClass(whichClass: String) {
        putPrefs(PREFERENCE_PROFILE, PREF_KEY_CLASS, whichClass)
    }

    /**
     * Writes PREF_KEY_USER_CEFR_LEVEL, which getCEFRLevel reads. The companion
     * getCefrLevel(context) reads the separate key PREF_KEY_CEFR_LEVEL, so the two hold
     * independent values.
     */
    fun setCEFRLevel(cefr: String) {
        putPrefs(PREFERENCE_PROFILE, PREF_KEY_USER_CEFR_LEVEL, cefr)
    }

    /**
     * Stores an Int, so readers must pass an Int default, as getLevel does, in order to read it
     * back with the same type.
     */
    fun setLevel(level: Int) {
        putPrefs(PREFERENCE_PROFILE, PREF_KEY_USER_LEVEL, level)
    }
    /**
     * Reads the same key as the companion getLevel(context); it returns 0 when the key is unset.
     */
    fun getLevel() : Int {
        return getPrefs(PREFERENCE_PROFILE, PREF_KEY_USER_LEVEL, 0)
    }
    fun getCEFRLevel() : String {
        return getPrefs(PREFERENCE_PROFILE, PREF_KEY_USER_CEFR_LEVEL, "")
    }

    /**
     * The private keys can be reached only through this class's members, while the public const
     * keys can also be passed to getPrefs and putPrefs by other code.
     */
    companion object {
        private const val PREF_KEY_STUDENT_ID = "prefKeyStudentId"
        private const val PREF_KEY_USER_ROLE = "prefKeyUserRole"
        private const val PREF_KEY_IMAGE_URL = "prefKeyImageURL"
        private const val PREF_KEY_FIRST_NAME = "prefKeyFirstName"
        private const val PREF_KEY_MIDDLE_NAME = "prefKeyMiddleName"
        private const val PREF_KEY_USERNAME = "prefKeyUsername"
        private const val PREF_KEY_LAST_NAME = "prefKeyLastName"
        private const val PREF_KEY_EMAIL = "prefKeyEmail"
        private const val PREF_KEY_PRIMARY_CONTACT_NUMBER = "prefKeyPrimaryContactNumber"
        private const val PREF_KEY_STREET_ADDRESS = "prefKeyStreetAddress"
        private const val PREF_KEY_CITY = "prefKeyCity"
        private const val PREF_KEY_STATE = "prefKeyState"
        private const val PREF_KEY_PIN_CODE = "prefKeyPinCode"
        private const val PREF_KEY_FATHER_NAME = "prefKeyFatherName"
        private const val PREF_KEY_DOB = "prefKeyDateOfBirth"
        private const val PREF_KEY_GENDER = "prefKeyGender"
        private const val PREF_KEY_SCHOOL = "prefKeySchool"
        private const val PREF_KEY_CLASS = "prefKeyClass"
        private const val PREF_KEY_BOARD = "prefKeyUserBoard"
        private const val PREF_KEY_SECONDARY_CONTACT_NUMBER = "prefKeySecondaryContactNumber"
        private const val PREF_KEY_USER_UNIQUE_ID = "prefKeyUserUniqueId"
        private const val PREF_KEY_USER_TAX_ID = "prefKeyUserTaxId"
        private const val PREF_KEY_USER_LEVEL = "prefKeyUserLevel"
        private const val PREF_KEY_USER_CEFR_LEVEL = "prefKeyUserCEFRLevel"
        private const val PREF_KEY_USER_LEVEL_SKIPPED = "prefKeyUserLevelSkipped"
        private const val PREF_KEY_APPNOTIFICATION = "prefKeyUserAppNotification"
        private const val PREF_KEY_WORKSHEET_DISCOUNT = "prefKeyWorksheetDiscount"
        private const val PREF_KEY_YOUNG_RUSKIN_DISCOUNT = "prefKeyYoungRuskinDiscount"
        private const val PREF_KEY_PRODUCTPRICE = "prefKeyUserProductPrice"
        const val PREF_KEY_USER_REGISTRATION_DT = "prefKeyUserRegistrationDate"
        const val PREF_KEY_COURSEID = "prefKeyUserCourseId"
        const val PREF_KEY_REFERRAL = "prefKeyRefferal"
        const val PREF_KEY_START_TIME = "prefKeyStartTime"
        const val PREF_KEY_COINS = "prefKeyCoins"
        const val PREF_KEY_STARS = "prefKeyStars"
        const val PREF_KEY_CEFR_LEVEL = "prefKeycefrLevel"
        const val PREF_KEY_TEACHER_EXPERIENCE = "prefKeyteacherExperience"
        const val PREF_KEY_TEACHER_EDUCATION = "prefKeyteacherEducation"
        const val PREF_KEY_MSQSELECT = "prefKeyUserMsqSelect"
        const val PREF_KEY_COUNTRYCODE = "prefKeyUserCountryCode"
        const val PREF_KEY_INSTITUTION_ID = "prefKeyInstitutionId"


        /**
         * The SharedPreferences file name that every profile getter and setter here passes to
         * getSharedPreferences.
         */
        const val PREFERENCE_PROFILE = "preference::profile"

        /**
         * Removes every key in the named file, including values such as coins or course id that
         * are set outside this class. apply() changes the in-memory copy at once and writes to
         * disk in the background.
         */
        fun Context.clearPreference(name: String) {
            getSharedPreferences(name, MODE_PRIVATE).edit().clear().apply()
        }

        // The key is read from the given string resource.
        fun <T> Context.getPrefs(name: String, keyId: Int, defaultValue: T): T {
            val preferences = getSharedPreferences(name, MODE_PRIVATE)
            return preferences.findPreference(text(keyId), defaultValue)
        }

        /**
         * T is inferred from defaultValue. For example, passing 0 makes the call return Int and
         * passing "" makes it return String, so the default must match the type that was stored.
         */
        fun <T> Context.getPrefs(name: String, key: String, defaultValue: T): T {
            val preferences = getSharedPreferences(name, MODE_PRIVATE)
            return preferences.findPreference(key, defaultValue)
        }

        /**
         * Resolves the key text from the string resource id through text() before writing, the
         * same way the Int-key getPrefs does for reads.
         */
        fun <T> Context.putPrefs(name: String, keyId: Int, value: T) {
            val preferences = getSharedPreferences(name, MODE_PRIVATE)
            preferences.putPreference(text(keyId), value)
        }

        /**
         * The String-key write that all setters in this class use. Any commit or apply behaviour
         * comes from putPreference.
         */
        fun <T> Context.putPrefs(name: String, key: String, value: T) {
            val preferences = getSharedPreferences(name, MODE_PRIVATE)
            preferences.putPreference(key, value)
        }

        /**
         * Reads from the app's default SharedPreferences rather than PREFERENCE_PROFILE, so
         * clear() does not remove these values.
         */
        fun <T> Context.getDefaultPrefs(keyId: Int, defaultValue: T): T {
            return PreferenceManager.getDefaultSharedPreferences(this)
                .findPreference(text(keyId), defaultValue)
        }

        fun <T> Context.putDefaultPrefs(keyId: Int, value: T) {
            PreferenceManager.getDefaultSharedPreferences(this)
                .putPreference(text(keyId), value)
        }

        fun <T> Context.getDefaultPrefs(key: String, defaultValue: T): T {
            return PreferenceManager.getDefaultSharedPreferences(this)
                .findPreference(key, defaultValue)
        }

        fun <T> Context.putDefaultPrefs(key: String, value: T) {
            PreferenceManager.getDefaultSharedPreferences(this).putPreference(key, value)
        }

        /**
         * getString throws Resources.NotFoundException when resId is not a string resource, so the
         * Int-key overloads need valid ids.
         */
        fun Context.text(resId: Int): String {
            return getString(resId)
        }


        /**
         * After this call, every profile read falls back to its default. For example, getFullName
         * returns "" and getInstitutionId returns 434.
         */
        fun clear(context: Context) {
            context.clearPreference(PREFERENCE_PROFILE)
        }

        fun getMSQID(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_MSQSELECT, "")
        }

        fun setMSQID(context: Context, msqId: String) {
            context.putPrefs(PREFERENCE_PROFILE, PREF_KEY_MSQSELECT, msqId)
        }

        fun getCourseId(context: Context): Int {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_COURSEID, 0)
        }

        fun setCourseId(context: Context, courseId: Int) {
            context.putPrefs(PREFERENCE_PROFILE, PREF_KEY_COURSEID, courseId)
        }

        /**
         * Defaults to the string "0" rather than empty, so callers cannot use isEmpty() to tell
         * whether the value is unset.
         */
        fun getCountryCode(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_COUNTRYCODE, "0")
        }

        fun setCountryCode(context: Context, countrycode: String) {
            context.putPrefs(PREFERENCE_PROFILE, PREF_KEY_COUNTRYCODE, countrycode)
        }

        /**
         * Stored and returned as a String, with "0" when the key is absent.
         */
        fun getAppNotificationBubble(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_APPNOTIFICATION, "0")
        }

        fun setAppNotificationBubble(context: Context, appnotification: String) {
            context.putPrefs(PREFERENCE_PROFILE, PREF_KEY_APPNOTIFICATION, appnotification)
        }

        /**
         * Uses "0" as its default, while the instance property teacherExperience uses "" for the
         * same key. The stored value is the same on both sides; only the fallback differs.
         */
        fun getTeacherExperience(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_TEACHER_EXPERIENCE, "0")
        }

        fun getTeacherEducation(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_TEACHER_EDUCATION, "0")
        }

        /**
         * Writes the same key as the instance setTeacherEducation, so either setter updates both
         * readers.
         */
        fun setTeacherEducation(context: Context, edu: String) {
            context.putPrefs(PREFERENCE_PROFILE, PREF_KEY_TEACHER_EDUCATION, edu)
        }

        fun getRegistrationDate(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_USER_REGISTRATION_DT, "")
        }

        fun setRegistrationDate(context: Context, date: String) {
            context.putPrefs(PREFERENCE_PROFILE, PREF_KEY_USER_REGISTRATION_DT, date)
        }

        /**
         * The price is kept as a String, so callers parse it themselves; the default is "0".
         */
        fun getProductPrice(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_PRODUCTPRICE, "0")
        }

        fun setProductPrice(context: Context, price: String) {
            context.putPrefs(PREFERENCE_PROFILE, PREF_KEY_PRODUCTPRICE, price)
        }

        /**
         * Despite the is-prefix, this returns the stored String flag rather than a Boolean, with
         * "0" when the key is absent.
         */
        fun isYoungRuskinSubscribed(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_YOUNG_RUSKIN_DISCOUNT, "0")
        }

        fun setYoungRuskinSubscribed(context: Context, isSubscribed: String) {
            context.putPrefs(PREFERENCE_PROFILE, PREF_KEY_YOUNG_RUSKIN_DISCOUNT, isSubscribed)
        }

        /**
         * Returns a String flag like the one above, with "0" when the key is unset, and
         * setWorksheetSubscribed writes it.
         */
        fun isWorksheetSubscribed(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_WORKSHEET_DISCOUNT, "0")
        }

        fun setWorksheetSubscribed(context: Context, isSubscribed: String) {
            context.putPrefs(PREFERENCE_PROFILE, PREF_KEY_WORKSHEET_DISCOUNT, isSubscribed)
        }

        /**
         * Falls back to 434 when no institution id has been stored. No setter for this key appears
         * in this class.
         */
        fun getInstitutionId(context: Context): Int {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_INSTITUTION_ID, 434)
        }

        fun getReferralCode(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_REFERRAL, "")
        }

        fun getStartTime(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_START_TIME, "")
        }

        /**
         * Reads PREF_KEY_CEFR_LEVEL, a different key from PREF_KEY_USER_CEFR_LEVEL, which
         * setCEFRLevel writes.
         */
        fun getCefrLevel(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_CEFR_LEVEL, "")
        }

        fun getLevel(context: Context): Int {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_USER_LEVEL, 0)
        }

        /**
         * Stored as a Boolean and defaults to false, so a user who was never recorded reads as not
         * having skipped.
         */
        fun hasSkippedMIBT(context: Context): Boolean {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_USER_LEVEL_SKIPPED, false)
        }

        fun setSkippedMIBT(context: Context, hasSkipped: Boolean) {
            context.putPrefs(PREFERENCE_PROFILE, PREF_KEY_USER_LEVEL_SKIPPED, hasSkipped)
        }

        /**
         * Coins and stars are read as Strings with a "0" default. Code that writes them must store
         * Strings for this typed read to match.
         */
        fun getCoins(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_COINS, "0")
        }

        fun getStars(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_STARS, "0")
        }

        fun getFirstName(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_FIRST_NAME, "")
        }

        fun getMiddleName(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_MIDDLE_NAME, "")
        }

        fun getLastName(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_LAST_NAME, "")
        }

        fun getState(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_STATE, "")
        }

        /**
         * Reads the same key as the instance property userId, which is exposed to Java as
         * getStudentId.
         */
        fun getUserId(context: Context): Int {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_STUDENT_ID, 0)
        }

        fun getRoleId(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_USER_ROLE, "")
        }

        fun getEmail(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_EMAIL, "")
        }

        fun getMobileNumber(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_PRIMARY_CONTACT_NUMBER, "")
        }

        fun getUsername(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_USERNAME, "")
        }

        fun getProfilePhoto(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_IMAGE_URL, "")
        }

        fun getBoard(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_BOARD, "")
        }

        fun getClass(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_CLASS, "")
        }

        fun getSchool(context: Context): String {
            return context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_SCHOOL, "")
        }

        /**
         * Gives the same result as the instance hasSchoolDetails, because the getPrefs default ""
         * stands in for a missing key, so isNotEmpty is enough here.
         */
        fun hasSchoolDetails(context: Context): Boolean {
            val board = context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_BOARD, "")
            val whichClass = context.getPrefs(PREFERENCE_PROFILE, PREF_KEY_CLASS, "")
            return board.isNotEmpty() && whichClass.isNotEmpty()
        }

        /**
         * Repeats the joining rules of the instance fullName property by using the companion name
         * getters, so a change to the format needs to be made in both places to keep them
         * consistent.
         */
        fun getFullName(context: Context): String {
            val firstName = getFirstName(context)
            val middleName = getMiddleName(context)
            val lastName = getLastName(context)
            val fullName = StringBuilder()
            fullName.append(firstName)
            if (middleName.isNotEmpty()) {
                fullName.append(" $middleName")
            }
            if (lastName.isNotEmpty()) {
                fullName.append(" $lastName")
            }
            return fullName.toString()
        }
    }
}
