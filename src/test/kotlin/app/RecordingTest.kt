/*
 * Drives BrowserOptionsHolder callbacks and the two dispatch runnables against recording, audio,
 * surface and storage types, and checks each kind's effect through fields those types expose. The
 * shared cause e lets finish details be compared with equals, which for exceptions means the same
 * instance. Each test builds fresh objects, so the tests do not depend on one another.
 */
package app

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.media.AudioAttributesImplApi21
import app.browser.options.BrowserOptionsHolder
import app.dispatch.DispatchRunnable
import app.dispatch.ErrorHandler
import app.dispatch.PairActionRunnable
import audio.AudioSourceController
import audio.AudioSourceException
import camera.InputSurface
import camera.OutputSurface
import camera.StreamSession
import com.google.firebase.firestore.SessionOwner
import completion.CompletionTask
import control.Stoppable
import java.io.File
import java.nio.file.Files
import java.util.concurrent.Executor
import java.util.function.Consumer
import media.AudioRecorder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs
import pipeline.ProcessorRegistry
import pipeline.RecorderStateHolder
import recorder.*
import sets.CollectionHolder
import video.*

@RunWith(RobolectricTestRunner::class)
class RecordingTest {
    private val e = RuntimeException("e")

    // Finished flag, code and cause of a recording, compared as one list.
    private fun ended(r: VideoRecording) = listOf(r.finished, r.code, r.cause)

    @Test
    fun encodingEndFinalizesRecording() {
        val ok = VideoRecording()
        val enc = VideoEncoderHolder(ok).apply { stopErrorCode = 3; stopErrorCause = e }
        // Success finishes the recording with the encoder's stopErrorCode and stopErrorCause; a
        // later failure on the already finished recording changes nothing, so the first end
        // stands.
        BrowserOptionsHolder(11, enc).onSuccess(null)
        assertEquals(listOf(true, 3, e), ended(ok))
        BrowserOptionsHolder(11, enc).onFailure(Error())
        assertEquals(listOf(true, 3, e), ended(ok))
        val plain = VideoRecording()
        // Failures with no preset code give code 8, or 6 when sourceError is set, with the failure
        // as cause.
        BrowserOptionsHolder(11, VideoEncoderHolder(plain)).onFailure(e)
        val source = VideoRecording()
        BrowserOptionsHolder(11, VideoEncoderHolder(source).apply { sourceError = Error() }).onFailure(e)
        assertEquals(listOf(true, 8, e, true, 6, e), ended(plain) + ended(source))
    }

    @Test
    fun otherKindsEndTheirParts() {
        val session = EncoderSession()
        val out = OutputSurface()
        val input = InputSurface()
        var ran = false
        BrowserOptionsHolder(12, session).onFailure(e)
        BrowserOptionsHolder(22, out).onFailure(e)
        BrowserOptionsHolder(23, input).onFailure(e)
        // Kind 5 runs its task on success, while kinds 12, 22 and 23 end their target on failure.
        BrowserOptionsHolder(5, CompletionTask { ran = true }).onSuccess(null)
        assertEquals(listOf(true, true, true, true), listOf(session.terminated, out.closed, input.closed, ran))
    }

    @Test
    fun audioAttributesCarryUsage() {
        val holder = BrowserOptionsHolder(2)
        // The same holder is reused: setUsageValue(16) comes out as usage 12, and a later
        // setUsage(1) replaces it and comes out as 1.
        val first = holder.setUsageValue(16).buildAudioAttributes() as AudioAttributesImplApi21
        val second = holder.setUsage(1).buildAudioAttributes() as AudioAttributesImplApi21
        assertEquals(listOf(12, 1), listOf(first.audioAttributes.usage, second.audioAttributes.usage))
    }

