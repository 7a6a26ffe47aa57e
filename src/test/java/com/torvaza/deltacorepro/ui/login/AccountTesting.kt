package com.torvaza.deltacorepro.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torvaza.deltacorepro.di.dashboardModule
import com.torvaza.deltacorepro.di.signInModule
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import org.junit.Assert.fail
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.core.context.unloadKoinModules
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

/** The stand-in server the account tests share (one per JVM), and helpers to drive the screens. */
object AccountTesting {
    val server: StandInServer by lazy { StandInServer.start(0) }

    /** Points the app at the shared server; call before the app's network code runs. */
    fun point(): StandInServer = server.also { System.setProperty("deltacore.server", it.baseUrl()) }

    /** Registers an account the way the app does (registrationV2) and returns its stored record. */
    fun register(email: String, password: String, retId: String = "R1", mobile: String = "9876543210"):
        StandInServer.Account {
        val q = mapOf("action" to "registrationV2", "yourname" to "Asha", "emailid" to email,
            "mobile" to mobile, "password" to password, "retid" to retId)
            .entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        URL("${point().baseUrl()}/meprotectwebsrvc/register.php/?$q").readText()
        return server.store().account(email)
    }

    /**
     * Points the app at the server and undoes what earlier tests in this process may have left:
     * Koin modules still marked loaded (which the new application's Koin then skipped) and
     * receivers in the process-wide LocalBroadcastManager.
     */
    fun startApp() {
        point()
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        unloadKoinModules(listOf(signInModule, dashboardModule))
        loadKoinModules(listOf(signInModule, dashboardModule))
    }

    private val launched = mutableListOf<ActivityController<*>>()

    /** Starts an activity as Android would; [stopApp] destroys it after the test. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { launched += it }.setup().get()

    /**
     * Destroys what the test started (receivers registered with the process-wide
     * LocalBroadcastManager go with it), then stops Koin, which each test's application starts.
     */
    fun stopApp() {
        launched.reversed().forEach { it.destroy() }
        launched.clear()
        unloadKoinModules(listOf(signInModule, dashboardModule))
        stopKoin()
    }

    /** Runs the main looper until [done] holds, while the server answers on its own threads. */
    fun waitFor(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }
}

fun grant(vararg permissions: String) =
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

fun Activity.fill(vararg fields: Pair<Int, String>) =
    fields.forEach { findViewById<EditText>(it.first).setText(it.second) }

fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Lets the forms' 500 ms field checks run. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

fun Activity.nextStarted(): String? = shadowOf(this).nextStartedActivity?.component?.className

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()
