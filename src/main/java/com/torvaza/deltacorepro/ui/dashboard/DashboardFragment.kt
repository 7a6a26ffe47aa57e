/*
 * Builds the main dashboard screen, which routes taps on feature tiles to other screens once the
 * permissions each feature needs are in place. Every tile click runs its own chain of checks. The
 * first missing permission opens a dialog that links to the matching system settings page, and the
 * feature opens only when every check passes. Protection-plus and activation-code requests go
 * through ProtectionViewModel, and the replies come back through LiveData observers that show
 * dialogs or toasts. The shared invoiceNo and invoiceAmount fields carry invoice data from the
 * protection reply into the later activation-code dialog.
 */
package com.torvaza.deltacorepro.ui.dashboard

import android.app.Dialog
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.input.input
import com.bumptech.glide.Glide
import com.brasaren.core.scan.Status
import com.brasaren.core.util.IntentFactory
import com.brasaren.core.util.SecurityManager
import com.brasaren.core.util.SessionManager
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.base.BaseViewModelFragment
import com.torvaza.deltacorepro.hottools.MainActivity
import com.torvaza.deltacorepro.ui.antitheft.AntiTheftConfig
import com.torvaza.deltacorepro.ui.dashboard.data.ActivationCodeRequest
import com.torvaza.deltacorepro.ui.dashboard.data.AddProtectionResponse
import com.torvaza.deltacorepro.ui.dashboard.data.GetProtextionPlusDetails
import com.torvaza.deltacorepro.ui.dashboard.data.ProtectionViewModel
import com.torvaza.deltacorepro.ui.dashboard.data.protectionplus.GetProtetionplusInstruction
import com.torvaza.deltacorepro.ui.dashboard.data.protectionplus.ResponseList
import com.torvaza.deltacorepro.ui.scan.ScannerViewModel
import com.torvaza.deltacorepro.ui.smsbackup.SmsBackupActivity
import com.torvaza.deltacorepro.wifi.PointerActivity

import java.text.SimpleDateFormat

import okhttp3.ResponseBody

import org.jetbrains.anko.connectivityManager
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Screen fragment whose ViewModel comes from BaseViewModelFragment as mViewModel. onCreate assigns
 * it, and every observer and click handler below reads it.
 */
class DashboardFragment : BaseViewModelFragment<ProtectionViewModel>() {

/**
 * Koin supplies this ViewModel. Here it is used only to watch cache-clean progress.
 */
private val scannerViewModel: ScannerViewModel by viewModel()

/**
 * Set from the protection-plus reply when no complete invoice is shown, then read by showDialog.
 * invoiceAmount also decides whether the user is asked for an invoice or for an activation code.
 */
var invoiceNo=""
var invoiceAmount=""
/**
 * Each permission dialog is built lazily on first show and then reused. The first access must
 * happen while the fragment is attached, because requireActivity and requireContext throw
 * otherwise.
 */
private val usagePermissionDialog by lazy {
MaterialDialog(requireActivity())
.title(R.string.dialog_title_app_usage_permission)
.message(R.string.msg_usage_permission)
.positiveButton(android.R.string.ok) { startActivityForResult(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), REQUEST_USAGE_PERMISSION) }
.negativeButton(android.R.string.cancel)
}

private val accessibilityPermissionDialog by lazy {
MaterialDialog(requireActivity())
.title(R.string.dialog_title_accessibility_permission)
.message(R.string.msg_accessibility_permission)
.positiveButton(android.R.string.ok) { startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)) }
.negativeButton(android.R.string.cancel)
}

/**
 * The "package:" URI opens the overlay settings page for this app itself rather than the full list
 * of apps.
 */
private val screenOverlayDialog by lazy {
MaterialDialog(requireContext())
.title(R.string.dialog_title_screen_overlay)
.message(text = getString(R.string.temp_screen_overlay, getString(R.string.app_name)))
.positiveButton(android.R.string.ok) { startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + requireContext().packageName)), REQUEST_OVERLAY_PERMISSION) }
.negativeButton(android.R.string.cancel)
}

private val writeSettingsDialog by lazy {
MaterialDialog(requireContext())
.title(R.string.dialog_title_write_settings)
.message(text = getString(R.string.msg_write_settings_permission))
.positiveButton(android.R.string.ok) { startActivityForResult(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + requireContext().packageName)), REQUEST_WRITE_SETTINGS) }
.negativeButton(android.R.string.cancel)
}