    @Test
    fun availableStorageReadsTheFolder() {
        val dir = Files.createTempDirectory("rec").toFile()
        val file = File(dir, "a.mp4")
        // registerStats takes total, free and available blocks. The folder has 10 available and
        // the file 99, so the expected 10 blocks show the size is read from the file's folder. A
        // bare relative name has no parent folder and gives Long.MAX_VALUE.
        ShadowStatFs.registerStats(dir, 100, 20, 10)
        ShadowStatFs.registerStats(file, 100, 99, 99)
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, BrowserOptionsHolder(RecordingOutput(FileOutput(file))).availableStorage)
        assertEquals(Long.MAX_VALUE, BrowserOptionsHolder(RecordingOutput(FileOutput(File("a.mp4")))).availableStorage)
    }

    @Test
    fun recorderRetriesResumesAndFeedsListeners() {
        var executed = 0
        lateinit var pending: CallbackToFutureAdapter.Completer<Any?>
        val future = CallbackToFutureAdapter.getFuture { pending = it; "p" }
        val recorder = AudioRecorder(Executor { executed++; it.run() }, ErrorHandler(1, Consumer<Any?> {}, null), future)
        val setup = RecorderSetup(recorder, "request", "timebase")
        // While the future is pending, kind 17 runs nothing and counts no retry. After it
        // completes, a second run goes through the executor once and counts one retry.
        DispatchRunnable(17, recorder).run()
        assertEquals(0, setup.retryCount)
        pending.set(null)
        setup.cancelled = true
        DispatchRunnable(17, recorder).run()
        assertEquals(listOf(1, 1), listOf(executed, setup.retryCount))

        val session = RecorderSession().apply { paused = true; currentStream = RecorderStateHolder() }
        // Kind 18 clears paused. Kind 16 counts an update only for the session's current stream,
        // so the fresh holder is ignored.
        DispatchRunnable(18, session).run()
        PairActionRunnable(16, session, RecorderStateHolder()).run()
        PairActionRunnable(16, session, session.currentStream).run()
        assertEquals(listOf(false, 1), listOf(session.paused, session.streamUpdates))

        lateinit var request: SurfaceRequestHolder
        val surface = CallbackToFutureAdapter.getFuture { request = SurfaceRequestHolder(it); "s" }
        DispatchRunnable(19, request).run()
        assertTrue(surface.isDone)

        val state = RecorderState()
        var heard: RecorderState? = null
        PairActionRunnable(15, RecorderCallback { heard = it }, state).run()
        val recording = VideoRecording()
        val registry = ProcessorRegistry().apply { config.observers.add(recording); listeners.add(recording) }
        // Kind 17 here removes the recording from both the config observers and the listeners.
        PairActionRunnable(17, recording, registry).run()
        assertEquals(listOf(state, 0), listOf(heard, registry.config.observers.size + registry.listeners.size))
    }

    @Test
    fun audioSourceStopsReleasesAndForwardsErrors() {
        val started = AudioSourceController(2)
        val released = AudioSourceController(3)
        // Kind 24 stops a controller in state 2, moving it to 1, and leaves one in state 3
        // untouched.
        DispatchRunnable(24, started).run()
        DispatchRunnable(24, released).run()
        assertEquals(listOf(1, true, 3, false), listOf(started.state, started.stopped, released.state, released.stopped))

        val idle = RecorderAudioSource(2)
        val busy = RecorderAudioSource(1)
        // Both sources get a release request, but only the one in state 2 is released.
        DispatchRunnable(26, RecorderHolder(idle)).run()
        DispatchRunnable(26, RecorderHolder(busy)).run()
        var stopped = false
        DispatchRunnable(27, Stoppable { stopped = true }).run()
        assertEquals(listOf(true, true, true, false, true), listOf(idle.releaseRequested, idle.released, busy.releaseRequested, busy.released, stopped))

        // Kind 12 needs the stream's owner to be a SessionOwner, and a plain object throws. The
        // list's duplicate a collapses in the owner's set.
        assertThrows(ClassCastException::class.java) { PairActionRunnable(12, null, StreamSession(Any())).run() }
        val owner = SessionOwner()
        PairActionRunnable(12, CollectionHolder(listOf("a", "b", "a")), StreamSession(owner)).run()
        assertEquals(setOf("a", "b"), owner.items)

        val errors = ArrayList<Any?>()
        val recorder = AudioRecorder(Executor { }, ErrorHandler(1, Consumer<Any?> { errors.add(it) }, null), CallbackToFutureAdapter.getFuture<Any?> { "p" })
        val audioError = AudioSourceException("mic")
        // Only the AudioSourceException reaches the error consumer; the plain RuntimeException is
        // dropped.
        PairActionRunnable(99, recorder, audioError).run()
        PairActionRunnable(99, recorder, e).run()
        assertEquals(listOf(audioError), errors)
    }
}
