/*
 * Shows a device scan screen whose scan is requested from ScannerViewModel once the fragment
 * starts, but whose results appear only after the UI subscribes to virusScanResult. On first use a
 * dialog asks for a scan schedule, stores a code through ProfileManager and subscribes. Otherwise
 * the text "Scan Now" on lblScanResult waits for a tap. Status values drive the views: Start
 * animates the ring, Progress writes the percentage and package, Failed resets, and Success fills
 * the totals and may offer cache cleaning. Cache cleaning reports back through its own Status
 * stream, and both observers are bound to viewLifecycleOwner because they call requireView.
 */
package com.torvaza.deltacorepro.ui.scan

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.brasaren.core.scan.Status
import com.brasaren.core.util.Utils
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.base.MeeProtectFragment
import com.torvaza.deltacorepro.utils.ProfileManager

import org.koin.androidx.viewmodel.ext.android.viewModel

class ScanFragment : MeeProtectFragment() {

    /**
     * Resolved lazily through Koin, so the view model is created on first access.
     */
    private val scannerViewModel: ScannerViewModel by viewModel()


    init {
        // The block waits until the fragment's lifecycle reaches STARTED, so the scan is requested
        // at most once per fragment instance, independent of when the view subscribes to its
        // results.
        lifecycleScope.launchWhenStarted {
            scannerViewModel.performAntiVirusScan()
        }
    }

    private fun showSchedule(){

        // The chosen entry's label text from R.array.newschedule_types is handed to
        // onScheduleSelected, which both saves the schedule and subscribes to results.
        MaterialDialog(requireContext())
            .title(text = "Schedule for scan")
            .listItemsSingleChoice(R.array.newschedule_types, selection = { _, _, text ->
                onScheduleSelected(text)
            })
            .positiveButton(text = "Save")
            .negativeButton(text = "Scan Now"){
                // This path stores no schedule, so the stored start time stays empty and
                // onActivityCreated will show this dialog again next time.
                it.dismiss()
                scannerViewModel.virusScanResult.observe(viewLifecycleOwner,scanResultObserver)
            }
            .cancelOnTouchOutside(false)
            .show()
    }