/**
 * The positive button hands the click to AutoStartDialogAction, which receives this fragment.
 */
private val autoStartDialog by lazy {
MaterialDialog(requireContext())
.title(R.string.dialog_title_auto_start)
.message(text = getString(R.string.msg_auto_start_permission))
.positiveButton(android.R.string.ok, click = AutoStartDialogAction(this))
.negativeButton(android.R.string.cancel)
}



/**
 * The dialog cannot be cancelled by touch or the back key. It stays up until the cleaning observer
 * gets Status.Complete.
 */
private val cacheCleanDialog by lazy {
MaterialDialog(requireActivity())
.title(text = "Cleaning Cache")
.customView(R.layout.view_clean_cache)
.cancelOnTouchOutside(false)
.cancelable(false)
}

/**
 * Shows the blocking dialog on Status.Start and dismisses it on Status.Complete; every other
 * status is ignored. The completion toast always reads "Total Cache 0B" whatever was cleaned.
 */
private val cacheCleanResultObserver = Observer<Status> { status ->
when (status) {
is Status.Start -> {
cacheCleanDialog.show()
}
is Status.Complete -> {
Toast.makeText(requireActivity(),"COMPLETED\nTotal Cache 0B",Toast.LENGTH_SHORT).show()
cacheCleanDialog.dismiss()
}
else -> {}
}
}

/**
 * Shows the server's msg from the add-protection reply as a toast.
 */
private val mAddProtectionObserver=androidx.lifecycle.Observer<AddProtectionResponse> { response ->
Toast.makeText(requireActivity(),response?.msg!!,Toast.LENGTH_SHORT).show()
}



/**
 * Holds the last activation code typed in askForActivationCode.
 */
var activationCode=""
/**
 * Handles the protection-details reply requested by mProtectionObserver. A dialog appears only
 * when attributes.status is exactly "success"; any other value, including null, does nothing.
 */
private val mProtectionDetailsObserver=androidx.lifecycle.Observer<GetProtetionplusInstruction> { instruction ->

val status=instruction?.attributes?.status

if (status=="success")
{


// A plain Dialog built from R.layout.alertdialog, with the title bar removed and cancel disabled.
// The user has to pick agree or disagree to close it.
val dialog = Dialog(requireActivity())
dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
dialog.setCancelable(false)
dialog.setContentView(R.layout.alertdialog)
// Layout width is set after setContentView so the window fills the screen width and sizes its
// height to the content.
dialog.getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

val charity=dialog.findViewById<ImageView>(R.id.charityImg)
val agree=dialog.findViewById<Button>(R.id.agree)
val disagree=dialog.findViewById<Button>(R.id.disagree)
val heading=dialog.findViewById<TextView>(R.id.heading)
val content=dialog.findViewById<TextView>(R.id.content)




// Glide loads the logo from responseList into the image view, and the text goes into the content
// view.
Glide.with(requireActivity()).load(instruction?.responseList!!.logo).into(charity)
content.text=instruction?.responseList!!.text



// Agreeing moves on to the invoice or activation-code prompts in showDialog, then closes this
// dialog.
agree.setOnClickListener {
showDialog(instruction?.responseList!!)
dialog.dismiss()
}

disagree.setOnClickListener {
dialog.dismiss()
}



dialog.show()
}

}

/**
 * Runs as a chain of non-cancelable MaterialDialog input prompts, each dismissing itself once its
 * input is handled. An invoiceAmount of "" or "0" both count as absent, so a stored "0" sends the
 * user down the invoice-entry path.
 */
