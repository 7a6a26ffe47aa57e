/*
 * Before each test it starts a StandInServer and points the deltacore.server property at it, so
 * NetworkService builds its clients against it. It also marks the active network online and
 * installs a WorkManagerImpl that runs everything on the calling thread. After each test it
 * destroys launched activities and undoes that setup. The protected helpers build on this state.
 */
package com.brasaren.core.antitheft

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.brasaren.core.widget.SwitchMaterialCard
import com.google.android.material.chip.Chip
import com.torvaza.deltacorepro.R
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.Executor
import org.junit.After
import org.koin.core.context.stopKoin
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSensor
import standin.StandInServer

/**
 * What the anti-theft tests share: the app with its stand-in server, an online network, a
 * WorkManager of this test's application, sensors, SMS PDUs and screens hosted in an activity.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AntiTheftTestBase {
    protected val app: Application = RuntimeEnvironment.getApplication()
    protected lateinit var server: StandInServer
    protected val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Runs each task on the calling thread, so WorkManager's bookkeeping and Worker.doWork run
     * synchronously inside the test.
     */
    private val direct = Executor { it.run() }
    private lateinit var workManager: WorkManagerImpl

    @Before
    fun startServerAndWork() {
        server = StandInServer.start(0)
        // NetworkService.serverUrl keeps each base URL's path but takes the scheme, host and port
        // from this value, and getInstance rebuilds a client when that result changes.
        System.setProperty("deltacore.server", server.baseUrl())
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // INTERNET and VALIDATED make the active network count as online for code that reads its
        // capabilities.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        val config = Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build()
        workManager = WorkManagerImpl(app, config, WorkManagerTaskExecutor(direct), true)
        // With this delegate, WorkManager.getInstance returns the test's instance, so work the app
        // enqueues is visible to finishedWork.
        WorkManagerImpl.setDelegate(workManager)
    }

    @After
    fun stopServerAndKoin() {
        // Newest first, so each activity is destroyed before any activity launched ahead of it.
        launched.reversed().forEach { it.destroy() }
        // Wrapped in runCatching because a test may already have stopped the server, as the retry
        // test does.
        runCatching { server.stop() }
        System.clearProperty("deltacore.server")
        WorkManagerImpl.setDelegate(null)
        workManager.workDatabase.close()
        stopKoin()
    }

    protected fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun sensor(type: Int, maxRange: Float = 0f): Sensor = ShadowSensor.newInstance(type).also {
        shadowOf(it).setMaximumRange(maxRange)
        shadowOf(sensorManager).addSensor(it)
    }

    /**
     * Each event is stamped with System.nanoTime(), so a real sleep between two calls shows up as
     * that gap in their timestamps.
     */
    protected fun sense(sensor: Sensor, vararg values: Float) = shadowOf(sensorManager)
        .sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).setTimestamp(System.nanoTime()).build())

    /** The service the app asked to start last, created and given its intent as Android would. */
    protected fun startedService(into: ServiceController<BrasarenSecurityService>? = null): ServiceController<BrasarenSecurityService> {
        // Takes the next queued start off the application, so each call consumes one start.
        val intent = shadowOf(app).nextStartedService
        // An existing controller is given the new intent and started again with start id 2;
        // otherwise a new service is built, created and started with start id 1.
        return into?.withIntent(intent)?.startCommand(0, 2)
            ?: Robolectric.buildService(BrasarenSecurityService::class.java, intent).create().startCommand(0, 1)
    }

    protected fun nextActivity(): Intent? = shadowOf(app).nextStartedActivity

    private val launched = mutableListOf<ActivityController<*>>()

    /** Starts an activity as Android would; it is destroyed after the test, with its receivers. */
    protected fun <T : Activity> launch(type: Class<T>): T =
        Robolectric.buildActivity(type).also { launched += it }.setup().get()

    protected fun <F : Fragment> host(fragment: F, args: Bundle? = null): F {
        fragment.arguments = args
        // The host is a plain AppCompatActivity already resumed by launch, and commitNow adds the
        // fragment synchronously, so requireView works on return.
        val activity = launch(AppCompatActivity::class.java)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    protected fun View.chip(): Chip = findViewById(R.id.switch_chip_button)
    protected fun SwitchMaterialCard.title() = findViewById<TextView>(R.id.switch_title).text.toString()

    /** An SMS-DELIVER PDU in the GSM 7-bit alphabet (letters, digits and space) from an international number. */
    protected fun smsIntent(from: String, body: String): Intent {
        val pdu = ByteArrayOutputStream()
        // Only digits remain. They are then written two per byte, with each pair swapped and an F
        // pad for an odd count: "12345" gives 0x21, 0x43, 0xF5.
        val digits = from.removePrefix("+")
        (listOf(0x00, 0x04, digits.length, 0x91)).forEach(pdu::write)
        (if (digits.length % 2 == 1) digits + "F" else digits).chunked(2).forEach { pdu.write("${it[1]}${it[0]}".toInt(16)) }
        // The last byte written here is body.length, a count of characters rather than of packed
        // bytes.
        listOf(0x00, 0x00, 0x42, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00, body.length).forEach(pdu::write)
        var bits = 0
        var acc = 0
        // Each character adds 7 bits above the pending ones, and whole bytes leave low bits first.
        // For "hi", 'h' (0x68) leaves 7 bits pending; then 'i' (0x69) shifted by 7 makes acc
        // 0x34E8, so 0xE8 is written and 0x34 stays with 6 bits.
        body.forEach { c ->
            acc = acc or (c.code shl bits)
            bits += 7
            while (bits >= 8) { pdu.write(acc and 0xFF); acc = acc ushr 8; bits -= 8 }
        }
        // Flushes the leftover bits as one final byte, which is 0x34 for "hi".
        if (bits > 0) pdu.write(acc)
        return Intent("android.provider.Telephony.SMS_RECEIVED")
            .putExtra("pdus", arrayOf<Any>(pdu.toByteArray())).putExtra("format", "3gpp")
    }

    /** Waits until the work of a worker class has finished, and gives its states. */
    protected fun finishedWork(worker: Class<*>): List<WorkInfo.State> {
        // Polls at most 200 times, idling the looper and sleeping 50 ms each round, and returns as
        // soon as some work exists and all of it has finished.
        repeat(200) {
            idle()
            val infos = workManager.getWorkInfosByTag(worker.name).get()
            // An empty list does not count as done, because the work may not be enqueued yet.
            if (infos.isNotEmpty() && infos.all { it.state.isFinished }) return infos.map { it.state }
            Thread.sleep(50)
        }
        // After the limit it returns whatever states exist, so an assertion reports unfinished or
        // missing work instead of waiting forever.
        return workManager.getWorkInfosByTag(worker.name).get().map { it.state }
    }

    /** One run of a worker on the given input, as WorkManager would start it on its given attempt. */
    protected fun run(create: (Context, WorkerParameters) -> ListenableWorker, input: Data, attempt: Int = 0): ListenableWorker.Result {
        val params = WorkerParameters(
            UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), attempt, 0, direct,
            WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() }
        )
        // startWork().get() waits for the result; with the direct executor, a Worker's doWork runs
        // right here.
        return create(app, params).startWork().get()
    }
}
