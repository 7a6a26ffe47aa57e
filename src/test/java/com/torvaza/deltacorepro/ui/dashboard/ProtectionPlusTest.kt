/*
 * Runs the Protection Plus and device tracker tiles against a StandInServer that each test
 * instance starts, with the server property set as it is built. Sign-in registers through the
 * server's registration URL with an invoice number and amount. It then writes a local profile with
 * the server's account id and retailer R1 and launches the dashboard. The tests cover an
 * unprotected account agreeing to the retailer's terms and entering an activation code, with
 * invoice prompts first when the account has no invoice. They also cover a protected account's
 * details dialog and the device tracker's code prompt, and check what the server received.
 */
package com.torvaza.deltacorepro.ui.dashboard

import android.content.Context
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.input.getInputField
import com.brasaren.core.util.SessionManager
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.ui.dashboard.data.ProtectionViewModel
import com.torvaza.deltacorepro.ui.dashboard.data.protectionplus.GetProtetionplusInstruction
import com.torvaza.deltacorepro.ui.login.AccountTesting
import com.torvaza.deltacorepro.utils.NetworkService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.net.URL

/** J20 Protection Plus and J21 the activation code, from the dashboard's tiles against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ProtectionPlusTest {

    private val app: Context = RuntimeEnvironment.getApplication()
    private val email = "asha@example.com"
    private val server = StandInServer.start(0).also {
        System.setProperty(NetworkService.SERVER_PROPERTY, it.baseUrl())
    }
    private lateinit var activity: DashboardActivity
    private lateinit var dashboard: View

    @Before
    fun signIn() {
        // readText sends the GET and ignores the body; the point is the account it creates with an
        // invoice.
        URL(server.baseUrl() + "/meprotectwebsrvc/register.php?action=registrationV2&yourname=Asha&emailid=$email" +
            "&mobile=9876543210&password=pw&retid=R1&w_invno=INV-9&w_invamt=25000").readText()
        val account = server.store().account(email)
        SessionManager.createProfile(app, "Asha", "pw", account.mobile, email, userId = account.id.toString(), retailer_code = "R1")
        activity = AccountTesting.launch(DashboardActivity::class.java)
        // The decor view holds the whole window, so tap can find tile ids wherever they sit.
        dashboard = activity.window.decorView
    }

    @After
    fun tearDown() {
        AccountTesting.stopApp()
        server.stop()
        System.clearProperty(NetworkService.SERVER_PROPERTY)
    }


    private fun tap(id: Int) {
        dashboard.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the latest dialog only while it shows the given title, so a stale or different
     * prompt gives null and the caller's !! fails.
     */
    private fun materialDialog(title: String): MaterialDialog? = (ShadowDialog.getLatestDialog() as? MaterialDialog)
        ?.takeIf { it.isShowing && it.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_title).text == title }

    /**
     * Types into the dialog's input field, presses its positive button and idles so the next step
     * has run.
     */
    private fun enter(dialog: MaterialDialog, text: String) {
        dialog.getInputField().setText(text)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun unprotectedAccountAgreesToTheRetailersTermsAndTheCodeIsRefused() {
        server.store().putRetailer("R1", server.baseUrl() + "/logo.png", "Register within 7 days")
        // Dismisses any previous dialog so the wait only matches the new terms dialog, which
        // arrives after the retailer is fetched. It then checks the terms text and agrees.
        val agree = {
            ShadowDialog.getLatestDialog()?.dismiss()
            tap(R.id.ll_protectionPlus)
            AccountTesting.waitFor { ShadowDialog.getLatestDialog()?.findViewById<Button>(R.id.agree) != null }
            val terms = ShadowDialog.getLatestDialog()
            assertEquals("Register within 7 days", terms.findViewById<TextView>(R.id.content).text)
            terms.findViewById<Button>(R.id.agree).performClick()
        }
        agree()
        // The retailer's instructions come back whole from a Parcel, as Intent extras carry them.
        val screen = activity.supportFragmentManager.findFragmentById(R.id.nav_host_dashboard_fragment)!!
            .childFragmentManager.primaryNavigationFragment!!
        // Writes the stored response into a Parcel and rewinds to position 0; without the rewind,
        // createFromParcel would start reading at the end.
        val parcel = Parcel.obtain().apply {
            ViewModelProviders.of(screen).get(ProtectionViewModel::class.java).protectionDetailsResponse.value!!.writeToParcel(this, 0)
            setDataPosition(0)
        }
        assertEquals("Register within 7 days", GetProtetionplusInstruction.CREATOR.createFromParcel(parcel).responseList.text)

        // The account registered with an invoice, so the activation code is asked for next.
        enter(materialDialog("Activation Code")!!, "ABC123")
        AccountTesting.waitFor { ShadowToast.getTextOfLatestToast() == "Invalid activation code" }
        // Reads the code, invoice number and invoice amount from the last addprotection request
        // the server got.
        val sent = { listOf("activecode", "w_invno", "w_invamt").map { server.store().lastReceived("addprotection")[it] } }
        assertEquals(listOf("ABC123", "INV-9", "25000"), sent())

        // Without an invoice, its number and amount are asked for before the code.
        server.store().account(email).apply { invoiceNo = ""; invoiceAmount = "" }
        // Without the reset, the earlier "Invalid activation code" toast would satisfy the wait
        // below at once.
        ShadowToast.reset()
        agree()
        enter(materialDialog("Invoice No")!!, "INV-10")
        enter(materialDialog("Invoice Amount")!!, "30000")
        enter(materialDialog("Activation Code")!!, "XYZ789")
        AccountTesting.waitFor { ShadowToast.getTextOfLatestToast() == "Invalid activation code" }
        assertEquals(listOf("XYZ789", "INV-10", "30000"), sent())
    }

    @Test
    fun protectedAccountSeesItsDetailsWithFormattedDates() {
        server.store().markProtected(email, "PP-1", "2026-01-05", "2027-01-04")
        tap(R.id.ll_protectionPlus)
        AccountTesting.waitFor { materialDialog("Protection Plus") != null }
        val text = materialDialog("Protection Plus")!!.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text.toString()
        // The server's year-month-day dates are shown as a two-digit day, a three-letter month and
        // a four-digit year.
        assertEquals("Invoice No: INV-9\nInvoice Amount: 25000\nPackage Code: PP-1\n" +
            "Package start from 05-Jan-2026\nPackage Expire on 04-Jan-2027", text)
    }

    @Test
    fun deviceTrackerAsksForAnActivationCodeWhichTheServerRefuses() {
        tap(R.id.ll_devicetracker)
        val dialog = materialDialog("Activation Code")!!
        // With empty input the positive button is disabled, so no empty code can be sent.
        dialog.getInputField().setText("")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.getActionButton(WhichButton.POSITIVE).isEnabled)

        enter(dialog, "WRONG-1")
        AccountTesting.waitFor { ShadowToast.getTextOfLatestToast() == "Invalid activation code" }
        assertEquals("WRONG-1", server.store().lastReceived("unlock_featuresV2")["activecode"])
        // A refused code is sent as activecode to unlock_featuresV2, and no activation code is
        // saved locally.
        assertTrue(SessionManager.getActivationCode(app).isEmpty())
    }
}
