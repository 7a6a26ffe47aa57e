/*
 * Checks that the profile screen shows the session's fields and that picking a gallery image
 * uploads it and records its URL. The test seeds a server account and a matching session. It then
 * registers a gallery activity for the pick intent and a content URI that streams a generated PNG.
 * The image is picked twice: offline, where nothing may be uploaded, and online, where the upload
 * request, the add_image request, the session and the server account must all carry the same file
 * path.
 */
package com.torvaza.deltacorepro.ui.profile

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import android.widget.TextView
import com.brasaren.core.util.SessionManager
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.ui.login.AccountTesting
import com.torvaza.deltacorepro.ui.login.AccountTesting.waitFor
import com.torvaza.deltacorepro.ui.login.click
import com.torvaza.deltacorepro.ui.login.grant
import com.torvaza.deltacorepro.ui.login.lastToast
import com.torvaza.deltacorepro.ui.login.AccountTesting.launch
import com.torvaza.deltacorepro.ui.login.AccountTesting.stopApp
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J8: the profile shows the session, and a picked image is copied, uploaded and its URL sent. */
@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    private val store = AccountTesting.server.store()

    @Before fun setUp() = AccountTesting.startApp()

    @After fun tearDown() = stopApp()

    @Test fun pickedImageIsUploadedAndItsUrlSent() {
        val app = RuntimeEnvironment.getApplication()
        // The server-assigned id becomes the session userId, and later both the userId and the
        // file name of the upload.
        val id = AccountTesting.register("j8@example.com", "pw").id.toString()
        // A dob of 0000-00-00 is shown as Not mention, while a real anniversary date is shown as
        // stored.
        SessionManager.createProfile(app, "Asha", "pw", "9876543210", "j8@example.com", "Pixel",
            "356938035643809", userId = id, dob = "0000-00-00", anniversarydt = "2015-06-01")
        val a = launch(ProfileActivity::class.java)
        fun text(id: Int) = a.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("j8@example.com", "Asha", "Not mention", "2015-06-01", "356938035643809"),
            listOf(text(R.id.txtEmail), text(R.id.txtName), text(R.id.txtDob), text(R.id.txtaniversary), text(R.id.imeino)))

        // A gallery app is installed, the storage and camera permissions are granted.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "gallery"; name = "Pick" } })
        grant(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // A 40 by 30 red PNG at full quality gives bytes whose count the upload's size field must
        // equal.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val picked = Uri.parse("content://media/external/images/media/7")
        // The content resolver serves those bytes for the picked URI, as a gallery provider would.
        shadowOf(app.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(png) }

        // Clicking the profile image starts the pick intent, and that intent is answered with
        // RESULT_OK and the picked URI.
        fun pick() {
            a.click(R.id.profile)
            shadowOf(a).receiveResult(shadowOf(a).nextStartedActivity, Activity.RESULT_OK, Intent().setData(picked))
        }
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The current network info is kept so it can be restored after the offline attempt.
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        network.setActiveNetworkInfo(null)
        pick()
        waitFor { lastToast() == "Please check your internet connection" }
        // Offline, the pick ends in the connection toast and no upload request reaches the server.
        assertEquals(null, store.lastReceived("uploadToS3Bucket"))

        network.setActiveNetworkInfo(online)
        pick()
        // The upload's file path is part of add_image, so once add_image is recorded the upload
        // has been recorded too.
        waitFor { store.lastReceived("add_image")?.get("emailid") == "j8@example.com" }
        val upload = store.lastReceived("uploadToS3Bucket")!!
        assertEquals(listOf(png.size.toString(), id, id), listOf(upload["size"], upload["userId"], upload["file"]))
        assertEquals(upload["filePath"], store.lastReceived("add_image")!!["image_url"])
        assertEquals(upload["filePath"], SessionManager.getImageurl(a))
        // The success toast follows add_image's reply, after which the server account holds the
        // same URL.
        waitFor { lastToast() == "Profile update successfully" }
        assertEquals(upload["filePath"], store.account("j8@example.com").imageUrl)
    }
}