private fun showDialog(responseList: ResponseList)
{
// Without a stored invoice amount, ask for the invoice first; otherwise ask for the activation code
if (invoiceAmount.isNullOrEmpty() || invoiceAmount == "0")
{
// Two steps: the invoice number typed here is passed into the second prompt, which asks for the
// amount and hands both values to ActivationCodeDialogAction.
MaterialDialog(requireActivity())
.title(text="Invoice No")
.input(hint = "Enter your invoice no", inputType = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, callback = { materialDialog, enteredInvoiceNo ->
MaterialDialog(requireActivity())
.title(text="Invoice Amount")
.input(hint = "Enter your invoice amount", inputType = InputType.TYPE_CLASS_NUMBER, callback = ActivationCodeDialogAction(this, enteredInvoiceNo))
.negativeButton(click = { it.dismiss() })
.cancelable(false)
.cancelOnTouchOutside(false)
.show()
materialDialog.dismiss()
})
.negativeButton(click = { it.dismiss() })
.cancelable(false)
.cancelOnTouchOutside(false)
.show()
}
else
{
// Stored invoice path: only the activation code is asked for, and the request goes out only after
// a connectivity check.
MaterialDialog(requireActivity())
.title(text="Activation Code")
.input(hint = "Enter your activation code", inputType = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, callback = { materialDialog, charSequence ->
if (activity?.hasConnection()!!)
{
Toast.makeText(requireActivity(),"Please wait",Toast.LENGTH_SHORT).show()
// Sends the activation code together with the stored invoice; the reply is shown by
// mAddProtectionObserver.
mViewModel.addProtectionPlus("addprotection", SessionManager.getEmail(requireActivity()), charSequence.toString(), invoiceAmount, invoiceNo)
}
else
{
Toast.makeText(requireActivity(),"No internet connection",Toast.LENGTH_SHORT).show()
}
materialDialog.dismiss()
})
.negativeButton(click = { it.dismiss() })
.cancelable(false)
.cancelOnTouchOutside(false)
.show()
}
}

/**
 * Handles the activation reply from activateWithCode; only a "status" of 1 counts as success, a
 * missing "status" reads as -1 and a missing "msg" shows an empty toast.
 */
private val mActivationCodeObserver=androidx.lifecycle.Observer<ResponseBody> { body ->

val jsonResponse = JSONObject(body?.string())
val status = if (jsonResponse.has("status")) jsonResponse.getInt("status") else -1
val msg = if (jsonResponse.has("msg")) jsonResponse.getString("msg") else ""

Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
val isSuccess = status == 1


if (isSuccess)
{
// JSONObject.getString throws JSONException when a key is absent, so a success reply has to carry
// every one of these fields.
val username = jsonResponse.getString("u_name")
val email = jsonResponse.getString("u_email_id")
val imei = jsonResponse.getString("u_imei")
val device = jsonResponse.getString("u_device")
val mobile = jsonResponse.getString("u_mobile")
val userId = jsonResponse.getString("u_id")
val u_activation_code = jsonResponse.getString("activecode")
val registration_date = jsonResponse.getString("registration_date")
val u_aniversary = jsonResponse.getString("u_aniversary")
val u_date_of_birth = jsonResponse.getString("u_date_of_birth")
val u_ret_code = jsonResponse.getString("u_ret_code")
val validity_start = jsonResponse.getString("validity_start")
val validity_end = jsonResponse.getString("validity_end")

// The reply carries no password, so the digest already in the session is written back into the
// new profile as it is.
val password = SessionManager.getPassword(requireActivity())

// Overwrites the stored session profile with the server's values. The empty string is passed as is
// for that argument position.
SessionManager.createProfile(requireActivity(), username, password, mobile, email, device, imei, "", userId, u_activation_code, registration_date, u_aniversary,
u_date_of_birth, u_ret_code, validity_start, validity_end)



// After a successful activation, each of the ten lock overlay views is set to GONE. Views that are
// already GONE are left untouched.
val lock_analyzer=requireView().findViewById<View>(R.id.lock_analyzer)
if (lock_analyzer.visibility != View.GONE) lock_analyzer.visibility=View.GONE
val lock_antitheft=requireView().findViewById<View>(R.id.lock_antitheft)
if (lock_antitheft.visibility != View.GONE) lock_antitheft.visibility=View.GONE
val lock_applocker=requireView().findViewById<View>(R.id.lock_applocker)
if (lock_applocker.visibility != View.GONE) lock_applocker.visibility=View.GONE
val lock_devicetracker=requireView().findViewById<View>(R.id.lock_devicetracker)
if (lock_devicetracker.visibility != View.GONE) lock_devicetracker.visibility=View.GONE

val lock_annoucement=requireView().findViewById<View>(R.id.lock_annoucement)
if (lock_annoucement.visibility != View.GONE) lock_annoucement.visibility=View.GONE
val lock_simchange=requireView().findViewById<View>(R.id.lock_simchange)
if (lock_simchange.visibility != View.GONE) lock_simchange.visibility=View.GONE
val lock_movement=requireView().findViewById<View>(R.id.lock_movement)
if (lock_movement.visibility != View.GONE) lock_movement.visibility=View.GONE
val lock_pocketscense=requireView().findViewById<View>(R.id.lock_pocketscense)
if (lock_pocketscense.visibility != View.GONE) lock_pocketscense.visibility=View.GONE
val lock_powerlatch=requireView().findViewById<View>(R.id.lock_powerlatch)
if (lock_powerlatch.visibility != View.GONE) lock_powerlatch.visibility=View.GONE
val lock_sos=requireView().findViewById<View>(R.id.lock_sos)
if (lock_sos.visibility != View.GONE) lock_sos.visibility=View.GONE



}
}


