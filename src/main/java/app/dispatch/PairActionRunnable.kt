/*
 * Runs one of many fixed actions chosen by an integer kind, each taking two arguments, first and
 * second, which run() casts to the types its branch expects. Most branches forward the pair to a
 * callback, sink, executor or static helper; the heavier ones create GL-backed input surfaces,
 * register output surfaces, remove observers, and tear down a camera processor before completing
 * its future. The runnable keeps no state of its own, so any shared state lives in the argument
 * objects and their locks.
 */
package app.dispatch

import activity.ActivityLifecycleObserver
import activity.DispatcherLifecycleObserver
import android.app.Activity
import android.graphics.SurfaceTexture
import android.util.Log
import android.view.Surface
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.fragment.app.FragmentActivity
import audio.AudioSourceException
import camera.CameraProcessorHolder
import camera.CameraStream
import camera.CaptureConfig
import camera.CaptureTarget
import camera.ExecutorWrapper
import camera.ImageProcessor
import camera.StreamSession
import channels.EventSinkWrapper
import com.cloudwebrtc.webrtc.audio.AudioSwitchManager
import com.cloudwebrtc.webrtc.utils.AnyThreadResult
import com.cloudwebrtc.webrtc.utils.AnyThreadSink
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.auth.User
import com.google.firebase.firestore.core.ActivityScope
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.SessionOwner
import concurrency.ClientHolder
import concurrency.ListenerHolder
import concurrency.TaskUtils
import dataflow.DataCallback
import gl.GlUtils
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import io.flutter.plugins.firebase.firestore.FlutterFirebaseFirestorePlugin
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore
import io.flutter.plugins.webviewflutter.JavaScriptChannel
import kotlin.jvm.internal.Ref
import logging.Logger
import media.AudioRecorder
import pipeline.ProcessorCallback
import pipeline.ProcessorRegistry
import pipeline.RecorderStateHolder
import processor.ProcessorHolder
import recorder.RecorderCallback
import recorder.RecorderSession
import recorder.RecorderState
import recorder.VideoRecording
import sets.CollectionHolder
import surface.SurfaceSupplier
import tasks.ResultCallback
import values.ValueContainer
import java.util.HashSet
import java.util.concurrent.Executor

/**
 * A parameterized [Runnable] for operations that work on two objects.
 *
 * Instances are identified by an integer ID ([kind]) which, together with [first] and
 * [second], determines the action to perform in `run()`.
 *
 * @property kind An integer constant indicating the operation to execute.
 * @property first The primary object on which the operation is performed.
 * @property second An optional argument for the operation.
 */
