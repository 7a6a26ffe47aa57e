/*
 * Exercises the sign-in navigation graph end to end under Robolectric: the sign-in, sign-up,
 * forgot-password and promo screens, plus the barcode scanner that fills IMEI fields. Each test
 * starts with AccountTesting.startApp, which points the app at the shared server and resets Koin
 * and LocalBroadcastManager state. Each test ends with stopApp, which destroys every launched
 * activity. AccountTesting.register seeds server accounts before a screen opens. Assertions read
 * both the UI and the requests the server recorded, while waitFor pumps the main looper as replies
 * arrive on other threads.
 */
package com.torvaza.deltacorepro.ui.login

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_PHONE_STATE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.brasaren.core.util.SessionManager
import com.google.android.material.textfield.TextInputLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.ui.dashboard.DashboardActivity
import com.torvaza.deltacorepro.ui.dashboard.UpdateDetailsActivity
import com.torvaza.deltacorepro.ui.login.AccountTesting.register
import com.torvaza.deltacorepro.ui.login.AccountTesting.stopApp
import com.torvaza.deltacorepro.ui.login.AccountTesting.waitFor
import com.torvaza.deltacorepro.ui.scan.ScannerNewActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J1–J5: the sign-in activity, its nav graph's screens and the scanner, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SignInActivityTest {
    /**
     * The store belongs to the one server shared across the JVM, so its records include requests
     * from earlier tests. For that reason, tests compare against a count taken first or read only
     * the last request.
     */
    private val store = AccountTesting.server.store()

    /**
     * Runs before each test so the new application finds the server address and freshly loaded
     * Koin modules.
     */
    @Before fun setUp() = AccountTesting.startApp()

    /**
     * Destroys the activities launched through AccountTesting.launch in reverse order and stops
     * Koin, so the next test's application can start it again.
     */
    @After fun tearDown() = stopApp()

    private fun launch() = AccountTesting.launch(SignInActivity::class.java)

    /**
     * The visible page is the primary navigation fragment of the nav host's child manager; each !!
     * fails the test if the host or the page is missing.
     */
    private fun SignInActivity.page(): Fragment = supportFragmentManager
        .findFragmentById(R.id.nav_host_sign_in_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    /**
     * Id of the nav controller's current destination, used to check where a back arrow or a
     * successful request lands.
     */
    private fun SignInActivity.destination() =
        findNavController(R.id.nav_host_sign_in_fragment).currentDestination!!.id

    @Test fun signInChecksTheEmailThenTheServerAndOpensTheDashboard() {
        register("j1@example.com", "secret")
        grant(READ_PHONE_STATE)
        val a = launch()
        // Taking the count first lets the test prove that a rejected email sends nothing, even
        // though earlier tests may have signed in on the same server.
        val sent = store.received("signin").size
        a.fill(R.id.txtSignInEmail to "j1@example", R.id.txtSignInPwd to "secret")
        a.click(R.id.btnSignIn)
        // The email field shows its error and the signin count is unchanged, so the email check
        // happens before any request.
        assertEquals(a.getString(R.string.err_invalid_email), a.findViewById<TextInputLayout>(R.id.inputSignInEmail).error)
        assertEquals(sent, store.received("signin").size)

        // A wrong password does reach the server; the test waits for the reply's toast and checks
        // that no session was stored.
        a.fill(R.id.txtSignInEmail to "j1@example.com", R.id.txtSignInPwd to "wrong")
        a.click(R.id.btnSignIn)
        waitFor { lastToast() == "Invalid email or password" }
        assertFalse(SessionManager.hasLogin(a))

        // The IMEI typed here must arrive as the imei parameter of the last signin request.
        a.fill(R.id.txtSignInPwd to "secret", R.id.txtimno to "356938035643809")
        a.click(R.id.btnSignIn)
        waitFor { SessionManager.hasLogin(a) }
        assertEquals(DashboardActivity::class.java.name, a.nextStarted())
        assertEquals("j1@example.com", SessionManager.getEmail(a))
        // The session keeps SessionManager.hashPassword of the password, not the typed text.
        assertEquals(SessionManager.hashPassword("secret"), SessionManager.getPassword(a))
        assertEquals("356938035643809", store.lastReceived("signin")!!["imei"])
        // The sign-in activity finishes itself once it has started the next screen.
        assertTrue(a.isFinishing)
    }

    /**
     * An account registered with an empty retailer id leads to UpdateDetailsActivity with session
     * flag 0; the sign-up test shows flag 1 and the dashboard for an account with an id.
     */
    @Test fun signInWithoutARetailerIdAsksForTheDetailsFirst() {
        register("j1b@example.com", "secret", retId = "")
        grant(READ_PHONE_STATE)
        val a = launch()
        a.fill(R.id.txtSignInEmail to "j1b@example.com", R.id.txtSignInPwd to "secret")
        a.click(R.id.btnSignIn)
        waitFor { SessionManager.hasLogin(a) }
        assertEquals("0", SessionManager.getFLAG(a))
        assertEquals(UpdateDetailsActivity::class.java.name, a.nextStarted())
    }

    @Test fun scannedImeiFillsTheSignInAndSignUpForms() {
        val a = launch()
        a.click(R.id.btnScanImei)
        // Without the camera permission, the scan button only requests CAMERA and starts no
        // activity.
        assertNull(a.nextStarted())
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(CAMERA), asked.requestedPermissions.toList())
        grant(CAMERA, READ_PHONE_STATE)
        // Replaying the permission result with the same request code resumes the scan, which now
        // starts the scanner.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        scan(shadowOf(a).nextStartedActivity, "356938035643809")
        assertEquals("356938035643809", a.findViewById<EditText>(R.id.txtimno).text.toString())

        // The rest of the sign-up form first: the scanned IMEI is the last field, and it enables the button.
        a.click(R.id.btnCreateAccount)
        // Every other sign-up field is filled and settle lets the 500 ms field checks run, so a
        // still-disabled button shows that the empty IMEI alone holds it back.
        a.fill(R.id.txtPersonName to "Ravi", R.id.txtPersonEmail to "ravi@example.com", R.id.txtPersonMobile to "9876543210",
            R.id.txtRegisterPwd to "pw3", R.id.txtRegisterCnfPwd to "pw3", R.id.txtRetailerId to "R3", R.id.txtActivationCode to "none-valid")
        settle()
        assertFalse(a.findViewById<View>(R.id.btnSignUp).isEnabled)
        a.click(R.id.bt_scan)
        // The sign-up scan button passes keys=SignUp to the scanner, and the scanned value lands
        // in the sign-up IMEI field rather than the sign-in one.
        scan(shadowOf(a).nextStartedActivity.also { assertEquals("SignUp", it.getStringExtra("keys")) }, "490154203237518")
        assertEquals("490154203237518", a.findViewById<EditText>(R.id.txtImeiNumber).text.toString())
        assertTrue(a.findViewById<View>(R.id.btnSignUp).isEnabled)
    }

    /** The camera is a device: the decoded text goes in through the library's callback. */
    private fun scan(intent: Intent, text: String) {
        // The started intent must target ScannerNewActivity. The scanner is launched with that
        // intent and handed a CODE_128 result through barcodeResult, as the library would. The
        // looper is then idled so the result is delivered, and the scanner must finish itself.
        assertEquals(ScannerNewActivity::class.java.name, intent.component!!.className)
        val scanner = AccountTesting.launch(ScannerNewActivity::class.java, intent)
        scanner.barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.CODE_128), null))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(scanner.isFinishing)
    }

    /**
     * Opens sign-up from the sign-in screen and fills every field with valid values, so a test can
     * then break one field at a time. READ_PHONE_STATE is granted first. The cast throws if
     * navigation did not land on SignUpFragment.
     */
    private fun SignInActivity.openSignUp(): SignUpFragment {
        grant(READ_PHONE_STATE)
        click(R.id.btnCreateAccount)
        fill(R.id.txtPersonName to "Ravi", R.id.txtPersonEmail to "ravi@example.com",
            R.id.txtPersonMobile to "9876543210", R.id.txtImeiNumber to "356938035643809",
            R.id.txtRegisterPwd to "pw3", R.id.txtRegisterCnfPwd to "pw3", R.id.txtRetailerId to "R3",
            R.id.txtActivationCode to "none-valid")
        settle()
        return page() as SignUpFragment
    }

    @Test fun signUpRegistersTheAccountAndOpensTheDashboard() {
        register("taken@example.com", "pw")
        val a = launch()
        a.openSignUp()
        // A five-digit mobile shows the mobile error and keeps the button disabled.
        a.fill(R.id.txtPersonMobile to "98765", R.id.txtPersonEmail to "taken@example.com")
        settle()
        assertEquals(a.getString(R.string.err_invalid_mobile), a.findViewById<TextInputLayout>(R.id.inputPersonMobile).error)
        assertFalse(a.findViewById<View>(R.id.btnSignUp).isEnabled)

        // With a valid mobile the button works, but the server rejects the already registered
        // email and no activity starts.
        a.fill(R.id.txtPersonMobile to "9876543210")
        settle()
        a.click(R.id.btnSignUp)
        waitFor { lastToast() == "Email already registered" }
        assertNull(a.nextStarted())

        // A fresh email succeeds: the session gets flag 1 and an empty activation code even though
        // none-valid was typed, and the server stores retailer id R3.
        a.fill(R.id.txtPersonEmail to "j3@example.com")
        settle()
        a.click(R.id.btnSignUp)
        waitFor { SessionManager.hasLogin(a) }
        assertEquals(DashboardActivity::class.java.name, a.nextStarted())
        assertEquals("j3@example.com", SessionManager.getEmail(a))
        assertEquals("1", SessionManager.getFLAG(a))
        assertEquals("", SessionManager.getActivationCode(a))
        assertEquals("R3", store.account("j3@example.com").retId)
    }

    @Test fun canRegisterNeedsEveryFieldAndMatchingPasswordsAndTheArrowGoesBack() {
        val a = launch()
        val form = a.openSignUp()
        assertTrue(form.canRegister())
        // Each pair breaks one field: a blank name, an email without a domain, a nine-digit
        // mobile, an empty IMEI, a mismatched confirmation, an empty retailer id and an empty
        // activation code. The old text is restored afterwards, so only one field is wrong at a
        // time.
        for ((id, wrong) in listOf(R.id.txtPersonName to " ", R.id.txtPersonEmail to "ravi@",
                R.id.txtPersonMobile to "987654321", R.id.txtImeiNumber to "", R.id.txtRegisterCnfPwd to "pw4",
                R.id.txtRetailerId to "", R.id.txtActivationCode to "")) {
            val kept = a.findViewById<EditText>(id).text.toString()
            a.fill(id to wrong)
            // The resource entry name labels a failure with the field that did not block
            // registration.
            assertFalse(a.resources.getResourceEntryName(id), form.canRegister())
            a.fill(id to kept)
        }
        // The back arrow returns to the sign-in destination.
        a.click(R.id.imgBtnRegisterBack)
        assertEquals(R.id.signInFragment, a.destination())
    }

    @Test fun forgotPasswordShowsTheAnswerAndGoesBackOnSuccess() {
        // The account is stored with a prefixed number, yet the plain ten-digit number matches
        // later, while a number differing in its last digit does not.
        register("j4@example.com", "pw", mobile = "+919876543210")
        val a = launch()
        a.click(R.id.btnForgotPassword)
        a.fill(R.id.txtRegisteredEmail to "j4@example.com", R.id.txtRegisteredMobileNumber to "9876543211")
        a.click(R.id.btnRetrievePassword)
        waitFor { lastToast() == "No account with this email and mobile number" }
        // On failure the screen stays on forgot password; on success it navigates back to sign-in.
        assertEquals(R.id.forgotPasswordFragment, a.destination())

        a.fill(R.id.txtRegisteredMobileNumber to "9876543210")
        a.click(R.id.btnRetrievePassword)
        waitFor { lastToast() == "Password details will be sent to j4@example.com" }
        assertEquals(R.id.signInFragment, a.destination())
    }

    @Test fun retrieveButtonNeedsTenDigitsAndAValidEmail() {
        val a = launch()
        a.click(R.id.btnForgotPassword)
        val button = a.findViewById<View>(R.id.btnRetrievePassword)
        val mobile = a.findViewById<TextInputLayout>(R.id.inputRegisteredMobileNumber)
        // Nine digits show the mobile error and keep the button off. Eleven digits clear the error
        // but still keep it off. Only exactly ten digits together with a valid email enable it.
        a.fill(R.id.txtRegisteredEmail to "j4@example.com", R.id.txtRegisteredMobileNumber to "987654321")
        assertFalse(button.isEnabled)
        assertEquals(a.getString(R.string.err_invalid_mobile), mobile.error)
        a.fill(R.id.txtRegisteredMobileNumber to "98765432101")
        assertFalse(button.isEnabled)
        assertNull(mobile.error)
        a.fill(R.id.txtRegisteredMobileNumber to "9876543210")
        assertTrue(button.isEnabled)
        // Breaking the email afterwards disables the button again and shows the email error.
        a.fill(R.id.txtRegisteredEmail to "j4@example")
        assertFalse(button.isEnabled)
        assertEquals(a.getString(R.string.err_invalid_email), a.findViewById<TextInputLayout>(R.id.inputRegisteredEmail).error)
    }

    @Test fun promoDetailsSendThePickedDateAndOpenTheDashboard() {
        val a = launch()
        // The promo screen is reached by navigating the controller directly rather than through a
        // button.
        a.findNavController(R.id.nav_host_sign_in_fragment).navigate(R.id.promoFragment)
        shadowOf(Looper.getMainLooper()).idle()
        // Accepting the date dialog without changing it picks today, which the server must receive
        // formatted as yyyy-MM-dd.
        a.click(R.id.txtPersonDob)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        a.fill(R.id.txtInvoiceValue to "15000")
        a.click(R.id.btnSavePromoDetail)
        waitFor { lastToast() == "Promotional details saved" }
        val sent = store.lastReceived("promotional")!!
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date()), sent["dob"])
        // The untouched anniversary field arrives as an empty string under the key aniversary.
        assertEquals("", sent["aniversary"])
        assertEquals("15000", sent["invoice"])
        assertEquals(DashboardActivity::class.java.name, a.nextStarted())
    }
}
