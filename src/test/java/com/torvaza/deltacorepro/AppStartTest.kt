/*
 * Launches the app through the launch intent its package manager reports, checks that the sign-in
 * navigation host shows SignInFragment, and saves the drawn decor view as a PNG under target. The
 * local server's base URL is put in a system property for NetworkService before the test and
 * cleared afterwards.
 */
package com.torvaza.deltacorepro

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.torvaza.deltacorepro.ui.login.SignInFragment
import com.torvaza.deltacorepro.ui.login.AccountTesting
import com.torvaza.deltacorepro.utils.NetworkService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer
import java.io.File

/** Starts the app as a launcher does and writes a picture of its first screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    private val server = StandInServer.start(0).also {
        System.setProperty(NetworkService.SERVER_PROPERTY, it.baseUrl())
    }

    @After
    fun tearDown() {
        AccountTesting.stopApp()
        server.stop()
        // Clearing the property keeps this server's address, stopped by now, from reaching later
        // tests in the same JVM.
        System.clearProperty(NetworkService.SERVER_PROPERTY)
    }

    @Test
    fun launcherActivityShowsSignInUnderTheApplication() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MeeProtectApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = AccountTesting.launch(launcher, launch) as FragmentActivity
        // Idling the main looper lets the pending fragment and navigation work run before the
        // host's children are read.
        shadowOf(Looper.getMainLooper()).idle()

        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_sign_in_fragment) as NavHostFragment
        assertEquals(SignInFragment::class.java, host.childFragmentManager.fragments.first().javaClass)

        val root = activity.window.decorView
        // Native graphics mode makes the draw produce real pixels; the bitmap takes the decor
        // view's laid-out size, which must not be zero.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        File("target").mkdirs()
        File("target/start-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
