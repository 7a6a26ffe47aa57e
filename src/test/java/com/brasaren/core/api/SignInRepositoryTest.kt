/*
 * Feeds SignInRepository fixed JSON answers through a fake SignInAPI and checks both what its
 * flows emit and what they leave in SessionManager. Login and registration store the profile only
 * on status 1, and the stored password is the hash of the one sent in the request, not anything
 * from the answer.
 */
package com.brasaren.core.api

import com.brasaren.core.util.SessionManager
import com.torvaza.deltacorepro.ui.login.AccountTesting.stopApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** How SignInRepository reads the register.php answers and what it keeps of them. */
@RunWith(RobolectricTestRunner::class)
class SignInRepositoryTest {
    private val app = RuntimeEnvironment.getApplication()

    @After fun tearDown() = stopApp()

    /**
     * The fake ignores the query map and returns the same body to every call, so sign-in, sign-up
     * and the other requests here all read the given text.
     */
    private fun repo(answer: String) = SignInRepository(app, object : SignInAPI {
        override suspend fun register(queryData: Map<String, String>) = answer.toResponseBody()
    })

    @Test fun loginKeepsTheProfileOnlyWhenStatusIsOne() {
        val refused = runBlocking { repo("""{"status":0,"msg":"Invalid email or password"}""").signIn(mapOf()).first() }
        assertEquals(false to "Invalid email or password", refused)
        // A refused login stores nothing, leaving the email empty.
        assertEquals("", SessionManager.getEmail(app))

        val ok = runBlocking {
            repo("""{"status":1,"msg":"ok","u_name":"Asha","u_email_id":"a@example.com","u_id":"7",
                "flag":"1","image_url":"http://img/7","u_ret_code":"R1"}""")
                .signIn(mapOf(Endpoints.Login.PASSWORD to "pw")).first()
        }
        assertEquals(true to "ok", ok)
        // u_ret_code becomes the retailer code, and the password comes from the
        // Endpoints.Login.PASSWORD entry of the request, stored hashed.
        assertEquals(listOf("Asha", "a@example.com", "7", "1", "http://img/7", "R1", SessionManager.hashPassword("pw")), listOf(
            SessionManager.getPersonName(app), SessionManager.getEmail(app), SessionManager.getUserId(app),
            SessionManager.getFLAG(app), SessionManager.getImageurl(app), SessionManager.getRetailerCode(app),
            SessionManager.getPassword(app)))

        // Without a status field sign-in throws JSONException out of first(), unlike sign-up
        // below, which reads a missing status as failure.
        assertThrows(JSONException::class.java) { runBlocking { repo("""{"msg":"x"}""").signIn(mapOf()).first() } }
    }

    @Test fun registrationGivesTheExpiryAndTakesAMissingStatusAsFailure() {
        val none = runBlocking { repo("""{"msg":"Please enter emailid"}""").signUp(mapOf()).first() }
        // A failed registration gives an empty expiry as the third value.
        assertEquals(Triple(false, "Please enter emailid", ""), none)
        assertEquals("", SessionManager.getEmail(app))

        val ok = runBlocking {
            repo("""{"status":1,"msg":"Registered","exp_date":"2030-01-01","u_email_id":"b@example.com","u_id":"8"}""")
                .signUp(mapOf(Endpoints.Register.PASSWORD to "pw2")).first()
        }
        assertEquals(Triple(true, "Registered", "2030-01-01"), ok)
        assertEquals(listOf("b@example.com", "8", SessionManager.hashPassword("pw2")),
            listOf(SessionManager.getEmail(app), SessionManager.getUserId(app), SessionManager.getPassword(app)))
    }

    @Test fun statusOnlyAnswersGiveTheirMessage() {
        assertEquals(true to "sent", runBlocking { repo("""{"status":1,"msg":"sent"}""").retrievePassword(mapOf()).first() })
        // A missing msg comes back as an empty string.
        assertEquals(false to "", runBlocking { repo("""{"status":0}""").updatePromoDetail(mapOf()).first() })
    }
}