/**
 * Handles the get-protection reply. When status is 1 and the invoice amount is non-empty, a
 * summary of the existing protection is shown. Otherwise the invoice fields are stored and the
 * details request starts the agree and activation flow.
 */
private val mProtectionObserver=androidx.lifecycle.Observer<GetProtextionPlusDetails> { details ->


if (details?.status==1 && !details?.invoiceDtls?.wInvamt.isNullOrEmpty())
{
// Dates come from the server as yyyy-MM-dd and are rebuilt below as day, three-letter month and
// four-digit year, joined with hyphens.
val serverDateFormat = SimpleDateFormat("yyyy-MM-dd")
val protectionStart = serverDateFormat.parse(details?.protectionDate)
val startDay = DateFormat.format("dd", protectionStart) as String
val startMonth = DateFormat.format("MMM", protectionStart) as String
val startYear = DateFormat.format("yyyy", protectionStart) as String


val protectionEnd = serverDateFormat.parse(details?.protectionValidUpto)
val endDay = DateFormat.format("dd", protectionEnd) as String
val endMonth = DateFormat.format("MMM", protectionEnd) as String
val endYear = DateFormat.format("yyyy", protectionEnd) as String


val startDate=startDay+"-"+startMonth+"-"+startYear
val endDate=endDay+"-"+endMonth+"-"+endYear

// Builds four lines: invoice number, invoice amount, package code and start date, then the expiry
// date. A null field is appended as the text "null" by StringBuilder.
val text=StringBuilder().append("Invoice No: ").append(details?.invoiceDtls?.wInvno).append("\n").append("Invoice Amount: ").append(details?.invoiceDtls?.wInvamt)
.append("\n").append("Package Code: ").append(details?.uPackCode).append("\n").toString()+"Package start from ".plus(startDate)+"\n"+"Package Expire on ".plus(endDate)

MaterialDialog(requireContext())
.title(text="Protection Plus")
.message(text = text)
.positiveButton(android.R.string.ok) { it.dismiss() }
.show()
}
else
{

// These values are kept for showDialog. An empty or "0" amount there leads to the two-step invoice
// prompt.
invoiceAmount=details?.invoiceDtls?.wInvamt!!
invoiceNo=details?.invoiceDtls?.wInvno!!



if (activity?.hasConnection()!!)
{
Toast.makeText(requireActivity(),"Please wait",Toast.LENGTH_SHORT).show()
// The reply lands in mProtectionDetailsObserver, which shows the agree dialog.
mViewModel?.getProtectionDetails(SessionManager.getRetailerCode(requireActivity()))
}
else
{
Toast.makeText(requireActivity(),"No internet connection",Toast.LENGTH_SHORT).show()
}



}

}

/**
 * mViewModel comes from ViewModelProviders scoped to this fragment and must be set here, before
 * onActivityCreated subscribes to its LiveData.
 */
override fun onCreate(savedInstanceState: Bundle?) {
super.onCreate(savedInstanceState)
mViewModel = ViewModelProviders.of(this).get(ProtectionViewModel::class.java)
}

/**
 * The cache observer follows the view lifecycle. The four protection observers use the activity as
 * owner, so they stay registered for as long as the activity lives.
 */
override fun onActivityCreated(savedInstanceState: Bundle?) {
super.onActivityCreated(savedInstanceState)
scannerViewModel.cleanCacheResult.observe(viewLifecycleOwner, cacheCleanResultObserver)
// Each response LiveData has one observer: protection plus, add protection, activation code and
// protection details.
mViewModel.protectionPlusResponse.observe(requireActivity(), mProtectionObserver)
mViewModel.addProtectionPlusResponse.observe(requireActivity(),mAddProtectionObserver)
mViewModel.activationCodeResponse.observe(requireActivity(),mActivationCodeObserver)
mViewModel.protectionDetailsResponse.observe(requireActivity(),mProtectionDetailsObserver)


}

override fun getLayout(): Int {
return 0
}
override fun getMenu(): Int {
return 0
}

