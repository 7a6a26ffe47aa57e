/*
 * Lets the user view their stored profile details and replace the profile photo, either picked
 * from a gallery app or taken with a camera app. Tapping the photo goes through a
 * READ_EXTERNAL_STORAGE permission check, then opens a chooser; the result comes back in
 * onActivityResult and is handled in a main-thread coroutine that prepares the image, shows a
 * preview and uploads it as a multipart part. The view model's upload response then triggers a
 * second call that links the returned file path to the user's email, and its response shows a
 * toast. The fields imgPath, selectedImage and imageUri are set when the chooser is built and read
 * when the result arrives, so they are saved and restored across recreation.
 */
package com.torvaza.deltacorepro.ui.profile

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.app.stremo.utils.compressImageFile
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.brasaren.core.ext.connectivityManager
import com.brasaren.core.ext.putPreference
import com.brasaren.core.util.SessionManager
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.base.BaseViewModelActivity
import com.torvaza.deltacorepro.ui.dashboard.data.ProtectionViewModel
import com.torvaza.deltacorepro.ui.dashboard.data.SendImageRequest
import com.torvaza.deltacorepro.ui.dashboard.data.uploadfile.ChatImageResponse
import com.torvaza.deltacorepro.utils.ImageManager

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.util.ArrayList

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

/**
 * The PermissionsDispatcher annotation generates openGalleryWithPermissionCheck and the
 * two-argument onRequestPermissionsResult used below.
 */
@RuntimePermissions
class ProfileActivity: BaseViewModelActivity<ProtectionViewModel>() {

    private var imageUri: Uri? = null
    private var bitmap: Bitmap? = null
    private var mPhotoFile: File? = null
    /**
     * Runs when sendImageFile answers; the response body is ignored and any emitted value shows
     * the success toast.
     */
    private val mSendPhotoObserver = Observer<ResponseBody> { _ ->
        Toast.makeText(this,"Profile update successfully", Toast.LENGTH_SHORT).show()
    }
    /**
     * Runs when uploadPhoto answers. Only a "success" status continues, and nothing is shown
     * otherwise.
     */
    private val mUploadPhotoObserver = Observer<ChatImageResponse> { uploadResponse ->


        if(uploadResponse?.attributes?.status=="success"){
            val sendImageRequest = SendImageRequest()
            sendImageRequest.emailid = SessionManager.getEmail(this)
            // Only the first entry of responseList is used, and its filePath becomes the image URL
            // sent with the user's email.
            sendImageRequest.imageUrl= uploadResponse?.responseList!![0].filePath
            val imageurl = uploadResponse?.responseList!![0].filePath
            // The URL is written to preferences before the connectivity check, so it is stored
            // even when the follow-up request is not sent.
            val sharedPreferences = getSharedPreferences(SessionManager.PREFERENCE, Context.MODE_PRIVATE)
            sharedPreferences.putPreference(SessionManager.PREF_KEY_PHOTO, imageurl)

            if (hasConnection(this)) {
                mViewModel.sendImageFile(sendImageRequest)
            } else {
                Toast.makeText(
                    this,
                    "Please check your internet connection",
                    Toast.LENGTH_SHORT
                ).show()
            }

        }
    }
    val REQUEST_IMAGE_CAPTURE = 1001
    val REQUEST_IMAGE_PICKER = 2002
    override fun getLayout(): Int {
        return R.layout.activity_profile
    }

    override fun getMenu(): Int {
        return 0
    }


    override fun onStart() {
        super.onStart()
    }

