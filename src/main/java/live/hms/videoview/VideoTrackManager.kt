/*
 * Attaches one video track at a time to a SurfaceViewRenderer and, for remote tracks, picks a
 * simulcast layer that fits the view's size. addTrack initialises the renderer with the shared EGL
 * context on first use, detaches the previous track and adds the renderer as a sink of the new
 * one. removeTrack detaches the track and releases the renderer. Size changes and the auto-select
 * toggle both go through dispatchAutoSimulcastLayerUpdate, which uses pendingTrackUpdate as a
 * one-shot flag: a size change that arrives while no track is attached is applied at the next
 * bind. Renderer events are reposted to the main looper before they reach the listener.
 */
package live.hms.videoview

import android.os.Handler
import android.os.Looper
import live.hms.video.media.settings.HMSLayer
import live.hms.video.media.tracks.HMSLocalVideoTrack
import live.hms.video.media.tracks.HMSRemoteVideoTrack
import live.hms.video.media.tracks.HMSVideoTrack
import live.hms.video.utils.SharedEglContext
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer

@Suppress("BooleanMethodIsAlwaysInverted")
class VideoTrackManager(private val surfaceViewRenderer: SurfaceViewRenderer) :
    RendererCommon.RendererEvents {
    private var isAutoSimulcastEnabled = true
    /**
     * Set when a layer pick is due; updateSimulcastLayer does nothing unless it is set, and clears
     * it once it has handled a remote track.
     */
    private var pendingTrackUpdate = false
    var currentTrack: HMSVideoTrack? = null
        private set
    private var isInitialised = false
    private var resolutionChangeListener: ResolutionChangeListener? = null
    private var videoViewStateChangeListener: VideoViewStateChangeListener?=null
    /**
     * Stays -1 until the first onSizeChanged; with -1 no layer fits, so the pick falls back to the
     * last definition.
     */
    private var currentWidth = -1
    private var currentHeight = -1

    /**
     * Turning auto-select back on re-picks at once for a bound remote track; turning it off makes
     * later dispatches return immediately.
     */
    internal fun disableAutoSimulcastLayerSelect(disable: Boolean) {
        isAutoSimulcastEnabled = !disable
        dispatchAutoSimulcastLayerUpdate()
    }

    /**
     * Pick a layer closest to width x height. Pick lower dimension if unavailable
     *
     * @param remoteVideoTrack
     * @param width
     * @param height
     */
    private fun pickTheClosestLayerBasedOnResolution(
        remoteVideoTrack: HMSRemoteVideoTrack,
        width: Int,
        height: Int
    ): HMSLayer? {
        // Returns the first definition that fits inside width x height. For definitions 1280x720,
        // 640x360, 320x180 and a 700x400 view, it returns 640x360; for a 200x100 view nothing
        // fits, so it returns 320x180.
        if (remoteVideoTrack.layerDefinition.isNullOrEmpty()) {
            return null
        }
        var selectedLayer = remoteVideoTrack.layerDefinition.last() // default to the lowest layer
        selectedLayer = remoteVideoTrack.layerDefinition.firstOrNull {
            width >= it.resolution.width && height >= it.resolution.height
        } ?: selectedLayer
        return selectedLayer.layer
    }

    private fun dispatchAutoSimulcastLayerUpdate() {
        // A set flag means a pick is already queued for the next bind, so this call adds nothing.
        if (!isAutoSimulcastEnabled || pendingTrackUpdate) return

        if (currentTrack == null) {
            pendingTrackUpdate = true
        } else if (currentTrack is HMSRemoteVideoTrack) {
            // The flag must be set first, or updateSimulcastLayer would return without picking.
            pendingTrackUpdate = true
            (currentTrack as? HMSRemoteVideoTrack)?.let { remoteVideoTrack ->
                updateSimulcastLayer(remoteVideoTrack, true)
            }
        }
    }

    private fun updateSimulcastLayer(
        videoTrack: HMSVideoTrack,
        setLayer: Boolean
    ): HMSLayer? {

        if (!pendingTrackUpdate || !isAutoSimulcastEnabled) return null

        var layer: HMSLayer? = null

        if (videoTrack is HMSRemoteVideoTrack) {
            layer = pickTheClosestLayerBasedOnResolution(
                videoTrack,
                this.currentWidth,
                this.currentHeight
            )
            // bind passes false because it hands the layer to addSinkInternal instead.
            if (layer != null && setLayer) {
                videoTrack.setLayer(layer)
            }
            // fallthrough for unset layers
            pendingTrackUpdate = false
        }
        // Always null for local tracks.
        return layer
    }

    fun addTrack(track: HMSVideoTrack) {
        safeInit()
        // early return no changes
        if (track is HMSRemoteVideoTrack && currentTrack is HMSRemoteVideoTrack && currentTrack?.trackId == track.trackId && (currentTrack as? HMSRemoteVideoTrack)?.ssrc == track.ssrc) {
            // Same remote trackId and ssrc means the renderer is already a sink of this stream, so
            // it is not removed and added again.
            return
        }
        // Local tracks are matched by trackId only.
        if (track is HMSLocalVideoTrack && currentTrack is HMSLocalVideoTrack && currentTrack?.trackId == track.trackId) {
            return
        }

        // The old track is detached first so the renderer is not left as its sink.
        currentTrack?.let {
            unbind(it)
        }

        bind(track)
    }

    private fun bind(videoTrack: HMSVideoTrack) {

        // set up autosimulcast layer
        val layer: HMSLayer? = updateSimulcastLayer(videoTrack, false)

        if (videoTrack is HMSRemoteVideoTrack) {
            // Falls back to the track's own layer when no pick was made: auto-select off, nothing
            // pending, or no layer definitions.
            videoTrack.addSinkInternal(surfaceViewRenderer, layer ?: videoTrack.layer)
        } else if (videoTrack is HMSLocalVideoTrack) {
            videoTrack.addSink(surfaceViewRenderer)
        }
        currentTrack = videoTrack
    }

    private fun unbind(videoTrack: HMSVideoTrack) {
        videoTrack.removeSink(surfaceViewRenderer)
        currentTrack = null
    }

    /**
     * isInitialised guards against a second init; after safeRelease, the next addTrack initialises
     * the renderer again.
     */
    private fun safeInit() {
        if (!isInitialised) {
            surfaceViewRenderer.init(SharedEglContext.getContext(), this)
            isInitialised = true
        }
    }

    private fun safeRelease() {
        if (isInitialised) {
            surfaceViewRenderer.release()
            isInitialised = false
        }
    }

    /**
     * Posted to the main looper so the listener runs on the UI thread, whatever thread the
     * renderer reports from.
     */
    override fun onFirstFrameRendered() {
        Handler(Looper.getMainLooper()).post {
            videoViewStateChangeListener?.onFirstFrameRendered()
        }
    }

    override fun onFrameResolutionChanged(width: Int, height: Int, rotation: Int) {
        Handler(Looper.getMainLooper()).post {
            videoViewStateChangeListener?.onResolutionChange(width, height)
        }
    }

    internal fun onSizeChanged(width: Int, height: Int) {
        // Repeated layout passes with the same size do not trigger another layer pick.
        if (this.currentWidth == width && this.currentHeight == height) return

        this.currentWidth = width
        this.currentHeight = height
        dispatchAutoSimulcastLayerUpdate()
    }

    /**
     * The renderer is released whether or not a track was attached.
     */
    internal fun removeTrack() {
        if (currentTrack == null) {
            safeRelease()
            return
        }
        currentTrack?.let {
            unbind(it)
        }
        safeRelease()
    }

    internal fun setVideoViewStateChangeListener(videoViewStateChangeListener: VideoViewStateChangeListener?) {
        this.videoViewStateChangeListener = videoViewStateChangeListener
    }

}