private fun askForActivationCode()
{

MaterialDialog(requireActivity())
.title(text="Activation Code")
.input(hint = "Enter your activation code", inputType = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, callback = { materialDialog, charSequence ->
if (activity?.hasConnection()!!)
{
Toast.makeText(requireActivity(),"Please wait",Toast.LENGTH_SHORT).show()
activationCode=charSequence.toString()
val activationCodeRequest=ActivationCodeRequest()
activationCodeRequest.activecode=charSequence.toString()
activationCodeRequest.emailid=SessionManager.getEmail(requireActivity())
activationCodeRequest.appname="DeltaCore"
mViewModel.activateWithCode(activationCodeRequest)
}
else
{
Toast.makeText(requireActivity(),"No internet connection",Toast.LENGTH_SHORT).show()
}
materialDialog.dismiss()
})
.negativeButton(click = { it.dismiss() })
.cancelable(false)
.cancelOnTouchOutside(false)
.show()
}

/**
 * Inflates fragment_dashboard directly rather than relying on getLayout, which returns 0.
 */
override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
return inflater.inflate(R.layout.fragment_dashboard, container, false)
}

/**
 * Assigned only in animationScanIcon. Reading it before that call throws
 * UninitializedPropertyAccessException.
 */
private lateinit var scaleAnimation: AnimatorSet

/**
 * Loads the two header images, sets every lock overlay to GONE, and wires each tile's click to its
 * permission chain or screen.
 */
override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
super.onViewCreated(view, savedInstanceState)



// Glide loads the two raw resources into the delta and imgScanNow image views.
Glide.with(this).load(R.raw.delta).into(requireView().findViewById<ImageView>(R.id.delta))
Glide.with(this).load(R.raw.deltapro).into(requireView().findViewById<ImageView>(R.id.imgScanNow))


// Both branches below hide the same ten lock views, so the overlays end up GONE whether or not an
// activation code is stored.
val storedActivationCode=SessionManager.getActivationCode(requireActivity())

if (storedActivationCode.isNullOrEmpty())
{

val lock_analyzer=requireView().findViewById<View>(R.id.lock_analyzer)
if (lock_analyzer.visibility != View.GONE) lock_analyzer.visibility=View.GONE
val lock_antitheft=requireView().findViewById<View>(R.id.lock_antitheft)
if (lock_antitheft.visibility != View.GONE) lock_antitheft.visibility=View.GONE
val lock_applocker=requireView().findViewById<View>(R.id.lock_applocker)
if (lock_applocker.visibility != View.GONE) lock_applocker.visibility=View.GONE
val lock_devicetracker=requireView().findViewById<View>(R.id.lock_devicetracker)
if (lock_devicetracker.visibility != View.GONE) lock_devicetracker.visibility=View.GONE
val lock_annoucement=requireView().findViewById<View>(R.id.lock_annoucement)
if (lock_annoucement.visibility != View.GONE) lock_annoucement.visibility=View.GONE
val lock_simchange=requireView().findViewById<View>(R.id.lock_simchange)
if (lock_simchange.visibility != View.GONE) lock_simchange.visibility=View.GONE
val lock_movement=requireView().findViewById<View>(R.id.lock_movement)
if (lock_movement.visibility != View.GONE) lock_movement.visibility=View.GONE
val lock_pocketscense=requireView().findViewById<View>(R.id.lock_pocketscense)
if (lock_pocketscense.visibility != View.GONE) lock_pocketscense.visibility=View.GONE
val lock_powerlatch=requireView().findViewById<View>(R.id.lock_powerlatch)
if (lock_powerlatch.visibility != View.GONE) lock_powerlatch.visibility=View.GONE
val lock_sos=requireView().findViewById<View>(R.id.lock_sos)
if (lock_sos.visibility != View.GONE) lock_sos.visibility=View.GONE

}
else
{
val lock_analyzer=requireView().findViewById<View>(R.id.lock_analyzer)
if (lock_analyzer.visibility != View.GONE) lock_analyzer.visibility=View.GONE
val lock_antitheft=requireView().findViewById<View>(R.id.lock_antitheft)
if (lock_antitheft.visibility != View.GONE) lock_antitheft.visibility=View.GONE
val lock_applocker=requireView().findViewById<View>(R.id.lock_applocker)
if (lock_applocker.visibility != View.GONE) lock_applocker.visibility=View.GONE
val lock_devicetracker=requireView().findViewById<View>(R.id.lock_devicetracker)
if (lock_devicetracker.visibility != View.GONE) lock_devicetracker.visibility=View.GONE
val lock_annoucement=requireView().findViewById<View>(R.id.lock_annoucement)
if (lock_annoucement.visibility != View.GONE) lock_annoucement.visibility=View.GONE
val lock_simchange=requireView().findViewById<View>(R.id.lock_simchange)
if (lock_simchange.visibility != View.GONE) lock_simchange.visibility=View.GONE
val lock_movement=requireView().findViewById<View>(R.id.lock_movement)
if (lock_movement.visibility != View.GONE) lock_movement.visibility=View.GONE
val lock_pocketscense=requireView().findViewById<View>(R.id.lock_pocketscense)
if (lock_pocketscense.visibility != View.GONE) lock_pocketscense.visibility=View.GONE
val lock_powerlatch=requireView().findViewById<View>(R.id.lock_powerlatch)
if (lock_powerlatch.visibility != View.GONE) lock_powerlatch.visibility=View.GONE
val lock_sos=requireView().findViewById<View>(R.id.lock_sos)
if (lock_sos.visibility != View.GONE) lock_sos.visibility=View.GONE

}