class PairActionRunnable(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val listener = first as SurfaceListener
                val config = second as CaptureConfig
                listener.inputSurfaceCount++
                val renderer = listener.renderer
                val isPrimary = config.isPrimary
                val resolution = config.resolution
                // Both checks run before any texture is touched: the renderer must be initialized,
                // and the current thread must be the renderer's GL thread.
                GlUtils.checkInitialized(renderer.initialized, true)
                GlUtils.checkGlThread(renderer.glThread)
                // isPrimary picks which renderer texture backs the new SurfaceTexture; its buffer
                // is sized to the requested resolution, for example 1280 by 720, before it is
                // wrapped in a Surface and handed to the config.
                val textureId = if (isPrimary) {
                    renderer.primaryTextureId
                } else {
                    renderer.secondaryTextureId
                } 
                val surfaceTexture = SurfaceTexture(textureId)
                surfaceTexture.setDefaultBufferSize(resolution.width, resolution.height)
                val surface = Surface(surfaceTexture)
                config.provideSurface(surface, listener.glExecutor, SurfaceCallback(listener, surfaceTexture, surface))
                // Only the secondary texture gets a frame-available listener, posted on glHandler;
                // the primary texture is just stored. The listener is attached after
                // provideSurface has been called.
                if (isPrimary) {
                    listener.primaryTexture = surfaceTexture
                } else {
                    listener.secondaryTexture = surfaceTexture
                    surfaceTexture.setOnFrameAvailableListener(listener, listener.glHandler)
                }
            }

            1 -> {
                val manager = first as SurfaceListener
                val supplier = second as SurfaceSupplier
                // The surface is obtained on the GL executor with an ErrorHandler of kind 0 for
                // this manager and supplier, registered with the renderer, then stored under its
                // supplier; a second call for the same supplier replaces the map entry.
                val surface = supplier.getSurface(manager.glExecutor, ErrorHandler(0, manager, supplier))
                manager.renderer.registerOutputSurface(surface)
                manager.outputSurfaces[supplier] = surface
            }

            2 -> {
                val audioSwitcher = first as AudioSwitchManager?
                val eventClass = second as Class<*>?
                AudioSwitchManager.c(audioSwitcher, eventClass)
            }

            3 -> {
                val anyThreadResult = first as AnyThreadResult?
                val result = second
                AnyThreadResult.a(anyThreadResult, result)
            }

            4 -> {
                val anyThreadSink = first as AnyThreadSink?
                val eventSink = second
                AnyThreadSink.b(anyThreadSink, eventSink)
            }

            5 -> {
                val fragmentActivity = first as FragmentActivity?
                val runnable = second as Runnable?
                ActivityScope.a(fragmentActivity, runnable)
            }

            6 -> {
                val activity = first as Activity?
                val runnable = second as Runnable?
                ActivityScope.b(activity, runnable)
            }

            7 -> {
                val client = first as FirestoreClient?
                val result = second as ResultCallback?
                FirestoreClient.o(client, result)
            }

            8 -> {
                val client = first as FirestoreClient?
                val user = second as User?
                FirestoreClient.v(client, user)
            }

            9 -> {
                val client = first as FirestoreClient?
                FirestoreClient.s(second as List<Nothing>?, client)
            }

            10 -> {
                val componentActivity = first as FragmentActivity
                val listener = second as ActivityLifecycleObserver?
                componentActivity.lifecycle.addObserver(DispatcherLifecycleObserver(0, listener, componentActivity))
            }

            11 -> {
                // Both refs are read at run time, so each cancel sees whatever holder its ref
                // holds at that moment; a null element is passed on as null.
                val other = first as Ref.ObjectRef<*>
                val self = second as Ref.ObjectRef<*>
                TaskUtils.cancel(other.element as ListenerHolder?, null)
                TaskUtils.cancel(self.element as ListenerHolder?, null)
            }

            12 -> {
                val holder = first as CollectionHolder?
                val session = second as StreamSession
                // A null holder leaves the set empty.
                val set = HashSet<Any?>()
                // Items are copied into a fresh HashSet, so the owner receives its own set and
                // duplicate items collapse to one entry.
                if (holder != null) {
                    set.addAll(holder.items)
                }
                (session.owner as SessionOwner).update(set)
            }

            13 -> {
                val wrapper = first as EventSinkWrapper
                // second is passed to success unchanged, whatever its type, null included.
                wrapper.sink.success(second)
            }

            14 -> {
                val executor = first as Executor
                val runnable = second as Runnable?
                executor.execute(runnable)
            }

            15 -> {
                val callback = first as RecorderCallback
                val state = second as RecorderState?
                callback.stateListener.accept(state)
            }

            16 -> {
                // The identity check runs onStreamUpdated only when holder is the exact object
                // stored as currentStream, so updates meant for an earlier stream are ignored.
                val session = first as RecorderSession
                val holder = second as RecorderStateHolder?
                if (holder === session.currentStream) {
                    session.onStreamUpdated()
                }
            }

            17 -> {
                val recording = first as VideoRecording?
                val registry = second as ProcessorRegistry
                registry.config.observers.remove(recording)
                registry.listeners.remove(recording)
            }

            18 -> {
                val holder = first as ClientHolder
                val callback = second as DataCallback?
                holder.deliver(callback)
            }

            19 -> {
                val appName = first as String?
                val result = second as ResultCallback?
                FlutterFirebaseCorePlugin.m(result, appName)
            }

            20 -> {
                val app = first as FirebaseApp?
                val result = second as ResultCallback?
                FlutterFirebasePluginRegistry.b(app, result)
            }

            21 -> {
                val plugin = first as FlutterFirebaseFirestorePlugin?
                val settingsResult = second as ResultCallback?
                FlutterFirebaseFirestorePlugin.D(plugin, settingsResult)
            }

            22 -> {
                val isSuccessful = first as Boolean?
                val voidResult = second as GeneratedAndroidFirebaseFirestore.VoidResult?
                FlutterFirebaseFirestorePlugin.E(isSuccessful, voidResult)
            }

            23 -> {
                val channel = first as JavaScriptChannel?
                val message = second as String?
                JavaScriptChannel.a(channel, message)
            }

            24 -> {
                val holder = first as ProcessorHolder
                val callback = second as ProcessorCallback
                // The holder reaches the callback on whichever thread runs this runnable.
                callback.onResult(holder)
            }

            25 -> {
                val processorHolder = first as CameraProcessorHolder
                val completer = second as CallbackToFutureAdapter.Completer<Any?>?
                val state = processorHolder.callbackState
                // getAndSet(true) lets only the first run tear down presence, the camera ID flow
                // and the lazy value; the handler-thread shutdown and the completer below run on
                // every call.
                if (!state.stopped.getAndSet(true)) {
                    val presenceManager = state.presence
                    // active is cleared before taking the lock, then current, count and entries
                    // are reset together under it, so other holders of the lock see them change in
                    // one step.
                    presenceManager.active = false
                    synchronized(presenceManager.lock) {
                        presenceManager.current = null
                        presenceManager.count = 0
                        presenceManager.entries.clear()
                    }
                    val cameraIdFlow = state.cameraIdFlow
                    Log.i("PipePresenceSrc", "Stopping camera ID flow collection.")
                    // compareAndSet lets only the caller that flips collecting from true to false
                    // cancel the collect job; the job reference is cleared whether or not a job
                    // existed.
                    if (cameraIdFlow.collecting.compareAndSet(true, false)) {
                        val job = cameraIdFlow.collectJob
                        if (job != null) {
                            job.cancel(null)
                        }
                        cameraIdFlow.collectJob = null
                    }
                    val valueHolder = state.lazyValue
                    // The lazy value is touched only if already initialized, so stopping never
                    // creates it. Inside its lock, a container already marked closed fails the
                    // check with IllegalStateException; otherwise the session's executor is closed
                    // and closed is set.
                    if (valueHolder.isInitialized()) {
                        val container = valueHolder.value as ValueContainer
                        synchronized(container.lock) {
                            if (container.closed) {
                                throw IllegalStateException("Check failed.")
                            }
                            container.session.executorRef.get().close()
                            container.closed = true
                        }
                    }
                }
                val handlerThread = processorHolder.handlerThread
                // With no handler thread, nothing here runs. When one is present, the executor is
                // shut down only if it is an ExecutorWrapper whose delegate is not yet shut down,
                // checked under its lock, and the thread is quit afterwards.
                if (handlerThread != null) {
                    val executor = processorHolder.executor
                    if (executor is ExecutorWrapper) {
                        synchronized(executor.lock) {
                            if (!executor.delegate.isShutdown) {
                                executor.delegate.shutdown()
                            }
                        }
                    }
                    handlerThread.quit()
                }
                // The completer must be non-null and is completed with null only after all the
                // teardown above; an exception earlier leaves the future uncompleted.
                completer!!.set(null)
            }

            26 -> {
                val stream = first as CameraStream
                val otherStream = second as CameraStream?
                stream.release()
                // The first stream is always released, the second only when present.
                otherStream?.release()
            }

            27 -> {
                val target = first as CaptureTarget
                val callback = second as ProcessorCallback
                callback.onResult(target)
            }

            28 -> {
                val processor = first as ImageProcessor
                val captureConfig = second as CaptureConfig?
                processor.provide(captureConfig)
            }

            else -> {
                val recorder = first as AudioRecorder
                val error = second as Throwable?
                Logger.error("Recorder", "Error occurred after audio source started.", error)
                // Every error is logged, null included, but only an AudioSourceException reaches
                // errorConsumer; anything else stops at the log.
                if (error is AudioSourceException) {
                    recorder.errorConsumer.accept(error)
                }
            }
        }
    }

}
