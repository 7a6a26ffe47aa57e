/*
 * Holds the string constants that name request fields. They are compile-time constants, so they
 * can be used anywhere a String is expected. The companion object pairs the ACTION key with the
 * action values, and each nested object groups the field names for one kind of request. Several
 * groups reuse the same string, such as "emailid" or "password", so changing one constant does not
 * change the others.
 */
package com.brasaren.core.api

interface Endpoints {

    companion object {
        const val ACTION = "action"
        const val ACTION_LOGIN = "signin"
        const val ACTION_REGISTER = "registrationV2"
        const val ACTION_RETRIEVE_PASSWORD = "forgotpass"
        const val ACTION_PROMO = "promotional"
        const val ACTION_TRACKER = "track"
        const val ACTION_PANIC_ALERT = "panic"
    }

    object Login {
        const val EMAIL_ID = "emailid"
        const val PASSWORD = "password"
        const val IMEI = "imei"
    }

    /**
     * Shares "password" and "imei" with Login, but uses "username" instead of "emailid" and adds
     * "ip_address".
     */
    object LoginTrack {
        const val USERNAME = "username"
        const val PASSWORD = "password"
        const val IMEI = "imei"
        const val IP = "ip_address"
    }

    object Register {
        const val YOUR_NAME = "yourname"
        const val MOBILE = "mobile"
        const val EMAIL_ID = "emailid"
        const val PASSWORD = "password"
        const val DEVICE_MODEL = "w_devmodel"
        const val PID = "pid"
        const val INVOICE_NUMBER = "w_invno"
        const val DOB = "u_dob"
        const val ANIVERSARY = "u_aniversary"
        const val INVOICE_VALUE = "w_invamt"
        const val IMEI = "imei"
        const val RETAILER_ID = "retid"
        const val ACTIVATIONCODE = "activecode"
    }

    object Password {
        const val MOBILE = "mobileno"
        const val EMAILID = "emailid"
    }

    object Promo {
        const val DEVICE_ID = "device_id"
        const val MODEL = "model"
        const val INVOICE = "invoice"
        const val DOB = "dob"
        const val ANNIVERSARY = "aniversary"
    }

    object Tracker {
        const val EMAIL_ID = "emailid"
        const val PRIMARY_NO = "primary_no"
        const val LAT = "lat"
        /**
         * LNG holds the string "long", not "lng"; PanicAlert repeats the same pairing.
         */
        const val LNG = "long"
    }

    object TrackOn {
        const val EMAIL_ID = "emailid"
    }

    object PanicAlert {
        const val PRIMARY_NUMBER = "primary_no"
        const val SECONDARY_NUMBER = "secondary_no"
        const val LAT = "lat"
        const val LNG = "long"
    }
}
