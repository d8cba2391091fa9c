/*
 * Holds one value whose role is chosen by an integer kind, and implements several callback and
 * factory interfaces by casting that value to the type each method expects. The companion turns a
 * loosely typed nested map into TabOptions, and buildCustomTabsIntent, on a holder whose value is
 * a ResourceResolver, checks those options and writes them into a custom tabs intent, then picks
 * the package that will open it. onFailure and onSuccess switch on kind to shut down a camera
 * client, finalize a recording, terminate an encoder session or close a surface. The remaining
 * methods cast value without checking kind, so each must be called on a holder built with the
 * matching value type or it throws ClassCastException.
 */
package app.browser.options

import android.app.ActivityOptions
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.media.AudioAttributes
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import androidx.media.AudioAttributesImpl
import androidx.media.AudioAttributesImplApi21
import animation.AnimationOptions
import app.dispatch.BrowserOptions
import app.dispatch.DispatchResolver
import app.dispatch.DispatchRunnable
import atomic.AtomicValue
import base.Component
import boxes.ValueBox
import browsers.BrowserPackages
import camera.CallbackFutures
import camera.CameraProcessorHolder
import camera.InitStates
import camera.InputSurface
import camera.OutputSurface
import camera.ValueTracker
import checks.Checks
import collections.EmptyCollection
import colors.TabIntentBuilder
import common.Helpers
import completion.CompletionTask
import concurrent.ResultFuture
import connection.ConnectionOutcome
import core.CameraClient
import core.CreationState
import core.RemovableListener
import core.Scope
import core.Sequencer
import errors.InterruptedFailure
import futures.CompletedFutures
import futures.ResultCallback
import handles.ServiceHandle
import intents.TabIntent
import java.io.File
import java.util.Objects
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import listeners.FailureListener
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import parsing.MapParser
import remote.Assert
import remote.ScopedServiceClient
import remote.ServiceBindingCallbacks
import remote.ServiceClient
import resources.ResourceResolver
import runtime.LatchedRunnable
import schemes.ColorSchemes
import sessions.SessionProvider
import store.ValueStore
import support.CloseButtonOptions
import support.IntValues
import tabs.PartialOptions
import tabs.TabOptions
import threads.Threads
import util.Utils
import video.EncoderSession
import video.RecordingOutput
import video.VideoEncoderHolder
import webview.ProviderFactory

/**
 * Holds a value of one of several kinds; [kind] selects how the value is used.
 *
 * @param kind Selects the role of this instance.
 * @param value The wrapped value, builder or options object.
 */