// The app analyzer and junk cleaner tiles open their screens without any permission check.
requireView().findViewById<LinearLayout>(R.id.ll_appanalyzer).setOnClickListener {
findNavController().navigate(R.id.action_dashboardFragment_to_installedAppFragment)

}

requireView().findViewById<LinearLayout>(R.id.ll_junkcleaner).setOnClickListener {
activity?.startActivity<MainActivity>()
}

// Chooses a permission-checked scan entry point by API level: 23 (Marshmallow) and above, or
// below.
requireView().findViewById<LinearLayout>(R.id.ll_schedulescan).setOnClickListener {
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
scanNowAboveMarshmallowWithPermissionCheck()
} else {
scanNowBelowMarshmallowWithPermissionCheck()
}


}



// Looked up once when the view is created and captured by every tile listener below that needs the
// device admin check.
val compName = SecurityManager.getDeviceAdminComponent(requireActivity())

// Chain used by SOS, movement, pocket, ring alarm and anti-theft: device admin, then overlay, then
// auto-start enabled. Each tap shows only the first missing item, so the user taps again after
// granting it.
requireView().findViewById<LinearLayout>(R.id.ll_sos).setOnClickListener {



if (!SecurityManager.isDeviceAdmin(requireContext(), compName)) {
showDeviceManagerDialog(compName)
} else if (!SecurityManager.canDrawOverlays(requireContext())) {
screenOverlayDialog.show()
} else if (!SecurityManager.isAutoStartEnabled(requireContext())) {
autoStartDialog.show()
} else {

findNavController().navigate(R.id.action_dashboardFragment_to_sosFragment)


}


}



requireView().findViewById<LinearLayout>(R.id.ll_movement).setOnClickListener {
if (!SecurityManager.isDeviceAdmin(requireContext(), compName)) {
showDeviceManagerDialog(compName)
}  else if (!SecurityManager.canDrawOverlays(requireContext())) {
screenOverlayDialog.show()
} else if (!SecurityManager.isAutoStartEnabled(requireContext())) {
autoStartDialog.show()
}
else
{

openPattern(AntiTheftConfig.Feature.MOVEMENT_ALERT)
}


}


requireView().findViewById<LinearLayout>(R.id.ll_pocketscense).setOnClickListener {
if (!SecurityManager.isDeviceAdmin(requireContext(), compName)) {
showDeviceManagerDialog(compName)
} else if (!SecurityManager.canDrawOverlays(requireContext())) {
screenOverlayDialog.show()
} else if (!SecurityManager.isAutoStartEnabled(requireContext())) {
autoStartDialog.show()
} else {

openPattern(AntiTheftConfig.Feature.POCKET_ALERT)

}

}



// Sends a get-protection request for the session email only when a network is connected. The reply
// is handled by mProtectionObserver.
requireView().findViewById<LinearLayout>(R.id.ll_protectionPlus).setOnClickListener {

if (activity?.hasConnection()!!)
{
Toast.makeText(requireActivity(),"Please wait",Toast.LENGTH_SHORT).show()
mViewModel?.getProtectionPlus("getprotection",SessionManager.getEmail((requireActivity())))
}
else
{
Toast.makeText(requireActivity(),"No internet connection",Toast.LENGTH_SHORT).show()
}

}


