package live.hms.videoview

import android.os.Looper
import android.util.Size
import android.view.MotionEvent.*
import live.hms.video.media.settings.HMSLayer.*
import live.hms.video.media.settings.HMSSimulcastLayerDefinition
import live.hms.video.media.tracks.HMSLocalVideoTrack
import live.hms.video.media.tracks.HMSRemoteVideoTrack
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.webrtc.JavaI420Buffer
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoFrame
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class HMSVideoViewTest {
    private val context = RuntimeEnvironment.getApplication()
    private val view = HMSVideoView(context)
    private val renderer = view.getChildAt(0) as SurfaceViewRenderer
    private val events = mutableListOf<String>()
    private val layers = listOf(HIGH to Size(1280, 720), MID to Size(640, 360), LOW to Size(320, 180))
        .map { HMSSimulcastLayerDefinition(it.first, it.second) }

    @Test
    fun addTrackShowsOneTrackAtATime() {
        val local = HMSLocalVideoTrack("camera")
        view.addTrack(local)
        view.addTrack(HMSLocalVideoTrack("camera"))
        assertSame(local, view.getVideoTrack())
        assertEquals(setOf(renderer), local.sinks)

        val remote = HMSRemoteVideoTrack("peer", 7, layers, LOW)
        view.addTrack(remote)
        view.addTrack(HMSRemoteVideoTrack("peer", 7, layers))
        assertSame(remote, view.getVideoTrack())
        assertEquals(setOf(renderer), remote.sinks)
        assertEquals(LOW, remote.layer)
        assertTrue(local.sinks.isEmpty())
        view.addTrack(HMSRemoteVideoTrack("peer", 8, layers))
        assertTrue(remote.sinks.isEmpty())
    }

    @Test
    fun removeTrackReleasesAndAllowsAnotherAdd() {
        listen()
        view.removeTrack()
        val local = HMSLocalVideoTrack("camera")
        view.addTrack(local)
        renderFrame()
        view.removeTrack()
        assertTrue(local.sinks.isEmpty())
        assertNull(view.getVideoTrack())

        view.addTrack(local)
        renderFrame()
        assertEquals(listOf("first", "4x2", "first", "4x2"), events)
    }

    @Test
    fun sizeChangePicksTheLayerThatFits() {
        val remote = HMSRemoteVideoTrack("peer", 7, layers)
        view.addTrack(remote)
        view.layout(0, 0, 800, 600)
        assertEquals(MID, remote.layer)
        view.disableAutoSimulcastLayerSelect(true)
        view.layout(0, 0, 1920, 1080)
        assertEquals(MID, remote.layer)
        view.disableAutoSimulcastLayerSelect(false)
        assertEquals(HIGH, remote.layer)
        view.layout(0, 0, 100, 100)
        assertEquals(LOW, remote.layer)

        val plain = HMSRemoteVideoTrack("plain", 3, emptyList(), MID)
        view.addTrack(plain)
        view.layout(0, 0, 1920, 1080)
        assertEquals(MID, plain.layer)

        // A size set before any track applies when one is added; an unchanged size sends nothing.
        val manager = VideoTrackManager(SurfaceViewRenderer(context))
        manager.onSizeChanged(800, 600)
        manager.addTrack(remote)
        assertEquals(MID, remote.layer)
        remote.setLayer(LOW)
        manager.onSizeChanged(800, 600)
        assertEquals(LOW, remote.layer)
    }

    @Test
    fun renderEventsReachTheListenerOnTheMainThread() {
        listen()
        view.addTrack(HMSLocalVideoTrack("camera"))
        renderer.onFrame(frame())
        assertTrue(events.isEmpty())
        renderFrame()
        assertEquals(listOf("first", "4x2"), events)
    }

    @Test
    fun pinchZoomsAndDragPansOnlyWhileEnabled() {
        view.layout(0, 0, 1000, 1000)
        view.enableZoomAndPan(true)
        view.setMaxZoom(2f)
        pinch()
        val scale = renderer.scaleX
        assertEquals(2f, scale, 0f)
        assertEquals(3f, view.getCurrentZoom(), 0f)
        // The fingers' midpoint stays in place.
        val x = renderer.translationX
        assertEquals(500f, 500f * scale + x, 0.5f)
        touch(ACTION_DOWN, 500f, 500f)
        touch(ACTION_MOVE, 400f, 450f)
        touch(ACTION_UP, 400f, 450f)
        assertEquals(x - 100f, renderer.translationX, 0.5f)

        view.enableZoomAndPan(false)
        assertFalse(touch(ACTION_DOWN, 350f, 500f))
        pinch()
        assertEquals(scale, renderer.scaleX, 0f)
        view.resetZoomAndPan()
        assertEquals(listOf(1f, 0f, 0f), listOf(renderer.scaleX, renderer.translationX, renderer.translationY))
    }

    private fun listen() = view.setVideoViewStateChangeListener(object : VideoViewStateChangeListener {
        override fun onFirstFrameRendered() {
            if (Looper.myLooper() == Looper.getMainLooper()) events.add("first")
        }

        override fun onResolutionChange(width: Int, height: Int) { events.add("${width}x$height") }
    })

    private fun frame(): VideoFrame {
        val plane = { size: Int -> ByteBuffer.allocateDirect(size) }
        return VideoFrame(JavaI420Buffer.wrap(4, 2, plane(8), 4, plane(2), 2, plane(2), 2, null), 0, 0)
    }

    private fun renderFrame() {
        renderer.onFrame(frame())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun pinch() {
        val second = 1 shl ACTION_POINTER_INDEX_SHIFT
        touch(ACTION_DOWN, 350f, 500f)
        for (spread in 0..200 step 20) {
            touch(if (spread == 0) ACTION_POINTER_DOWN or second else ACTION_MOVE, 350f - spread, 500f, 650f + spread, 500f)
        }
        touch(ACTION_POINTER_UP or second, 150f, 500f, 850f, 500f)
        touch(ACTION_UP, 150f, 500f)
    }

    private var time = 0L

    // Dispatches one event with a pointer at each (x, y) pair.
    private fun touch(action: Int, vararg xy: Float): Boolean {
        time += 10
        val count = xy.size / 2
        val properties = Array(count) { PointerProperties().apply { id = it } }
        val coords = Array(count) { PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }
        return view.dispatchTouchEvent(obtain(0, time, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }
}
