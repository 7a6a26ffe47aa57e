/*
 * Shows a full-screen lock after a SIM change that only the stored password dismisses. newIntent
 * starts it in a fresh task with an optional alarm flag. onCreate hides the system bars, adds an
 * overlay view straight to the window manager and wires the submit button to compare a hash of the
 * typed text with the saved password. A match finishes the activity, and onDestroy then removes
 * the overlay and stops the alarm. A mismatch shows an error and shakes the field. Back and
 * volume-down presses are swallowed while the lock is open.
 */
package com.brasaren.core.antitheft

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import com.brasaren.core.R
import com.brasaren.core.base.BrasarenActivity
import com.brasaren.core.ext.audioManager
import com.brasaren.core.util.SessionManager
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.jetbrains.anko.intentFor
import timber.log.Timber

class SimChangeLockScreenOverlay : BrasarenActivity() {
  /**
   * Non-null only after playAlarm created a player, and reset to null on release.
   */
  private var mediaPlayer: MediaPlayer? = null

    /**
     * lateinit because it is set in onCreate, and onDestroy relies on that having happened before
     * it removes the view.
     */
    private lateinit var overlayView: View

    companion object {
        private const val EXTRA_SOUND = "with_sound"

        fun newIntent(context: Context, withSound: Boolean): Intent {
            return context.intentFor<SimChangeLockScreenOverlay>(EXTRA_SOUND to withSound).apply {
                // CLEAR_TASK together with NEW_TASK makes this activity the only one in a new
                // task, so finishing it does not reveal earlier screens of the app.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Sticky immersive mode means a swipe brings the system bars back only briefly.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    super.onCreate(savedInstanceState)
        overlayView = LayoutInflater.from(this).inflate(R.layout.view_sim_lock_overlay, null)
        val layoutParams = OverlayViewLayoutParams.getParams()
        // Swallow all touches so nothing behind the overlay can be reached
        overlayView.setOnTouchListener { _, _ -> true }
        // Attached to the window manager rather than set as content, so the view stays on screen
        // until onDestroy removes it.
        windowManager.addView(overlayView, layoutParams)
        overlayView.findViewById<MaterialButton>(R.id.btnSubmitSimPassword).setOnClickListener {
            // Surrounding spaces are trimmed before hashing, so " pass " and "pass" match the same
            // stored value.
            val enteredPassword = overlayView.findViewById<TextInputEditText>(R.id.txtSimChangePassword).text.trim().toString()
            if (SessionManager.hashPassword(enteredPassword) == SessionManager.getPassword(this)) {
                finish()
            } else {
                val inputLayout = overlayView.findViewById<TextInputLayout>(R.id.inputSimChangePassword)
                // The error text is set only the first time; later wrong entries only shake the
                // field again.
                if (!inputLayout.isErrorEnabled) {
                    inputLayout.isErrorEnabled = true
                    inputLayout.error = "Wrong password"
                }
                YoYo.with(Techniques.Shake).duration(700).playOn(overlayView.findViewById<TextInputEditText>(R.id.txtSimChangePassword))
            }
        }
        // A missing extra means no alarm.
        val withSound = intent.getBooleanExtra(EXTRA_SOUND, false)
    if (withSound) playAlarm()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Without this the overlay would stay attached after the activity is gone.
    windowManager.removeView(overlayView)
    releaseMediaPlayer()
  }

  private fun playAlarm() {
    val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    // For example, a stream maximum of 15 gives a volume of 12.
    val alarmVolume = (max * 0.8F).toInt()
    // Flag 0 changes the volume without showing the volume UI.
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, alarmVolume, 0)
    mediaPlayer = MediaPlayer.create(this, R.raw.audio_theft_alarm)
      ?.apply {
          setAudioAttributes(AudioAttributes.Builder()
              .setLegacyStreamType(AudioManager.STREAM_MUSIC)
              .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
              .setUsage(AudioAttributes.USAGE_ALARM)
              .build())
      }
    // The alarm loops until releaseMediaPlayer stops it, and these calls do nothing if create
    // returned null.
    mediaPlayer?.isLooping = true
    mediaPlayer?.start()
  }

  private fun releaseMediaPlayer() {
    mediaPlayer?.stop()
    mediaPlayer?.release()
    mediaPlayer = null
  }

  /**
   * The empty body swallows Back, so the lock cannot be dismissed that way.
   */
  override fun onBackPressed() {}

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    // Only volume down is swallowed so the alarm cannot be turned down; volume up and other keys
    // go to the default handling.
    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
      Timber.w("Volume down disabled!")
      return true
    }
    return super.onKeyDown(keyCode, event)
  }
}
