/*
 * Covers the update-details and reset-password screens for an account that is registered on the
 * test server and also has a local profile with flag "0". The update test first sends to an
 * address that refuses connections and expects an error toast, an unchanged flag and no
 * navigation. It then expects an invalid email to be rejected before any request is sent. Last, a
 * valid form should set the flag to "1", open DashboardActivity and store the fields on the
 * server's account. The reset test expects two unequal entries to be refused and two equal ones to
 * change the stored password.
 */
package com.torvaza.deltacorepro.ui.dashboard

import com.brasaren.core.util.SessionManager
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.ui.login.AccountTesting
import com.torvaza.deltacorepro.ui.login.AccountTesting.waitFor
import com.torvaza.deltacorepro.ui.login.click
import com.torvaza.deltacorepro.ui.login.fill
import com.torvaza.deltacorepro.ui.login.lastToast
import com.torvaza.deltacorepro.ui.login.nextStarted
import com.torvaza.deltacorepro.ui.login.AccountTesting.launch
import com.torvaza.deltacorepro.ui.login.AccountTesting.stopApp
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J6 update details and J7 reset password, for a signed-in account, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountDetailsTest {
    /**
     * The server's record of accounts and received requests; the tests read it to see what
     * actually reached the server.
     */
    private val store = AccountTesting.server.store()

    @Before fun setUp() = AccountTesting.startApp()

    @After fun tearDown() = stopApp()

    /**
     * Registers with an empty retailer id, then writes a matching local profile with flag "0". The
     * returned account is read later to see what the server stored.
     */
    private fun signIn(email: String) = AccountTesting.register(email, "old-pw", retId = "").also {
        SessionManager.createProfile(RuntimeEnvironment.getApplication(), it.name, "old-pw", it.mobile, email,
            userId = it.id.toString(), flag = "0")
    }

    @Test fun updateDetailsChecksTheFormSavesTheProfileAndOpensTheDashboard() {
        val account = signIn("j6@example.com")
        // A request that fails (nothing listens on port 1) is no update.
        System.setProperty("deltacore.server", "http://127.0.0.1:1")
        val offline = launch(UpdateDetailsActivity::class.java)
        offline.fill(R.id.txtPersonName to "Asha Rao", R.id.txtPersonEmail to "j6@example.com", R.id.txtRetailerId to "R6")
        offline.click(R.id.btnSignUp)
        // The error toast arrives asynchronously, so poll for it instead of asserting at once.
        waitFor { lastToast() == offline.getString(R.string.err_something_wrong) }
        assertEquals("0", SessionManager.getFLAG(offline))
        assertNull(offline.nextStarted())
        AccountTesting.point()
        val a = launch(UpdateDetailsActivity::class.java)
        // Counted before the invalid submit, so the equal count afterwards proves the rejected
        // form sent no request.
        val sent = store.received("UpdateUserProfile").size
        a.fill(R.id.txtPersonName to "Asha Rao", R.id.txtPersonEmail to "asha@", R.id.txtRetailerId to "R6")
        a.click(R.id.btnSignUp)
        assertEquals("Enter valid email.", lastToast())
        assertEquals(sent, store.received("UpdateUserProfile").size)

        // Name and retailer id keep what was typed before, as the check on the stored account
        // shows.
        a.fill(R.id.txtPersonEmail to "j6@example.com", R.id.txtDob to "1990-02-03")
        a.click(R.id.btnSignUp)
        waitFor { SessionManager.getFLAG(a) == "1" }
        assertEquals(DashboardActivity::class.java.name, a.nextStarted())
        // The server-side account now holds the name, retailer id and date of birth from the form.
        assertEquals(listOf("Asha Rao", "R6", "1990-02-03"), listOf(account.name, account.retId, account.dob))
        assertTrue(a.isFinishing)
    }

    @Test fun resetPasswordNeedsTwoEqualEntriesThenChangesIt() {
        val account = signIn("j7@example.com")
        val a = launch(ResetPasswordActivity::class.java)
        // The two entries differ by one letter, enough to be refused.
        a.fill(R.id.txtNewpassword to "new-pw", R.id.txtConfirmMobileno to "new-pv")
        a.click(R.id.btnRetrievePassword)
        assertEquals("Password does not match.", lastToast())

        a.fill(R.id.txtConfirmMobileno to "new-pw")
        a.click(R.id.btnRetrievePassword)
        waitFor { lastToast() == "Successfully Changed" }
        // The password change is checked on the server's account, not only by the toast.
        assertEquals("new-pw", account.password)
        assertTrue(a.isFinishing)
    }
}