requireView().findViewById<LinearLayout>(R.id.ll_callblocker).setOnClickListener {

activity?.startActivity<PointerActivity>()

}



requireView().findViewById<LinearLayout>(R.id.ll_ringalarm).setOnClickListener {
if (!SecurityManager.isDeviceAdmin(requireContext(), compName)) {
showDeviceManagerDialog(compName)
} else if (!SecurityManager.canDrawOverlays(requireContext())) {
screenOverlayDialog.show()
} else if (!SecurityManager.isAutoStartEnabled(requireContext())) {
autoStartDialog.show()
} else {
openPattern(AntiTheftConfig.Feature.RING_ALERT)

}

}

requireView().findViewById<LinearLayout>(R.id.ll_antitheft).setOnClickListener {

if (!SecurityManager.isDeviceAdmin(requireContext(), compName)) {
showDeviceManagerDialog(compName)
} else if (!SecurityManager.canDrawOverlays(requireContext())) {
screenOverlayDialog.show()
} else if (!SecurityManager.isAutoStartEnabled(requireContext())) {
autoStartDialog.show()
} else {

openPattern(AntiTheftConfig.Feature.INTRUDER_ALERT)

}
}

// Power latch skips the device admin check and needs only the overlay and auto-start checks.
requireView().findViewById<LinearLayout>(R.id.ll_powerlatch).setOnClickListener {

if (!SecurityManager.canDrawOverlays(requireContext())) {
screenOverlayDialog.show()
} else if (!SecurityManager.isAutoStartEnabled(requireContext())) {
autoStartDialog.show()
} else {
openPattern(AntiTheftConfig.Feature.POWER_LATCH_ALERT)

}
}



// App locker and SIM change check usage access first, then overlay, then hasAutoStartPermission,
// which is a separate call from the isAutoStartEnabled used by the other tiles.
requireView().findViewById<LinearLayout>(R.id.ll_applocker).setOnClickListener {

if (!SecurityManager.hasUsagePermission(requireContext())) {
usagePermissionDialog.show()
} else if (!SecurityManager.canDrawOverlays(requireContext())) {
screenOverlayDialog.show()
} else if (!SecurityManager.hasAutoStartPermission(requireContext())) {
autoStartDialog.show()
} else {
openPattern(AntiTheftConfig.Feature.APP_LOCKER)

}

}


requireView().findViewById<LinearLayout>(R.id.ll_simchange).setOnClickListener {
if (!SecurityManager.hasUsagePermission(requireContext())) {
usagePermissionDialog.show()
} else if (!SecurityManager.canDrawOverlays(requireContext())) {
screenOverlayDialog.show()
} else if (!SecurityManager.hasAutoStartPermission(requireContext())) {
autoStartDialog.show()
} else {
findNavController().navigate(DashboardFragmentDirections.actionDashboardFragmentToSimChangeFragment())
}
}

// The activation code is read again on every tap, so a code saved after activation takes effect
// without recreating the view. With no stored code the user is prompted for one; otherwise device
// tracking opens through its permission-checked entry.
requireView().findViewById<LinearLayout>(R.id.ll_devicetracker).setOnClickListener {
val storedActivationCode=SessionManager.getActivationCode(requireActivity())

if (storedActivationCode.isNullOrEmpty())
{
askForActivationCode()
}
else
{
openDeviceTrackingWithPermissionCheck()
}


}




}

/**
 * Passes the enum constant's name as the navigation argument, so
 * AntiTheftConfig.Feature.RING_ALERT arrives at the pattern screen as the string "RING_ALERT".
 */
private fun openPattern(feature: AntiTheftConfig.Feature) {
val action = DashboardFragmentDirections.actionDashboardFragmentToPatternFragment(feature.name)
findNavController().navigate(action)
}

override fun showMessage(messageResId: Int) {
}

override fun isProcessing(isLoading: Boolean) {
}

/**
 * Four animators of 1000 ms each repeat forever in reverse on scaleX and scaleY, switching between
 * 1 and 0.9. All of them play together in one set with an accelerate-decelerate interpolator.
 */
