/*
 * Routes touch events to zoom and pan gesture detectors that share one lazily built MatrixManager,
 * and forwards each matrix it produces to the owner's ZoomPanCallBack. Gestures are examined only
 * while zoom is enabled. Container size and maximum zoom go straight to the manager. currentZoom
 * is only stored and read back here.
 */
package live.hms.videoview

import android.content.Context
import android.graphics.Matrix
import android.view.MotionEvent
import live.hms.video.video.utils.gesture.PanGestureDetector
import live.hms.video.video.utils.gesture.ZoomGestureDetector
import live.hms.video.video.utils.matrix.MatrixManager

internal class ZoomPanManager(context: Context, private val zoomPanCallBack: ZoomPanCallBack) :
    MatrixManager.Callback {
    private val matrixManager: MatrixManager by lazy {
        MatrixManager(this, this)
    }

    private val zoomGestureDetector: ZoomGestureDetector by lazy {
        ZoomGestureDetector(
            context,
            matrixManager
        )
    }
    private val panGestureDetector: PanGestureDetector by lazy {
        PanGestureDetector(
            context,
            matrixManager
        )
    }

    /**
     * Starts false, so touches are ignored until enableZoomAndPan or setZoomEnabled turns it on.
     */
    private var isZoomEnabled: Boolean = false
    /**
     * Starts at MAX_ZOOM (3.0). setCurrentZoom sets it and getCurrentZoom returns it.
     */
    private var currentZoom = MAX_ZOOM

    companion object {
        val MIN_ZOOM = 1.0f
        val MAX_ZOOM = 3.0f
    }

    interface ZoomPanCallBack {
        fun onMatrixUpdate(matrix: Matrix)
    }

    override fun onMatrixUpdate(matrix: Matrix) {
        zoomPanCallBack.onMatrixUpdate(matrix)
    }

    internal fun enableZoomAndPan(enableZoomAndPan: Boolean) {
        isZoomEnabled = enableZoomAndPan
    }

    internal fun getCurrentZoom(): Float {
        return currentZoom
    }

    internal fun isZoomEnabled(): Boolean {
        return isZoomEnabled
    }

    internal fun resetZoomAndPan() {
        matrixManager.reset()
    }

    internal fun setContainerSize(width: Int, height: Int) {
        matrixManager.setContainerSize(width, height,true)
    }

    internal fun setCurrentZoom(zoom: Float) {
        currentZoom = zoom
    }

    
    internal fun setMaxZoom(zoom: Float) {
        matrixManager.maxZoom = zoom
    }

    internal fun setZoomEnabled(enableZoom: Boolean) {
        isZoomEnabled = enableZoom
    }

    // return true if we want to intercept the gesture
    internal fun shouldInterceptGesture(event: MotionEvent): Boolean {
        // While zoom is disabled the lazy detectors are not touched, so they are not created.
        if (!isZoomEnabled) return false

        // Both detectors are called before combining, so each sees every event; putting the calls
        // directly inside || would skip the pan detector whenever zoom intercepts.
        val zoomInterceptGesture = zoomGestureDetector.interceptTouch(event)
        val panInterceptGesture = panGestureDetector.interceptTouch(event)

        return zoomInterceptGesture || panInterceptGesture
    }
}
