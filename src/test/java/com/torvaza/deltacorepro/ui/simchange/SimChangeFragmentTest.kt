/*
 * Tests the SIM-change alert: enabling it from its fragment, reacting to SIM_STATE_CHANGED
 * broadcasts, and locking the phone when the inserted set of cards differs from the registered
 * one. simCards fakes the active subscriptions through Robolectric's SubscriptionManager shadow.
 * simLoaded sends the state broadcast with an ss extra. Together they let each test change cards
 * and then signal them. Alert numbers are checked through the simchange requests the server
 * records.
 */
package com.torvaza.deltacorepro.ui.simchange

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.telephony.SubscriptionManager
import androidx.work.WorkInfo
import com.brasaren.core.antitheft.AntiTheftManager
import com.brasaren.core.antitheft.AntiTheftTestBase
import com.brasaren.core.antitheft.SimChangeAlertWorker
import com.brasaren.core.antitheft.SimChangeLockScreenOverlay
import java.time.Duration
import kotlinx.android.synthetic.main.fragment_sim_change.cardSimChange
import kotlinx.android.synthetic.main.fragment_sim_change.txtSimChangeAlertNumber1
import kotlinx.android.synthetic.main.fragment_sim_change.txtSimChangeAlertNumber2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

class SimChangeFragmentTest : AntiTheftTestBase() {

    /**
     * Each ICC id gets subscription id i + 1 and slot i, so two ids fill slots 0 and 1.
     */
    private fun simCards(vararg iccIds: String) =
        shadowOf(app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager)
            .setActiveSubscriptionInfos(*iccIds.mapIndexed { i, id ->
                SubscriptionInfoBuilder.newBuilder().setId(i + 1).setSimSlotIndex(i).setIccId(id).buildSubscriptionInfo()
            }.toTypedArray())

    /**
     * Sends the state broadcast with the given ss extra, then idles so receivers run.
     */
    private fun simLoaded(state: String = "LOADED") {
        app.sendBroadcast(Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", state))
        idle()
    }

    @Test
    fun aChangedSimLocksThePhoneAndAlertsBothNumbers() {
        simCards("8991000000000000001")
        val fragment = host(SimChangeFragment())
        fragment.txtSimChangeAlertNumber1.setText("5551110001")
        fragment.txtSimChangeAlertNumber2.setText("5552220002")
        fragment.cardSimChange.chip().performClick()
        // The chip is read only after the main looper has run 400 ms of pending work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals("ON", fragment.cardSimChange.chip().text)
        assertTrue(AntiTheftManager.isSimChangeAlertEnabled(app))
        // Enabling registers the ICC ids present at that moment.
        assertEquals(listOf("8991000000000000001"), AntiTheftManager.getRegisteredSimSerialNumbers(app))
        val service = startedService()

        // After the swap the service is expected again. It is followed by the lock overlay without
        // sound and one successful alert worker.
        simCards("8991000000000000002")
        simLoaded()
        startedService(service)
        val lock = nextActivity()!!
        assertEquals(SimChangeLockScreenOverlay::class.java.name, lock.component!!.className)
        assertFalse(lock.getBooleanExtra("with_sound", true))
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), finishedWork(SimChangeAlertWorker::class.java))
        // Each alert number gets one simchange request, number 1 before number 2.
        assertEquals(listOf("5551110001", "5552220002"), server.store().received("simchange").map { it["body"] })
    }

    @Test
    fun theSimCheckComparesTheWholeSetOfCardsOnlyOnceTheyAreLoaded() {
        AntiTheftManager.registerSimCard(app, listOf("A1", "B2"))
        AntiTheftManager.setSimChangeAlertNumber1(app, "5551110001")
        // The registered cards in another order, signalled while the alert is off, start no
        // service.
        simCards("B2", "A1")
        simLoaded()
        assertNull("the alert is off", shadowOf(app).peekNextStartedService())

        AntiTheftManager.enableSimChangeAlert(host(SimChangeFragment()).requireActivity(), true)
        // An ABSENT state starts nothing even with the alert on.
        simLoaded("ABSENT")
        assertNull(shadowOf(app).peekNextStartedService())
        simLoaded()
        // The same set in another order starts the service but opens no lock screen.
        startedService()
        assertNull("same cards in another order", nextActivity())

        // With B2 gone the set differs, so the lock overlay opens.
        simCards("A1")
        simLoaded()
        startedService()
        assertEquals(SimChangeLockScreenOverlay::class.java.name, nextActivity()!!.component!!.className)
    }
}