class BrowserOptionsHolder(
    val kind: Int,
    var value: Any?
   ) : ResultCallback<Any?>, ProviderFactory, ServiceBindingCallbacks {

    /**
     * Kind 27 wraps a service client, which onServiceBinding reads back; requireNonNull throws
     * NullPointerException before any holder exists when the client is null.
     */
    constructor(client: ServiceClient) : this(27, Objects.requireNonNull<Any>(client))

    /**
     * Kind 0 wraps a handle. The primary constructor stores the handle first, and Assert.notNull
     * runs only afterwards, because a secondary constructor's body always follows its delegation.
     */
    constructor(handle: ServiceHandle?) : this(0, handle) {
        Assert.notNull(handle)
    }

    /**
     * Kind 16 wraps a set of browser packages that buildCustomTabsIntent passes to
     * Utils.resolvePackage. Any entry also found in BrowserPackages.CHROME_PACKAGES throws
     * IllegalArgumentException. An empty set passes the check.
     */
    constructor(externalPackages: Set<String>) : this(16, externalPackages) {
        for (packageName in externalPackages) {
            if (BrowserPackages.CHROME_PACKAGES.contains(packageName)) {
                throw IllegalArgumentException("Packages must not contain any Chrome packages.")
            }
        }
    }

    /**
     * Kind 19 wraps recording output options, which availableStorage reads.
     */
    constructor(outputOptions: RecordingOutput) : this(19, outputOptions)

    /**
     * Kind 4 stores a fresh atomic set to CreationState.PENDING, which markCreated later swaps.
     * The sequencer argument is not kept.
     */
    constructor(
        concurrentSequencer: Sequencer
       ) : this(4, Helpers.atomicOf(CreationState.PENDING))

    /**
     * Kind 18 keeps only the component; the scope argument is dropped.
     */
    constructor(scope: Scope?, component: Component?) : this(18, component)

    /**
     * The caller chooses the kind, and createInitialValue supplies a matching starting value.
     */
    constructor(i: Int) : this(i, createInitialValue(i))

    companion object {

        // Returns null only for a null map. A missing key or submap leaves the matching field
        // null, but every nested options object is still created, so TabOptions fields such as
        // colorSchemes, closeButton, animations, browser and partial are never null themselves.
        // Whole numbers are expected as Long and narrowed with toInt (3L becomes 3), and dp sizes
        // as Double. A value of any other type throws ClassCastException.
        @JvmStatic
        fun parseOptions(map: Map<*, *>?): TabOptions? {
            if (map == null) {
                return null
            }
            // With no "colorSchemes" entry, all four ColorSchemes arguments are null, not just the
            // nested params.
            val colorSchemesMap = map["colorSchemes"] as Map<*, *>?
            val colorSchemes = ColorSchemes(
                colorSchemesMap?.let { (it["colorScheme"] as Long?)?.toInt() },
                colorSchemesMap?.let { MapParser.parseColorParams(it["lightParams"] as Map<*, *>?) },
                colorSchemesMap?.let { MapParser.parseColorParams(it["darkParams"] as Map<*, *>?) },
                colorSchemesMap?.let { MapParser.parseColorParams(it["defaultParams"] as Map<*, *>?) },
            )
            val urlBarHidingEnabled = map["urlBarHidingEnabled"] as Boolean?
            val shareState = (map["shareState"] as Long?)?.toInt()
            val showTitle = map["showTitle"] as Boolean?
            val instantAppsEnabled = map["instantAppsEnabled"] as Boolean?
            val bookmarksButtonEnabled = map["bookmarksButtonEnabled"] as Boolean?
            val downloadButtonEnabled = map["downloadButtonEnabled"] as Boolean?
            val shareIdentityEnabled = map["shareIdentityEnabled"] as Boolean?

            val closeButtonMap = map["closeButton"] as Map<*, *>?
            val closeButton = CloseButtonOptions(
                closeButtonMap?.get("icon") as String?,
                closeButtonMap?.let { (it["position"] as Long?)?.toInt() },
            )

            // AnimationOptions is filled through properties rather than a constructor; each of the
            // four names may stay null.
            val animationsMap = map["animations"] as Map<*, *>?
            val startEnter = animationsMap?.get("startEnter") as String?
            val startExit = animationsMap?.get("startExit") as String?
            val endEnter = animationsMap?.get("endEnter") as String?
            val endExit = animationsMap?.get("endExit") as String?
            val animations = AnimationOptions()
            animations.startEnter = startEnter
            animations.startExit = startExit
            animations.endEnter = endEnter
            animations.endExit = endExit

            // The fallback list becomes a set, so duplicate package names collapse. Element types
            // are not checked here; buildCustomTabsIntent casts the set to Set<String> later.
            val browserMap = map["browser"] as Map<*, *>?
            val browser = BrowserOptions(
                browserMap?.get("prefersExternalBrowser") as Boolean?,
                browserMap?.get("prefersDefaultBrowser") as Boolean?,
                (browserMap?.get("fallbackCustomTabs") as List<*>?)?.toSet(),
                browserMap?.get("headers") as Map<*, *>?,
                browserMap?.get("sessionPackageName") as String?
            )

            // Partial sizes arrive as Double dp values, and the enum-like settings and the corner
            // radius as Long. Ranges are checked only when the intent is built.
            val partialMap = map["partial"] as Map<*, *>?
            val initialHeight = partialMap?.get("initialHeight") as Double?
            val activityHeightResizeBehavior =
                (partialMap?.get("activityHeightResizeBehavior") as Long?)?.toInt()
            val initialWidth = partialMap?.get("initialWidth") as Double?
            val activitySideSheetBreakpoint = partialMap?.get("activitySideSheetBreakpoint") as Double?
            val activitySideSheetMaximizationEnabled =
                partialMap?.get("activitySideSheetMaximizationEnabled") as Boolean?
            val activitySideSheetPosition =
                (partialMap?.get("activitySideSheetPosition") as Long?)?.toInt()
            val activitySideSheetDecorationType =
                (partialMap?.get("activitySideSheetDecorationType") as Long?)?.toInt()
            val activitySideSheetRoundedCornersPosition =
                (partialMap?.get("activitySideSheetRoundedCornersPosition") as Long?)?.toInt()
            val backgroundInteractionEnabled = partialMap?.get("backgroundInteractionEnabled") as Boolean?
            val cornerRadius = (partialMap?.get("cornerRadius") as Long?)?.toInt()
            val partial = PartialOptions()
            partial.initialHeight = initialHeight
            partial.activityHeightResizeBehavior = activityHeightResizeBehavior
            partial.initialWidth = initialWidth
            partial.activitySideSheetBreakpoint = activitySideSheetBreakpoint
            partial.activitySideSheetMaximizationEnabled = activitySideSheetMaximizationEnabled
            partial.activitySideSheetPosition = activitySideSheetPosition
            partial.activitySideSheetDecorationType = activitySideSheetDecorationType
            partial.activitySideSheetRoundedCornersPosition = activitySideSheetRoundedCornersPosition
            partial.cornerRadius = cornerRadius
            partial.backgroundInteractionEnabled = backgroundInteractionEnabled

            // The argument order must match the TabOptions constructor, because most neighbouring
            // parameters share the type Boolean? and a swap would still compile.
            return TabOptions(
                colorSchemes,
                urlBarHidingEnabled,
                shareState,
                showTitle,
                instantAppsEnabled,
                bookmarksButtonEnabled,
                downloadButtonEnabled,
                shareIdentityEnabled,
                closeButton,
                animations,
                browser,
                partial
            )
        }

        // The argument is wrapped as the value while the kind is always 5. For example, ofKind(3)
        // gives kind 5 holding ValueBox.of(IntValues.of(3)).
        @JvmStatic
        fun ofKind(i: Int): BrowserOptionsHolder {
            return BrowserOptionsHolder(5, ValueBox.of(IntValues.of(i)))
        }

        // Kind 2 needs the audio builder that setUsageValue and buildAudioAttributes cast to, and
        // kind 26 needs the ResourceResolver that buildCustomTabsIntent casts to. Kind 17 starts
        // empty, and any unlisted kind gets the shared EmptyCollection.INSTANCE.
        private fun createInitialValue(kind: Int): Any? = when (kind) {
            2 -> AudioAttributes.Builder()
            8 -> ValueStore()
            17 -> null
            26 -> ResourceResolver()
            else -> EmptyCollection.INSTANCE
        }

    }

    private fun ignoreFailure(error: Throwable) {}

    /**
     * Only kinds 9, 11, 12, 22 and 23 react to a failure; every other kind ignores it.
     */
    override fun onFailure(error: Throwable) {
        when (this.kind) {
            9 -> {
                // Kind 9 shuts a camera client down. It first runs a dispatch task on the main
                // thread, and only then drops the client's registry entries and initialization
                // state.
                val client = this.value as CameraClient
                val task = DispatchRunnable(16, client)
                // On the main thread the task runs inline, because posting and then waiting there
                // would block the very looper that has to run it.
                if (Threads.isMainThread()) {
                    task.run()
                } else {
                    // Run the task on the main thread and wait for it.
                    val latch = CountDownLatch(1)
                    // Handler.post returns false when the main looper cannot accept the task, and
                    // checkState turns that into an exception instead of waiting for a latch that
                    // would never count down.
                    Checks.checkState(
                        Handler(Looper.getMainLooper()).post(LatchedRunnable(4, task, latch)),
                        "Unable to post to main thread")
                    try {
                        // The wait lasts at most 30000 ms; a false return from await means the
                        // task never finished and raises IllegalStateException. An interrupt is
                        // rethrown as InterruptedFailure.
                        if (!latch.await(30000L, TimeUnit.MILLISECONDS)) {
                            throw IllegalStateException("Timeout to wait main thread execution")
                        }
                    } catch (e: InterruptedException) {
                        throw InterruptedFailure(e)
                    }
                }
                // Without a processor holder there is nothing to stop, and the client gets the
                // already completed CompletedFutures.EMPTY.
                val holder = client.cameraHolder as CameraProcessorHolder?
                val future: ResultFuture =
                    if (holder != null) {
                        // Drop the registry entries owned by this client, keeping the order of the rest.
                        val callbacks = holder.registry.entries
                        // This is an in-place compaction: each entry not owned by the client moves
                        // down to index kept. For [A, B, C, D] with A and C owned, B goes to 0 and
                        // D to 1, and idx ends as 2. An empty list leaves idx at 0.
                        val lastIndex = Helpers.lastIndex(callbacks)
                        var idx = 0
                        if (lastIndex >= 0) {
                            var kept = 0
                            while (true) {
                                val ctx = callbacks[idx]
                                if (!ctx.owner.equals(client)) {
                                    if (kept != idx) {
                                        callbacks[kept] = ctx
                                    }
                                    kept++
                                }
                                // On the last element, idx takes the count of kept entries, which
                                // is where the trailing removal starts.
                                if (idx == lastIndex) {
                                    idx = kept
                                    break
                                }
                                idx++
                            }
                        }
                        // When every entry was kept, idx equals size and nothing is removed. In
                        // the example above, indices 3 and then 2 are removed, leaving [B, D].
                        if (idx < callbacks.size) {
                            val first = idx
                            var last = Helpers.lastIndex(callbacks)
                            if (first <= last) {
                                while (true) {
                                    // Removing from the end means no remaining element shifts, so
                                    // each index stays valid inside the loop.
                                    callbacks.removeAt(last)
                                    if (last == first) break
                                    last--
                                }
                            }
                        }
                        val cameraProc = client.cameraHolder as CameraProcessorHolder
                        // State changes happen under the processor lock. Removing messages posted
                        // with the "retry_token" token cancels queued retries, so none run after
                        // shutdown.
                        synchronized(cameraProc.lock) {
                            cameraProc.handler.removeCallbacksAndMessages("retry_token")
                            // Ordinal 0 only marks the processor shut down and returns a completed
                            // future. Ordinal 1 throws. Ordinals 2 and 3 mark it shut down,
                            // release the tracker and create a new shutdown future. Any other
                            // ordinal returns the stored shutdownFuture unchanged.
                            val state = InitStates.ordinalOf(cameraProc.initState)
                            if (state != 0) {
                                if (state == 1) {
                                    throw IllegalStateException(
                                        "CameraX could not be shutdown when it is initializing.")
                                }
                                if (state == 2 || state == 3) {
                                    cameraProc.initState = InitStates.SHUT_DOWN.ordinal
                                    CameraProcessorHolder.releaseTracker(cameraProc.tracker)
                                    cameraProc.shutdownFuture =
                                        CallbackFutures.create(DispatchResolver(10, cameraProc))
                                }
                                cameraProc.shutdownFuture
                            } else {
                                cameraProc.initState = InitStates.SHUT_DOWN.ordinal
                                CompletedFutures.EMPTY
                            }
                        }
                    } else CompletedFutures.EMPTY
                // The client's fields are reset together under its own lock. The stored future
                // lets later callers wait for shutdown to finish.
                synchronized(client.lock) {
                    client.pendingInit = null
                    client.shutdownFuture = future
                    client.cache.clear()
                    client.bindings.clear()
                }
                // The update is called after client.lock is released.
                client.update(null, null)
            }
            11 -> {
                // Kind 11 ends a recording because encoding failed. checkState requires an active
                // recording, and a recording that is already finished is left alone, so it is
                // never finalized twice.
                val videoSession = this.value as VideoEncoderHolder
                Checks.checkState(videoSession.activeRecording != null, "In-progress recording shouldn't be null")
                if (videoSession.activeRecording.finished) {
                    return
                }
                Utils.logDebug("Recorder", "Encodings end with error: $error")
                // Error type 8 is chosen when no source error was recorded and 6 when one was; the
                // failure itself is passed as the cause.
                var errorType = if (videoSession.sourceError == null) 8 else 6
                videoSession.finalizeRecording(errorType, error)
            }
            // Kind 12 logs the configuration failure and then terminates its encoder session.
            12 -> {
                Utils.logWarning("VideoEncoderSession", "VideoEncoder configuration failed.", error)
                (this.value as EncoderSession).terminate()
            }
            // Kinds 22 and 23 close their output or input surface when the failure arrives.
            22 -> (this.value as OutputSurface).close()
            23 -> (this.value as InputSurface).close()
        }
    }

    // Feature API override
    override fun getFeatures(): Array<String> =
        (this.value as WebViewProviderFactoryBoundaryInterface).supportedFeatures

    // Statics API override
    override fun getStatics(): StaticsBoundaryInterface = Helpers.castBoundary(
        StaticsBoundaryInterface::class.java,
        (this.value as WebViewProviderFactoryBoundaryInterface).statics) as StaticsBoundaryInterface

    /**
     * Used as the binding callback of a kind 27 holder. An error code of 0 means success, and the
     * remote service is then requested with the client's scopes; this cast requires a
     * ScopedServiceClient.
     */
    override fun onServiceBinding(result: ConnectionOutcome) {
        val client = this.value as ServiceClient
        if (result.errorCode == 0) {
            client.requestRemoteService(null, (client as ScopedServiceClient).scopes)
            return
        }
        // On a failed binding, the failure listener, if one is set, is told about the outcome; the
        // listener's own value must be a FailureListener.
        val listener = client.failureListener
        if (listener != null) {
            (listener.value as FailureListener).onConnectionFailed(result)
        }
    }

    /**
     * Kinds 9, 12, 22 and 23 do nothing on success. Kind 11 finalizes the recording. Every other
     * kind treats value as a CompletionTask and runs it.
     */
    override fun onSuccess(result: Any?) {
   when (this.kind) {
            9 -> {
            }
            12 -> {
            }
            11 -> {
                Utils.logDebug("Recorder", "Encodings end successfully.")
                val videoSession = this.value as VideoEncoderHolder
                // The stop code and cause saved on the holder earlier decide how the recording is
                // finalized after a successful encoding.
                videoSession.finalizeRecording(videoSession.stopErrorCode, videoSession.stopErrorCause)
            }
            22 -> {
            }
            23 -> {
            }
            else -> {
                val future = this.value as CompletionTask
                future.run()
            }
        }
    }

    suspend fun awaitPending() {
        // Always fails with a NullPointerException.
        throw NullPointerException()
    }

    /**
     * Requires a kind 2 holder. Each call builds a new AudioAttributes from the builder's current
     * settings and wraps it in the API 21 implementation.
     */
    fun buildAudioAttributes(): AudioAttributesImpl {
        val builtAttributes = (this.value as AudioAttributes.Builder).build()
        return AudioAttributesImplApi21(builtAttributes)
    }

    /**
     * Creates a new custom tabs intent from the options.
     *
     * @param context for getting resources.
     * @param options for creating the `CustomTabsIntent`.
     * @param sessionProvider for finding custom tab color schemes.
     * @return A new `CustomTabsIntent`.
     */
    fun buildCustomTabsIntent(
        context: Context,
        options: TabOptions,
        sessionProvider: SessionProvider
       ): TabIntent {
        // The value must be a ResourceResolver, as kind 26 supplies; any other holder fails here
        // before any option is read.
        val resolver = this.value as ResourceResolver
        // Merging ColorSchemeOptions.
        val sessionName = options.browser.sessionPackageName
        // A null session name, or a name with no entry in sessionProvider.sessions, gives a null
        // record, and the builder then starts without session color params.
        val record =
            if (sessionName == null) null else sessionProvider.sessions[sessionName]
        val colorSchemeBuilder = TabIntentBuilder(record?.colorParams)

        // Merging ColorSchemeOptions done.
        // Merging CustomTabsOptions.
        val otherColorSchemeOptions = options.colorSchemes
        // Set color scheme.
        val colorScheme = otherColorSchemeOptions.colorScheme
        // Only 0, 1 or 2 are accepted; for example, 3 throws IllegalArgumentException before
        // anything is written.
        colorScheme?.let {
            val intArgValue = it
            if (intArgValue < 0 || intArgValue > 2) {
                throw java.lang.IllegalArgumentException("Invalid value for the colorScheme argument")
            }
            colorSchemeBuilder.intent.putExtra("androidx.browser.customtabs.extra.COLOR_SCHEME", intArgValue)
        }

        // Set custom color schemes.
        otherColorSchemeOptions.lightParams?.let { colorSchemeBuilder.setColorSchemeParams(1, it) }
        otherColorSchemeOptions.darkParams?.let { colorSchemeBuilder.setColorSchemeParams(2, it) }
        // Set the default color scheme params.
        otherColorSchemeOptions.defaultParams?.let {
            // The default params are converted with toDefaultParams and assigned as a whole,
            // unlike the light and dark params, which are set per scheme.
            colorSchemeBuilder.defaultColorParams = it.toDefaultParams()
        }
        // Set URL bar hiding.
        options.urlBarHidingEnabled?.let {
            colorSchemeBuilder.intent
                .putExtra("android.support.customtabs.extra.ENABLE_URLBAR_HIDING", it)
        }

        // Set the share button state.
        options.shareState?.let {
            // The value is checked to be in 0..2 and also stored on the builder. State 1 writes
            // true to the share-menu extra, state 2 writes false, and state 0 removes the extra.
            val stateArgValue = it.toInt()
            if (stateArgValue < 0 || stateArgValue > 2) {
                throw IllegalArgumentException("Invalid value for the shareState argument")
            }
            colorSchemeBuilder.shareState = stateArgValue
            when (stateArgValue) {
                1 ->
                    colorSchemeBuilder.intent
                        .putExtra("android.support.customtabs.extra.SHARE_MENU_ITEM", true)
                2 ->
                    colorSchemeBuilder.intent
                        .putExtra("android.support.customtabs.extra.SHARE_MENU_ITEM", false)
                else ->
                    colorSchemeBuilder.intent
                        .removeExtra("android.support.customtabs.extra.SHARE_MENU_ITEM")
            }
        }

        // Set the title visibility.
        options.showTitle?.let {
            // The boolean is encoded as the integer 1 or 0, as this extra expects.
            colorSchemeBuilder.intent
                .putExtra(
                    "android.support.customtabs.extra.TITLE_VISIBILITY",
                    if (it) 1 else 0)
        }

        // Set instant apps behavior.
        options.instantAppsEnabled?.let { colorSchemeBuilder.instantAppsEnabled = it }

        // Set the bookmarks button.
        options.bookmarksButtonEnabled?.let {
            // The extra disables the button, so it receives the negation: enabled true writes
            // false.
            colorSchemeBuilder.intent
                .putExtra("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_STAR_BUTTON", !it)
        }

        // Set the download button.
        options.downloadButtonEnabled?.let {
            colorSchemeBuilder.intent
                .putExtra(
                    "org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_DOWNLOAD_BUTTON", !it)
        }

        // Set if to allow sharing the current identity.
        options.shareIdentityEnabled?.let { colorSchemeBuilder.shareIdentityEnabled = it }

        // Merging CustomTabsOptions done.
        // Merging CloseButtonOptions.
        val otherCloseButtonOptions = options.closeButton
        // Set the close button icon.
        otherCloseButtonOptions.icon?.let {
            // The icon name is looked up among drawable resources. An id of 0 means it was not
            // found, and no icon extra is added.
            val customIconName = it
            var bitmap: Bitmap? = null
            val resourceId = ResourceResolver.findResourceId(context, "drawable", customIconName)
            if (resourceId != 0) {
                val drawable = context.getDrawable(resourceId)
                if (drawable != null) {
                    val intrinsicWidth = drawable.intrinsicWidth
                    val intrinsicHeight = drawable.intrinsicHeight
                    // A BitmapDrawable's bitmap is reused when it already has the intrinsic size,
                    // and otherwise scaled to that size with filtering.
                    if (drawable is BitmapDrawable) {
                        val oldBitmap = drawable.bitmap
                        if (oldBitmap == null) {
                            // A BitmapDrawable without a bitmap throws rather than silently
                            // skipping the icon.
                            throw IllegalArgumentException("bitmap is null")
                        }
                        // Do nothing if the bitmap dimensions are already correct.
                        bitmap =
                            if (intrinsicWidth == oldBitmap.width &&
                                intrinsicHeight == oldBitmap.height) {
                                oldBitmap
                            } else {
                                Bitmap.createScaledBitmap(
                                    oldBitmap, intrinsicWidth, intrinsicHeight, true)
                            }
                    } else {
                        // Not a BitmapDrawable: draw it into a new bitmap.
                        val bounds = drawable.bounds
                        // The current bounds are saved so the drawable can be put back after it is
                        // drawn at the origin into the new bitmap.
                        val left = bounds.left
                        val top = bounds.top
                        val right = bounds.right
                        val bottom = bounds.bottom
                        // Bitmap.createBitmap throws IllegalArgumentException when the intrinsic
                        // width or height is 0 or less, which happens for drawables without an
                        // intrinsic size.
                        bitmap = Bitmap.createBitmap(
                            intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
                        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                        drawable.draw(Canvas(bitmap))
                        drawable.setBounds(left, top, right, bottom)
                    }
                }
            }
            if (bitmap != null) {
                colorSchemeBuilder.intent
                    .putExtra("android.support.customtabs.extra.CLOSE_BUTTON_ICON", bitmap)
            }
        }

        // Set the close button position.
        otherCloseButtonOptions.position?.let {
            // The close button position must be 0, 1 or 2.
            val positionArgValue = it
            if (positionArgValue < 0 || positionArgValue > 2) {
                throw IllegalArgumentException("Invalid value for the position argument")
            }
            colorSchemeBuilder.intent
                .putExtra(
                    "androidx.browser.customtabs.extra.CLOSE_BUTTON_POSITION", positionArgValue)
        }

        // Merging CloseButtonOptions done.
        // Merging AnimationOptions.
        val otherAnimationOptions = options.animations
        // The start animation is applied only when both the enter and the exit resources resolve
        // to nonzero ids; if either name is missing or unknown, neither is applied.
        val openerEnterAnimation = otherAnimationOptions.startEnter
        val openerEnterResId = ResourceResolver.findResourceId(context, "anim", openerEnterAnimation)
        val openerExitAnimation = otherAnimationOptions.startExit
        val openerExitResId = ResourceResolver.findResourceId(context, "anim", openerExitAnimation)
        if (openerEnterResId != 0 && openerExitResId != 0) {
            val options =
                ActivityOptions.makeCustomAnimation(context, openerEnterResId, openerExitResId)
            colorSchemeBuilder.startAnimation = options
        }
        // Set up the exit animation.
        val startedEnterAnimation = otherAnimationOptions.endEnter
        val startedEnterResId = ResourceResolver.findResourceId(context, "anim", startedEnterAnimation)
        val startedExitAnimation = otherAnimationOptions.endExit
        val startedExitResId = ResourceResolver.findResourceId(context, "anim", startedExitAnimation)
        // The exit animation needs the same pair of nonzero ids, and it travels in the intent as a
        // bundle rather than as builder state.
        if (startedEnterResId != 0 && startedExitResId != 0) {
            val options =
                ActivityOptions.makeCustomAnimation(context, startedEnterResId, startedExitResId)
            colorSchemeBuilder.intent.putExtra(
                "android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE",
                options.toBundle())
        }
        // Merging AnimationOptions done.
        // Merging PartialCustomTabsOptions.
        val otherPartialOptions = options.partial
        // Set the initial height if given.
        otherPartialOptions.initialHeight?.let {
            // Rounds dp to the nearest pixel. For example, 100.3 dp at density 2.0 gives 200.6 +
            // 0.5 = 201.1, truncated to 201.
            val heightDpValue: Double = it
            // Convert the size to pixels based on the device's pixel ratio.
            val heightPxValue =
                (heightDpValue * context.resources.displayMetrics.density + 0.5).toInt()
            val activityHeightResizeBehaviorArgValue = otherPartialOptions.activityHeightResizeBehavior
            // A missing resize behavior falls back to 0.
            if (activityHeightResizeBehaviorArgValue == null) {
                colorSchemeBuilder.setInitialActivityHeight(heightPxValue, 0)
            } else {
                colorSchemeBuilder.setInitialActivityHeight(heightPxValue, activityHeightResizeBehaviorArgValue)
            }
        }

        // Set the initial width if given.
        otherPartialOptions.initialWidth?.let {
            val widthDpValue: Double = it
            // Convert the size to pixels based on the device's pixel ratio.
            val widthPxValue =
                (widthDpValue * context.resources.displayMetrics.density + 0.5).toInt()
            // Very small widths round down to zero and are rejected. For example, 0.2 dp at
            // density 2.0 gives 0.4 + 0.5 = 0.9, which becomes 0 and throws.
            if (widthPxValue <= 0) {
                throw IllegalArgumentException("Invalid value for the initialWidthPx argument")
            }
            colorSchemeBuilder.intent
                .putExtra(
                    "androidx.browser.customtabs.extra.INITIAL_ACTIVITY_WIDTH_PX", widthPxValue)
        }

        // Set the side sheet breakpoint.
        otherPartialOptions.activitySideSheetBreakpoint?.let {
            // The breakpoint stays in dp and is truncated, not rounded, so 599.9 becomes 599;
            // values below 1 throw.
            val breakpointDpValue = it.toInt()
            if (breakpointDpValue <= 0) {
                throw IllegalArgumentException("Invalid value for the initialWidthPx argument")
            }
            colorSchemeBuilder.intent
                .putExtra(
                    "androidx.browser.customtabs.extra.ACTIVITY_SIDE_SHEET_BREAKPOINT_DP",
                    breakpointDpValue)
        }

        // Set the maximization option.
        otherPartialOptions.activitySideSheetMaximizationEnabled?.let {
            colorSchemeBuilder.intent
                .putExtra("androidx.browser.customtabs.extra.ACTIVITY_SIDE_SHEET_ENABLE_MAXIMIZATION", it)
        }

        // Set the side sheet position.
        otherPartialOptions.activitySideSheetPosition?.let {
            // The side sheet position must be in 0..2.
            val dialogPositionValue = it
            if (dialogPositionValue < 0 || dialogPositionValue > 2) {
                throw IllegalArgumentException("Invalid value for the sideSheetPosition argument")
            }
            colorSchemeBuilder.intent
                .putExtra(
                    "androidx.browser.customtabs.extra.ACTIVITY_SIDE_SHEET_POSITION",
                    dialogPositionValue)
        }

        // Set the custom tab's decoration type.
        otherPartialOptions.activitySideSheetDecorationType?.let {
            // The decoration type allows 0..3, one value more than the other side sheet settings.
            val decorationValue = it
            if (decorationValue < 0 || decorationValue > 3) {
                throw IllegalArgumentException("Invalid value for the decorationType argument")
            }
            colorSchemeBuilder.intent
                .putExtra(
                    "androidx.browser.customtabs.extra.ACTIVITY_SIDE_SHEET_DECORATION_TYPE",
                    decorationValue)
        }

        // Set the custom tab's rounded corners position.
        otherPartialOptions.activitySideSheetRoundedCornersPosition?.let {
            // The rounded corners position must be in 0..2.
            val roundedCornersValue = it
            if (roundedCornersValue < 0 || roundedCornersValue > 2) {
                throw IllegalArgumentException(
                    "Invalid value for the roundedCornersPosition./ argument")
            }
            colorSchemeBuilder.intent
                .putExtra(
                    "androidx.browser.customtabs.extra.ACTIVITY_SIDE_SHEET_ROUNDED_CORNERS_POSITION",
                    roundedCornersValue)
        }

        // Set the toolbar corner radius.
        otherPartialOptions.cornerRadius?.let {
            // The corner radius must be within 0..16 dp inclusive; for example, 17 throws.
            val cornerRadiusValue = it
            if (cornerRadiusValue < 0 || cornerRadiusValue > 16) {
                throw IllegalArgumentException("Invalid value for the cornerRadiusDp argument")
            }
            colorSchemeBuilder.intent
                .putExtra(
                    "androidx.browser.customtabs.extra.TOOLBAR_CORNER_RADIUS_DP",
                    cornerRadiusValue)
        }

        // Set background interaction behavior.
        otherPartialOptions.backgroundInteractionEnabled?.let {
            // The extra disables background interaction, so enabled true writes false.
            colorSchemeBuilder.intent
                .putExtra(
                    "androidx.browser.customtabs.extra.DISABLE_BACKGROUND_INTERACTION",
                    !it)
        }

        // Merging PartialCustomTabsOptions done.
        // Build the intent.
        val tabbedIntent = colorSchemeBuilder.build()

        // Headers are added to the built intent as a bundle, after the builder has finished.
        val intent = tabbedIntent.intent
        val headers = options.browser.headers
        if (headers != null) {
            intent.putExtra("com.android.browser.headers", MapParser.toBundle(headers))
        }
        // The package is chosen in order: a package already set by the builder wins, then the
        // session name, then a package resolved from the candidate list.
        if (intent.getPackage() != null) {
            return tabbedIntent
        }
        if (sessionName != null) {
            intent.setPackage(sessionName)
            return tabbedIntent
        }
        val browserOptions = options.browser
        // Wrapping the set in a holder runs the kind 16 constructor check, so a fallback set that
        // contains a package from BrowserPackages.CHROME_PACKAGES throws here. The Set<String>
        // cast does not check elements.
        val externalPackages =
            if (browserOptions.fallbackCustomTabs == null) BrowserOptionsHolder(BrowserPackages.getNonChromePackages(context))
            else BrowserOptionsHolder(browserOptions.fallbackCustomTabs as Set<String>)
        // Only an explicit true for prefersDefaultBrowser passes false to resolvePackage; a null
        // or false preference passes true.
        if (browserOptions.prefersDefaultBrowser == true) {
            intent.setPackage(Utils.resolvePackage(context, false, externalPackages))
        } else {
            intent.setPackage(Utils.resolvePackage(context, true, externalPackages))
        }
        return tabbedIntent
    }

    /**
     * Reads the free bytes on the filesystem that holds the output file's parent folder, which
     * needs a kind 19 holder. A null or foreign value throws AssertionError, which is not caught.
     * A RuntimeException, including the NullPointerException from a missing parent folder, is
     * logged and reported as Long.MAX_VALUE.
     */
    val availableStorage: Long
        get() {
            val options = this.value as RecordingOutput?
            try {
                if (options !is RecordingOutput) {
                    throw AssertionError("Unknown OutputOptions: $options")
                }
                val parentFolder: File = options.fileOutput.file.getParentFile()!!
                val path = parentFolder.getPath()
                val stat = StatFs(path)
                return stat.availableBytes
            } catch (e: RuntimeException) {
                Utils.logWarning("OutputStorageImpl", "Fail to access the available bytes.", e)
            }
            return Long.MAX_VALUE
        }

    /**
     * Casts the converter returned by the provider factory value to the boundary interface with
     * Helpers.castBoundary, the same way getStatics does.
     */
    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface =
        Helpers.castBoundary(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (this.value as WebViewProviderFactoryBoundaryInterface).webkitToCompatConverter)
                as WebkitToCompatConverterBoundaryInterface

    /**
     * A listener marked keepRegistered stays registered. Otherwise it is removed while holding the
     * lock of the listener collection itself, so the removal does not interleave with other code
     * that locks the same collection.
     */
    fun removeListener(listener: RemovableListener) {
        if (!listener.keepRegistered) {
            val listenerList = this.value as androidx.core.app.ListenerList
            synchronized(listenerList.listeners) {
                listenerList.listeners.remove(listener)
            }
        }
    }

    /**
     * The atomic swap sets CREATED whatever the previous state was. If the previous state was
     * CREATING, the exception comes after the swap, so the stored state is CREATED either way.
     */
    fun markCreated() {
        val state = this.value as AtomicValue
        val prev = AtomicValue.UPDATER.getAndSet(state, CreationState.CREATED)
        if (prev == CreationState.CREATING) {
            throw NullPointerException()
        }
    }

    /**
     * Forwards the flag to the WebView settings boundary object held as the value.
     */
    fun setPaymentEnabled(enabled: Boolean) {
        (this.value as WebSettingsBoundaryInterface).setPaymentRequestEnabled(enabled)
    }

    /**
     * Requires a kind 2 holder and returns this, so usage can be chained with other builder calls
     * before buildAudioAttributes.
     */
    fun setUsageValue(value: Int): BrowserOptionsHolder {
        var resolvedValue = value
        // USAGE_ASSISTANT is passed on as USAGE_ASSISTANCE_NAVIGATION_GUIDANCE. Every other value
        // is passed through unchanged.
        if (value == AudioAttributes.USAGE_ASSISTANT) resolvedValue = AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE
        (this.value as AudioAttributes.Builder).setUsage(resolvedValue)
        return this
    }

    /**
     * Same as setUsageValue, including the USAGE_ASSISTANT mapping.
     */
    fun setUsage(value: Int): BrowserOptionsHolder { return setUsageValue(value) }

    /**
     * Takes the pending value and clears it in one step under the tracker's lock. A null snapshot
     * means nothing is pending, and the method returns at once.
     */
    fun flushPending() {
        val state = this.value as ValueTracker
        synchronized(state.pendingValue) {
            val snapshot = state.pendingValue.getAndSet(null) ?: return
            // Refreshes only when the pending snapshot differs from the current value. For
            // example, a pending 5 with a current 5 is simply dropped, while a pending 5 with a
            // current 4 triggers refresh.
            if (snapshot != state.currentValue()) {
                state.refresh()
                return
            }
        }
    }
}
