package live.hms.videoview

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import live.hms.video.media.tracks.HMSVideoTrack
import org.webrtc.SurfaceViewRenderer

/**
 * Shows one video track of a call in a [SurfaceViewRenderer] that fills the view.
 */
class HMSVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val surfaceViewRenderer = SurfaceViewRenderer(context)
    private val videoTrackManager = VideoTrackManager(surfaceViewRenderer)
    private val zoomPanManager = ZoomPanManager(context, object : ZoomPanManager.ZoomPanCallBack {
        override fun onMatrixUpdate(matrix: Matrix) = with(surfaceViewRenderer) {
            val values = FloatArray(9).also { matrix.getValues(it) }
            scaleX = values[Matrix.MSCALE_X]
            scaleY = values[Matrix.MSCALE_Y]
            translationX = values[Matrix.MTRANS_X]
            translationY = values[Matrix.MTRANS_Y]
        }
    })

    init {
        addView(surfaceViewRenderer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        surfaceViewRenderer.pivotX = 0f
        surfaceViewRenderer.pivotY = 0f
    }

    fun addTrack(track: HMSVideoTrack) = videoTrackManager.addTrack(track)

    fun removeTrack() = videoTrackManager.removeTrack()

    fun getVideoTrack(): HMSVideoTrack? = videoTrackManager.currentTrack

    fun disableAutoSimulcastLayerSelect(disable: Boolean) = videoTrackManager.disableAutoSimulcastLayerSelect(disable)

    fun setVideoViewStateChangeListener(listener: VideoViewStateChangeListener?) =
        videoTrackManager.setVideoViewStateChangeListener(listener)

    fun enableZoomAndPan(enable: Boolean) = zoomPanManager.enableZoomAndPan(enable)

    fun isZoomAndPanEnabled() = zoomPanManager.isZoomEnabled()

    fun resetZoomAndPan() = zoomPanManager.resetZoomAndPan()

    fun getCurrentZoom() = zoomPanManager.getCurrentZoom()

    fun setCurrentZoom(zoom: Float) = zoomPanManager.setCurrentZoom(zoom)

    fun setMaxZoom(zoom: Float) = zoomPanManager.setMaxZoom(zoom)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        videoTrackManager.onSizeChanged(w, h)
        zoomPanManager.setContainerSize(w, h)
    }

    // While zoom and pan is enabled the view keeps the gesture; otherwise touches pass through.
    override fun onTouchEvent(event: MotionEvent) = zoomPanManager.shouldInterceptGesture(event) || super.onTouchEvent(event)
}