    private fun onScheduleSelected(schedule: CharSequence) {

        // Labels map to the codes that onActivityCreated reads back, e.g. "Weekly" stores "2" and
        // later shows "Weekly Scan"; a label outside these three stores nothing but still updates
        // the text and subscribes.
        if (schedule.toString().equals("Daily")) {
            activity?.let { with(ProfileManager) { it.putPrefs(PREFERENCE_PROFILE, PREF_KEY_START_TIME,"1") } }
        } else if (schedule.toString().equals("Weekly")) {
            activity?.let {  with(ProfileManager) { it.putPrefs(PREFERENCE_PROFILE, PREF_KEY_START_TIME,"2") } }
        } else if (schedule.toString().equals("Monthly")) {
            activity?.let {  with(ProfileManager) { it.putPrefs(PREFERENCE_PROFILE, PREF_KEY_START_TIME,"3") } }
        }

        var scheduleLabel=requireView().findViewById<View>(R.id.txtscan)
        if(scheduleLabel.visibility!= View.VISIBLE){
            scheduleLabel?.visibility= View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.txtscan).setText("$schedule Scan")
        // Subscribing here is what starts delivering scan statuses to the screen after a schedule
        // is picked.
        scannerViewModel.virusScanResult.observe(viewLifecycleOwner,scanResultObserver)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_scan_now, container, false)
    }

    /**
     * This runs after onViewCreated, so requireView already returns the inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)



        // An empty stored start time means no schedule has been chosen yet.
        if(ProfileManager.getStartTime(requireActivity()).isEmpty()){
            showSchedule()
        }
        else{
            // These codes match the ones saved in onScheduleSelected. Any other stored value leaves
            // txtscan's text unchanged.
            when(ProfileManager.getStartTime(requireActivity())){
                "1"-> requireView().findViewById<TextView>(R.id.txtscan).setText("Daily Scan")
                "2"-> requireView().findViewById<TextView>(R.id.txtscan).setText("Weekly Scan")
                "3"-> requireView().findViewById<TextView>(R.id.txtscan).setText("Monthly Scan")
            }

            // With a schedule already stored, results are not observed yet; the label offers "Scan
            // Now" so a tap starts showing them.
            var scanResultLabel=requireView().findViewById<View>(R.id.lblScanResult)
            if(scanResultLabel.visibility!= View.VISIBLE){
                scanResultLabel?.visibility= View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.lblScanResult).setText("Scan Now")
        }

        // The cache observer is attached on both branches so a later cleanCache call always
        // reaches the UI.
        scannerViewModel.cleanCacheResult.observe(viewLifecycleOwner, cacheCleanResultObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The label's current text selects the action: "Scan Now" shows scan progress, any other
        // text, such as "Clean Cache" set by onScanComplete, cleans the cache.
        requireView().findViewById<TextView>(R.id.lblScanResult).setOnClickListener {
           if(requireView().findViewById<TextView>(R.id.lblScanResult).text.equals("Scan Now")){

               // The button is hidden while the scan animation is shown in its place.
               var scanResultLabel=requireView().findViewById<View>(R.id.lblScanResult)
               if(scanResultLabel.visibility!= View.GONE){
                   scanResultLabel?.visibility= View.GONE
               }

               var scanAnimation=requireView().findViewById<View>(R.id.imganimation)
               if(scanAnimation.visibility!= View.VISIBLE){
                   scanAnimation?.visibility= View.VISIBLE
               }


               scannerViewModel.virusScanResult.observe(viewLifecycleOwner,scanResultObserver)
            }
            else{
                 scannerViewModel.cleanCache()
           }
        }

        // Tapping the schedule label reopens the dialog so the stored code can be changed.
        requireView().findViewById<TextView>(R.id.txtscan).setOnClickListener {
            showSchedule()
        }
    }

    /**
     * One shared observer instance is reused, so the repeated observe calls with the same owner
     * register it only once, as LiveData ignores re-adding an observer already bound to that
     * owner.
     */
    private val scanResultObserver = Observer<Status> { status ->
        when (status) {
            is Status.Start -> animateScanImage()
            is Status.Failed -> onScanFailed()
            is Status.Progress -> updateProgress(status)
            is Status.Success -> onScanComplete(status)
            else -> {//do nothing
            }
        }
    }

    /**
     * Start opens the blocking dialog; Complete disables the button so the cache is not cleaned
     * twice, resets the total and closes the dialog. Other statuses are ignored.
     */
    private val cacheCleanResultObserver = Observer<Status> { status ->
        if (status is Status.Start) {
            cacheCleanDialog.show()
        } else if (status is Status.Complete) {
            requireView().findViewById<TextView>(R.id.lblScanResult).isEnabled=false
            requireView().findViewById<TextView>(R.id.lblScanResult).setText("COMPLETED")
            requireView().findViewById<TextView>(R.id.lblTotalJunk).setText("Total Cache 0B")
            cacheCleanDialog.dismiss()
        }
    }

    /**
     * Built on first use; it cannot be cancelled by the user, so only a Complete status dismisses
     * it.
     */
    private val cacheCleanDialog: MaterialDialog by lazy {
        MaterialDialog(requireContext())
            .title(text = "Cleaning Cache")
            .customView(R.layout.view_clean_cache)
            .cancelOnTouchOutside(false)
            .cancelable(false)
    }

    //***************************** NON LIVE DATA BINDINGS ***********************************//

    private fun animateScanImage() {
        // If the drawable is not an AnimatedVectorDrawable the cast yields null, the image view is
        // cleared and start is skipped.
        val icon = context?.let { ContextCompat.getDrawable(it, R.drawable.animater_frame) } as? AnimatedVectorDrawable
        requireView().findViewById<AppCompatImageView>(R.id.imgScanAnimatedRing).setImageDrawable(icon)
        icon?.start()
    }

    private fun onScanFailed() {
        context?.let {
            Toast.makeText(it, "Scanning failed!", Toast.LENGTH_SHORT).show()
        }
        // Failure resets the percentage so stale progress is not left on screen.
        requireView().findViewById<TextView>(R.id.lblScanPercentage).text = "0%"
        requireView().findViewById<TextView>(R.id.lblScanStatus).text = "Scanning failed!"
    }

    private fun updateProgress(progress: Status.Progress) {
        // The progress value is printed as given, e.g. 42 becomes "42%", along with the package
        // currently being scanned.
        requireView().findViewById<TextView>(R.id.lblScanPercentage).text = "${progress.progress}%"
        requireView().findViewById<TextView>(R.id.lblScanStatus).text = "Scanning ${progress.app.packageName}"
    }

    private fun onScanComplete(success: Status.Success) {
        // The finished state swaps the device image and hides both running animations.
        requireView().findViewById<ImageView>(R.id.imgScanDevice).setImageResource(R.drawable.ic_scan_complete)

        var animatedRing=requireView().findViewById<View>(R.id.imgScanAnimatedRing)
        if(animatedRing.visibility!= View.GONE){
            animatedRing?.visibility= View.GONE
        }

        var scanAnimation=requireView().findViewById<View>(R.id.imganimation)
        if(scanAnimation.visibility!= View.GONE){
            scanAnimation?.visibility= View.GONE
        }

        requireView().findViewById<TextView>(R.id.lblScanStatus).text = "Scan complete"

        // Sizes at or below 30 are shown as "0B" and no clean button is offered; e.g. 25 shows
        // "0B", while 31 shows Utils.formatSize output and turns the button into "Clean Cache".
        if(success.totalCacheSize<= 30L){
            requireView().findViewById<TextView>(R.id.lblTotalJunk).text = "Total Cache\n0B"
        }
        else{
            requireView().findViewById<TextView>(R.id.lblTotalJunk).text =
                "Total Cache\n${Utils.formatSize(success.totalCacheSize)}"
            requireView().findViewById<TextView>(R.id.lblScanResult).text="Clean Cache"
            var scanResultLabel=requireView().findViewById<View>(R.id.lblScanResult)
            if(scanResultLabel.visibility!= View.VISIBLE){
                scanResultLabel?.visibility= View.VISIBLE
            }
        }


        requireView().findViewById<TextView>(R.id.lblTotalScanItem).text = "Total Scan\n${success.totalScannedApps}"

        // Malware detection is not implemented; always reports none
        requireView().findViewById<TextView>(R.id.lblMalware).text = "No Malware\nfound"

        // The three summary labels are made visible and pop in together.
        requireView().findViewById<TextView>(R.id.lblTotalScanItem).animationScaleInOut()
        requireView().findViewById<TextView>(R.id.lblTotalJunk).animationScaleInOut()
        requireView().findViewById<TextView>(R.id.lblMalware).animationScaleInOut()

    }

    /*Animation for text */
    private fun TextView.animationScaleInOut(){
        if(visibility!= View.VISIBLE){
            visibility= View.VISIBLE
        }
        // Both axes grow from half to full size in parallel over 1000 ms; the AnticipateOvershoot
        // interpolator first dips below the start scale and overshoots past full size before
        // settling.
        val animatorX = ObjectAnimator.ofFloat(this, "scaleX", 0.5f, 1f)
        val animatorY = ObjectAnimator.ofFloat(this, "scaleY", 0.5f, 1f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animatorX, animatorY)
        animatorSet.duration = 1000
        animatorSet.interpolator = AnticipateOvershootInterpolator()
        animatorSet.start()
    }


    private fun showCacheCleanDialog() {
    }

}
