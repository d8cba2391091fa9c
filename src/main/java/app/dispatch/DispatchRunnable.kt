/*
 * Runs one of many fixed actions on a single target, chosen by the integer kind given at
 * construction; run() casts the target to the type its branch expects, so a non-null target of the
 * wrong type fails only when run. The runnable keeps no state beyond its two fields, so every
 * effect lands on the target: releasing surfaces, sending lifecycle pause and stop events,
 * stopping threads and executors with bounded waits, cancelling task scopes, and passing pending
 * captures or recorder retries onward.
 */
package app.dispatch

import activity.ComponentCleaner
import activity.RunnableHolder
import android.os.HandlerThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import audio.AudioSourceController
import callbacks.CallbackHolder
import camera.CameraSession
import camera.CaptureSession
import camera.PendingCapture
import camera.StateOrdinals
import capture.CaptureResultHolder
import com.callbundle.callbundle_android.CallBundlePlugin
import com.cloudwebrtc.webrtc.record.FrameCapturer
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.core.TransactionRunner
import com.google.firebase.installations.FirebaseInstallations
import concurrency.TaskUtils
import control.Stoppable
import events.EventSinkHolder
import holders.FutureHolder
import holders.SessionHolder
import holders.TaskHolder
import io.flutter.plugin.platform.PlatformViewsController
import jobs.TaskRunnable
import logging.Logger
import media.AudioRecorder
import processing.ProcessingRequestHolder
import recorder.RecorderHolder
import recorder.RecorderSession
import recorder.RecorderSetup
import recorder.SurfaceRequestHolder
import surface.SurfaceResource
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/**
 * A general-purpose [Runnable] for various synchronous, side-effecting operations.
 *
 * Instances are identified by an integer ID ([kind]) which determines the action to perform in `run()`.
 *
 * @property kind An integer constant indicating the operation to execute.
 * @property target The object on which the operation is performed.
 */