    // The camera's target file outlives this activity when the system recreates it meanwhile.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("imgPath", imgPath)
        outState.putParcelable("imageUri", imageUri)
    }

    override fun bindViews(savedInstanceState: Bundle?) {
        // Restores the camera target path and URI first, so a capture result that arrives after
        // recreation can still find its file; a missing path defaults to "".
        savedInstanceState?.let { imgPath = it.getString("imgPath", ""); imageUri = it.getParcelable("imageUri") }
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setTitle("My Profile")

        // Observers are bound to this activity's lifecycle, so responses are delivered only while
        // it is started.
        mViewModel = ViewModelProviders.of(this).get(ProtectionViewModel::class.java)
        mViewModel.uploadFileResponse.observe(this, mUploadPhotoObserver)
        mViewModel.sendImageResponse.observe(this, mSendPhotoObserver)

        // An empty stored URL leaves the layout's default image in place rather than asking Glide
        // to load it.
        if(  SessionManager.getImageurl(this).length > 0){
            Glide.with( this )
                .load(SessionManager.getImageurl(this))
                .placeholder(R.drawable.user) //placeholder image
                .into(findViewById<CircleImageView>(R.id.profile))
        }
        findViewById<EditText>(R.id.txtEmail).setText( SessionManager.getEmail(this))
        findViewById<TextView>(R.id.txtName).setText( SessionManager.getPersonName(this))
        findViewById<TextView>(R.id.txtPhone).setText( SessionManager.getMobileNumber(this))
        // Any stored date containing the substring "0000" is shown as "Not mention" instead of the
        // raw value.
        if (SessionManager.getDOB(this).contains("0000")) {
            findViewById<TextView>(R.id.txtDob).setText("Not mention" )
        }else {
            findViewById<TextView>(R.id.txtDob).setText(SessionManager.getDOB(this))
        }
        if (SessionManager.getAnniversary(this).contains("0000")){
            findViewById<TextView>(R.id.txtaniversary).setText("Not mention")
        }
        else{
            findViewById<TextView>(R.id.txtaniversary).setText(SessionManager.getAnniversary(this))
        }
        findViewById<TextView>(R.id.txtretid).setText( SessionManager.getRetailerCode(this))
        findViewById<TextView>(R.id.currentdevice).setText( SessionManager.getDevice(this))
        findViewById<TextView>(R.id.imeino).setText( SessionManager.getIMEI(this))

        // The generated check calls openGallery only once the storage permission is granted.
        findViewById<CircleImageView>(R.id.profile).setOnClickListener {
            openGalleryWithPermissionCheck()
        }

    }


    private fun getImageFilename(): String {
        return SessionManager.getUserId(this)
    }

    /**
     * PermissionsDispatcher calls this only after READ_EXTERNAL_STORAGE is granted.
     */
    @NeedsPermission(
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    fun openGallery() {
        chooseImage()
    }
    private fun updateProfileImage(imagePath: String?, bitmap: Bitmap) {
        findViewById<CircleImageView>(R.id.profile).setImageBitmap(bitmap)
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Passes the result to the generated handler, which runs openGallery when the request was
        // granted.
        onRequestPermissionsResult(requestCode, grantResults)
    }
    /**
     * Must match the code passed in chooseImage, because onActivityResult ignores every other
     * request code.
     */
    private val REQUEST_CHOOSE_IMAGE = 100
    /**
     * The absolute path of the camera's temporary file, set by createCaptureImageUri and read when
     * data has no URI.
     */
    private var imgPath: String = ""
    /**
     * The path of the file that is uploaded: the camera temp file, or whatever ImageManager
     * returns for a gallery pick.
     */
    private  var selectedImage: String =""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CHOOSE_IMAGE && resultCode == Activity.RESULT_OK) {
            handleImageRequest(data)
        }
    }
    /**
     * The path used for the preview; an empty value skips both upload and preview.
     */
    private var queryImageUrl = ""

    /**
     * Branches on whether the result carries a data URI, derives the preview path and the upload
     * file, then uploads and displays.
     */
    private fun handleImageRequest(data: Intent?) {

        // Any exception thrown inside the coroutine is printed and the progress bar is hidden, so
        // the spinner does not stay visible.
        val exceptionHandler = object:AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
            CoroutineExceptionHandler{
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                exception.printStackTrace()
                isProcessing(false)

            }
        }
        GlobalScope.launch(Dispatchers.Main + exceptionHandler){
            isProcessing(true)


           // A camera capture writes to EXTRA_OUTPUT and returns no data URI, so this branch reads
           // the temp file path that createCaptureImageUri() stored in imgPath.
           if(data?.data==null) {
               queryImageUrl = imgPath
               // Camera capture: the compressed result is not used
               compressImageFile(this@ProfileActivity, queryImageUrl, false, imageUri!!)
            }else{
               // Gallery pick: the picked content URI replaces the FileProvider URI that the
               // chooser setup stored.
               imageUri = data?.data

               // The returned string becomes selectedImage, which is the file the upload reads in
               // the step below.
               selectedImage = ImageManager.saveImageFromGallery(this@ProfileActivity.applicationContext, imageUri!!, getImageFilename())

               queryImageUrl = imageUri?.path!!

               // The preview path becomes the string that compressImageFile returns for this URI.
               queryImageUrl = compressImageFile(this@ProfileActivity, queryImageUrl, false, imageUri!!)
            }



            // From here on, imageUri is a file URI of the preview path, no longer the picked or
            // FileProvider URI.
            imageUri = Uri.fromFile(File(queryImageUrl))


            if (queryImageUrl.isNotEmpty()) {



                // The upload reads selectedImage, not queryImageUrl, so the uploaded file and the
                // previewed file can differ.
                val file = File(Uri.parse(selectedImage).path)



                val filePart = createFormData(file)


                if (hasConnection(this@ProfileActivity)) {
                    mViewModel.uploadPhoto(SessionManager.getUserId(this@ProfileActivity), filePart)
                } else {
                    Toast.makeText(
                        this@ProfileActivity,
                        "Please check your internet connection",
                        Toast.LENGTH_SHORT
                    ).show()
                }





                 // Memory and disk caches are skipped so a path shown before, such as the reused
                 // Image_Tmp.jpg, is read again from disk.
                 Glide.with(this@ProfileActivity.applicationContext).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).load(queryImageUrl).into(findViewById<CircleImageView>(
                     R.id.profile))

            }

            isProcessing(false)
        }
    }
        /**
         * Returns false when there is no active network (activeNetworkInfo is null) or when it is
         * not connected.
         */
        fun hasConnection(context: Context): Boolean {
        val connectivityManager = context.connectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo?.isConnected == true
    }


    private val tag = javaClass.simpleName
    private val MULTIPART_FORM_DATA = "multipart/form-data"
    private val FORM_FILE_TAG = "file"


    /**
     * Sends the whole file as the body, labelled with the multipart/form-data media type.
     */
    private fun createRequestBody(file:File): RequestBody {
        return RequestBody.create(MULTIPART_FORM_DATA.toMediaTypeOrNull(), file)
    }

    /**
     * Wraps the file as form field "file", using the file's own name as the filename; for example,
     * Image_Tmp.jpg is sent with that name.
     */
    fun createFormData(file:File): MultipartBody.Part {
        val reqBody = createRequestBody(file)

        return MultipartBody.Part.createFormData(FORM_FILE_TAG, file.name, reqBody)
    }

    /**
     * Requires a non-null chooser; if no activity can handle either intent, the !! throws
     * NullPointerException.
     */
    private fun chooseImage() {
        startActivityForResult(getPickImageIntent()!!, REQUEST_CHOOSE_IMAGE)
    }
    /**
     * Builds one intent per app that can handle each action. For example, with two gallery apps
     * and one camera app, the list holds three intents; the last one, the camera intent, becomes
     * the chooser's main intent and the other two go in EXTRA_INITIAL_INTENTS.
     */
    private fun getPickImageIntent(): Intent? {
        var chooserIntent: Intent? = null

        var intentList: MutableList<Intent> = ArrayList()

        val pickIntent =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        val takePhotoIntent =
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // createCaptureImageUri() runs before the chooser opens, so the temp file, imgPath and
        // selectedImage are already set for a camera capture even if the user picks the gallery
        // instead.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, createCaptureImageUri())

        intentList = addIntentsToList(this, intentList, pickIntent)
        intentList = addIntentsToList(this, intentList, takePhotoIntent)

        // When neither action resolves, the chooser stays null.
        if (intentList.size > 0) {
            chooserIntent = Intent.createChooser(
                intentList.removeAt(intentList.size - 1),
                "Please select or capture image"
            )
            chooserIntent!!.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                intentList.toTypedArray<Parcelable>()
            )
        }

        return chooserIntent
    }
    /**
     * Every call deletes and recreates the same Image_Tmp.jpg in the app's external DCIM folder,
     * so each capture starts from an empty file.
     */
    private fun createCaptureImageUri(): Uri {
        // Store image in dcim
        val file = File(getExternalFilesDir(Environment.DIRECTORY_DCIM).toString())
        if (!file.exists()) {
            file.mkdirs()
        }
        val newFile = File(file, "Image_Tmp.jpg")
        if (newFile.exists()) newFile.delete()
        newFile.createNewFile()
        // The camera app gets a content URI from this FileProvider authority rather than a file
        // URI, and the authority must match the provider declared for the app.
        imageUri = FileProvider.getUriForFile(this, "com.torvaza.deltacorepro.fileProvider", newFile)

         imgPath = newFile.absolutePath

        selectedImage = newFile.absolutePath
        return imageUri!!
    }

    /**
     * Copies the intent once per resolving activity, pinned to that activity's package, and
     * appends each copy to the list it was given.
     */
    private fun addIntentsToList(
        context: Context,
        list: MutableList<Intent>,
        intent: Intent
    ): MutableList<Intent> {
        val resInfo = context.packageManager.queryIntentActivities(intent, 0)
        for (resolveInfo in resInfo) {
            val packageName = resolveInfo.activityInfo.packageName
            val targetedIntent = Intent(intent)
            targetedIntent.setPackage(packageName)
            list.add(targetedIntent)
        }
        return list
    }


    /**
     * Reads the DATA column from the first row of the query; if the resolver returns no cursor, it
     * falls back to the URI's own path.
     */
    private fun getRealPathFromURI(contentURI: Uri): String {
        val result: String
        val cursor = contentResolver.query(contentURI, null, null, null, null)
        if (cursor == null) {
            result = contentURI.path!!
        } else {
            cursor.moveToFirst()
            val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            result = cursor.getString(idx)
            cursor.close()
        }
        return result
    }




    /**
     * Changes visibility only when it differs, so repeated calls with the same flag leave the view
     * untouched.
     */
    override fun isProcessing(isLoading: Boolean) {
        val progress = findViewById<ProgressBar>(R.id.progress)
        if (isLoading) {
            if (progress.visibility != View.VISIBLE)
                progress.visibility = View.VISIBLE
        } else {
            if (progress.visibility != View.GONE)
                progress.visibility = View.GONE
        }
    }

    override fun showMessage(messageResId: Int) {
        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show()
    }

}
