/*
 * Checks the push path of the app: the dashboard sends the stored user id and the Firebase token
 * to the addDevicedetails endpoint of a local server, a new-token message leads to a started job
 * service that sends the new token and stops itself, and incoming messages turn into
 * notifications. Each test starts its own server and points NetworkService at it through a system
 * property, which tearDown clears.
 */
package com.torvaza.deltacorepro.fcm

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.brasaren.core.util.SessionManager
import com.google.firebase.messaging.FirebaseMessaging
import com.torvaza.deltacorepro.ui.dashboard.DashboardActivity
import com.torvaza.deltacorepro.ui.login.AccountTesting
import com.torvaza.deltacorepro.utils.NetworkService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

/** J9: the push token reaches the server, from the dashboard and from the token job; messages notify. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    private val app: Context = RuntimeEnvironment.getApplication()
    private val server = StandInServer.start(0).also {
        System.setProperty(NetworkService.SERVER_PROPERTY, it.baseUrl())
    }

    @After
    fun tearDown() {
        AccountTesting.stopApp()
        server.stop()
        System.clearProperty(NetworkService.SERVER_PROPERTY)
    }


    /**
     * userId 7 is what the server must later receive as userid.
     */
    private fun signIn() = SessionManager.createProfile(app, "Asha", "pw", "9876543210", "asha@example.com", userId = "7")

    private fun token(): String = FirebaseMessaging.getInstance().getToken().result

    @Test
    fun dashboardSendsTheTokenOnlyWhenOnline() {
        signIn()
        AccountTesting.launch(DashboardActivity::class.java)
        AccountTesting.waitFor { server.store().lastReceived("addDevicedetails") != null }
        val sent = server.store().lastReceived("addDevicedetails")
        assertEquals("7", sent["userid"])
        assertEquals(token(), sent["device_token"])

        val sentBefore = server.store().received("addDevicedetails").size
        // With no active network the second launch must show the offline toast and send nothing,
        // so the count stays as before.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        AccountTesting.launch(DashboardActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        assertEquals(sentBefore, server.store().received("addDevicedetails").size)
    }

    @Test
    fun aNewTokenIsSentByTheTokenJob() {
        signIn()
        deliver(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fresh-token"))
        lateinit var job: Intent
        // The new token reaches the job as a started-service intent, which the test captures and
        // feeds to TokenJobService by hand.
        AccountTesting.waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService?.also { job = it } != null }
        val service = Robolectric.buildService(TokenJobService::class.java, job).create().startCommand(0, 1).get()
        AccountTesting.waitFor { server.store().lastReceived("addDevicedetails") != null }
        assertEquals("fresh-token", server.store().lastReceived("addDevicedetails")["device_token"])
        // The job must stop itself once the token has been sent.
        AccountTesting.waitFor { shadowOf(service).isStoppedBySelf }
    }

    @Test
    fun aMessageWithTitleAndBodyShowsANotification() {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // A message without a title must not raise a notification, while the two titled ones each
        // do.
        deliver(Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "no title"))
        deliver(Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Hello").putExtra("message", "Body"))
        deliver(Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Again").putExtra("message", "Body"))
        AccountTesting.waitFor { notifications.allNotifications.size >= 2 }
        // The short wait gives a late notification from the untitled message time to appear before
        // the exact set of titles is checked.
        Thread.sleep(100)
        assertEquals(setOf("Hello", "Again"), notifications.allNotifications.map { shadowOf(it).contentTitle.toString() }.toSet())
    }

    private fun deliver(intent: Intent) {
        // Each message goes to a new service instance, created and started with flags 0 and start
        // id 1.
        Robolectric.buildService(ElsaMessagingService::class.java, intent).create().startCommand(0, 1)
    }
}