class DispatchRunnable(val kind: Int, val target: Any?) :
    Runnable {

    constructor(owner: ProcessingRequestHolder, pendingCapture: PendingCapture) : this(
        29,
        owner,
    )

    constructor(recorder: AudioRecorder, fromAudioSource: Boolean) : this(
        25,
        recorder
    )

    override fun run() {
        when (kind) {
            0 -> {
                // The flag is set first, so releaseIfNeeded runs with the listener already marked
                // released.
                val listener = target as SurfaceListener
                listener.released = true
                listener.releaseIfNeeded()
            }

            1 -> {
                // A null resources map makes this a no-op; otherwise every value in the map is
                // cast to SurfaceResource and released.
                val resources = (target as ResourceHolder).resources
                resources?.let {
                    for (resource in it.values) {
                        (resource as SurfaceResource).release()
                    }
                }
            }

            2 -> {
                val tracker = target as ProcessLifecycleOwner
                val registry = tracker.registry
                // ON_PAUSE is sent only when no activity is resumed, and ON_STOP only when none is
                // started and a pause was already sent, which keeps pause ahead of stop. For
                // example, resumedCounter 0 with startedCounter 1 sends only ON_PAUSE, while both
                // at 0 send ON_PAUSE then ON_STOP in this one run.
                if (tracker.resumedCounter == 0) {
                    tracker.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (tracker.startedCounter == 0 && tracker.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    tracker.stopSent = true
                }
            }

            3 -> {
                val holder = target as EventSinkHolder
                // Because of the safe call, collectEvent is evaluated only when a sink exists;
                // with no sink nothing is collected or sent.
                holder.eventSink?.success(holder.collectEvent())
            }

            4 -> {
                val plugin = target as CallBundlePlugin?
                CallBundlePlugin.a(plugin)
            }

            5 -> {
                val frameCapturer = target as FrameCapturer?
                FrameCapturer.a(frameCapturer)
            }

            6 -> {
                val registration = target as ListenerRegistration
                registration.remove()
            }

            7 -> {
                val runner = target as TransactionRunner?
                TransactionRunner.b(runner)
            }

            8 -> {
                val installations = target as FirebaseInstallations?
                FirebaseInstallations.d(installations)
            }

            9 -> {
                val holder = target as FutureHolder
                TaskUtils.cancel(holder.scope, null)
            }

            10 -> {
                val holder = target as TaskHolder
                TaskUtils.cancel(holder.scope, null)
            }

            11 -> {
                val holder = target as RunnableHolder
                // The pending runnable runs once and is cleared only after run returns, so if it
                // throws the field keeps it, and a runnable stored during run is overwritten by
                // null.
                holder.pendingRunnable?.let { it.run(); holder.pendingRunnable = null }
            }

            12 -> {
                val cleaner = target as ComponentCleaner?
                ComponentCleaner.cleanUp(cleaner)
            }

            13 -> {
                val thread = target as HandlerThread
                // quit stops the looper, then join waits at most 1000 ms, so this blocks its
                // caller for about one second at worst.
                thread.quit()
                thread.join(1000)
            }

            14 -> {
                val executor = target as ExecutorService
                // shutdownNow interrupts running tasks and drops queued ones; the one-second
                // wait's result is ignored, so a slow task may still be running afterwards.
                executor.shutdownNow()
                executor.awaitTermination(1, TimeUnit.SECONDS)
            }

            15 -> {
                val executors = target as ArrayList<ExecutorService>

                // Every executor is shut down before any is awaited, so they wind down in
                // parallel; three executors add up to at most three seconds of waiting.
                executors.forEach { it.shutdownNow() }
                executors.forEach { it.awaitTermination(1, TimeUnit.SECONDS) }
            }

            16 -> {
                val holder = target as SessionHolder
                // Nothing happens until a processor is set; sourceState is read only after
                // prepareSources and must be non-null by then.
                if (holder.processor != null) {
                    holder.prepareSources()
                    val imageSourceState = holder.sourceState!!
                    val pendingKeys = holder.pendingKeys
                    // The state's lock is held for the whole loop. Keys come from pendingKeys if
                    // present, else all source keys, and keys missing from sources are skipped:
                    // pendingKeys {1, 3} with sources {1, 2} updates only stream 1.
                    synchronized(imageSourceState.lock) {
                        val keys = pendingKeys ?: imageSourceState.sources.keys
                        for (streamId in keys) {
                            if (imageSourceState.sources.containsKey(streamId)) {
                                val sourceEntry = imageSourceState.sources[streamId]
                                imageSourceState.update(sourceEntry)
                            }
                        }
                    }
                }
            }

            17 -> {
                val recorder = target as AudioRecorder
                val recorderSetup = recorder.setup as RecorderSetup
                // A cancelled setup does nothing. Otherwise the retry count is logged and a
                // TripleActionRunnable of kind 15 carrying the setup, surface request and timebase
                // is attached to the core recorder's pending future, running on that recorder's
                // executor once the future completes.
                if (!recorderSetup.cancelled) {
                    Logger.debug("Recorder", "Retry setupVideo #" + recorderSetup.retryCount)
                    val surfaceRequest = recorderSetup.surfaceRequest
                    val timebase = recorderSetup.timebase
                    val core = recorderSetup.recorder
                    core.pendingFuture().addListener(
                        TripleActionRunnable(recorderSetup, surfaceRequest, timebase, 15),
                        core.executor
                    )
                }
            }

            18 -> {
                val session = target as RecorderSession
                session.resume()
            }

            19 -> {
                val holder = target as SurfaceRequestHolder
                holder.completer.set(null)
            }

            20 -> {
                val holder = target as CallbackHolder?
                TaskUtils.runBlocking(TaskRunnable(holder, null, 11))
            }

            21 -> {
                val controller = target as PlatformViewsController?
                PlatformViewsController.b(controller)
            }

            22 -> {
                val captureSession = target as CaptureSession
                // Under the session lock, scheduledTask is cleared and any pending capture is
                // taken and nulled before submit, so two runs cannot both take the same capture;
                // submit itself runs with the lock held.
                synchronized(captureSession.lock) {
                    captureSession.scheduledTask = null
                    val pendingCapture = captureSession.pendingCapture
                    if (pendingCapture != null) {
                        captureSession.pendingCapture = null
                        captureSession.submit(pendingCapture)
                    }
                }
            }

            23 -> {
                val cameraSession = target as CameraSession
                cameraSession.restart()
            }

            24 -> {
                val audioSource = target as AudioSourceController
                val state = audioSource.state
                // The state is mapped through StateOrdinals.ordinal: ordinal 1 sets state 1 and
                // then calls stopInternal, ordinal 2 only logs a warning, and any other ordinal
                // does nothing.
                when (StateOrdinals.ordinal(state)) {
                    1 -> {
                        audioSource.setState(1)
                        audioSource.stopInternal()
                    }

                    2 -> {
                        Logger.warn("AudioSource", "AudioSource is released. Calling stop() is a no-op.")
                    }

                }
            }


            25 -> {
                target as AudioRecorder
            }

            26 -> {
                val stateHolder = target as RecorderHolder
                val audioSource = stateHolder.audioSource
                // releaseRequested is set on every run, but release is called here only when the
                // state equals 2; otherwise only the flag is left set.
                audioSource.releaseRequested = true
                if (audioSource.state == 2) {
                    audioSource.release()
                }
            }

            27 -> {
                val stoppable = target as Stoppable
                stoppable.stop()
            }


            28 -> {
                val holder = target as CaptureResultHolder
                val callback = holder.callback
                
                val request = callback.request
                
                // A callback with no request skips both the log line and onCaptureStarted.
                if (request != null) {
                    Logger.debug("ProcessingRequest", "onCaptureStarted: request ID = ${request.requestId}")
                    request.captureCallbacks.onCaptureStarted()
                }
            }

            else -> {
                target as ProcessingRequestHolder
                throw NullPointerException()
            }

        }
    }
}