private fun animationScanIcon(scanIcon: View) {
var scaleXAnimator = ObjectAnimator.ofFloat(scanIcon, "scaleX", 1f, 0.9f)
scaleXAnimator.repeatMode = ValueAnimator.REVERSE
scaleXAnimator.repeatCount = ValueAnimator.INFINITE
scaleXAnimator.duration = 1000

var scaleYAnimator = ObjectAnimator.ofFloat(scanIcon, "scaleY", 1f, 0.9f)
scaleYAnimator.repeatMode = ValueAnimator.REVERSE
scaleYAnimator.repeatCount = ValueAnimator.INFINITE
scaleYAnimator.duration = 1000

var scaleXReverseAnimator = ObjectAnimator.ofFloat(scanIcon, "scaleX", 0.9f, 1f)
scaleXReverseAnimator.repeatMode = ValueAnimator.REVERSE
scaleXReverseAnimator.repeatCount = ValueAnimator.INFINITE
scaleXReverseAnimator.duration = 1000

var scaleYReverseAnimator = ObjectAnimator.ofFloat(scanIcon, "scaleY", 0.9f, 1f)
scaleYReverseAnimator.repeatMode = ValueAnimator.REVERSE
scaleYReverseAnimator.repeatCount = ValueAnimator.INFINITE
scaleYReverseAnimator.duration = 1000

scaleAnimation = AnimatorSet()
scaleAnimation.playTogether(
scaleXAnimator, scaleYAnimator, scaleXReverseAnimator, scaleYReverseAnimator
)
scaleAnimation.interpolator = AccelerateDecelerateInterpolator()
scaleAnimation.start()
}

override fun onPause() {
super.onPause()

}

override fun onResume() {
super.onResume()
}

fun openSmsBackup() {
activity?.startActivity<SmsBackupActivity>()
}

/**
 * Does nothing when the fragment has no context. Otherwise it checks device admin and then
 * hasAutoStartPermission before opening the intruder alert pattern screen.
 */
fun openIntruderSelfieSettings() {
context?.let { ctx ->
val compName = SecurityManager.getDeviceAdminComponent(requireActivity())
if (!SecurityManager.isDeviceAdmin(ctx, compName)) {
showDeviceManagerDialog(compName)
} else if (!SecurityManager.hasAutoStartPermission(requireContext())) {
autoStartDialog.show()
} else {
openPattern(AntiTheftConfig.Feature.INTRUDER_ALERT)
}
}
}

/**
 * A new dialog is built on each call. OK starts the device admin intent for the given component.
 */
private fun showDeviceManagerDialog(compName: ComponentName) {
MaterialDialog(requireContext())
.title(R.string.dialog_title_device_admin)
.message(R.string.msg_device_admin_permission)
.positiveButton(android.R.string.ok) {
startActivity(IntentFactory.deviceAdminIntent(compName))
}
.negativeButton(android.R.string.cancel)
.show()
}

fun scanNowAboveMarshmallow() {
scanNow()
}

fun scanNowBelowMarshmallow() {
scanNow()
}

/**
 * Returns true only when an active network exists and reports itself connected. A null
 * activeNetworkInfo gives false.
 */
fun Context.hasConnection(): Boolean {
var isConnected=false
val activeNetwork = connectivityManager.activeNetworkInfo
if (activeNetwork != null && activeNetwork.isConnected) {
isConnected=true
}
return isConnected
}

/**
 * Scan requires accessibility, then usage access, then overlay permission, checked in that order.
 * Only the first missing one is requested per call.
 */
private fun scanNow() {
context?.let { ctx ->
if (!SecurityManager.hasAccessibilityPermission(ctx)) {
accessibilityPermissionDialog.show()
} else if (!SecurityManager.hasUsagePermission(ctx)) {
usagePermissionDialog.show()
} else if (!SecurityManager.canDrawOverlays(ctx)) {
screenOverlayDialog.show()
} else {
findNavController().navigate(R.id.action_dashboardFragment_to_scanFragment)
}
}
}



fun openDeviceTracking() {



findNavController().navigate(DashboardFragmentDirections.actionDashboardFragmentToDeviceTrackerFragment())
}

/**
 * Passes the request code and grant results on to the two-argument onRequestPermissionsResult
 * overload.
 */
override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
super.onRequestPermissionsResult(requestCode, permissions, grantResults)
onRequestPermissionsResult(requestCode, grantResults)

}

/**
 * Distinct request codes for the settings screens started with startActivityForResult, one per
 * permission.
 */
companion object {
internal const val REQUEST_USAGE_PERMISSION = 1001
internal const val REQUEST_OVERLAY_PERMISSION = 2002
private const val REQUEST_DEVICE_ADMIN = 3003
internal const val REQUEST_WRITE_SETTINGS = 4004
}
}
