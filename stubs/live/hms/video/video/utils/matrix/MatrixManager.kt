// Stand-in for the call SDK's matrix manager: zoom (about a focus, from 1 to maxZoom) and pan
// (kept so the video covers the container) in one Matrix, each change handed to the callback.
package live.hms.video.video.utils.matrix

import android.graphics.Matrix

// The second argument is the matrix's owner, which the stand-in does not need.
class MatrixManager(private val callback: Callback, @Suppress("UNUSED_PARAMETER") owner: Any) {
    interface Callback {
        fun onMatrixUpdate(matrix: Matrix)
    }

    var maxZoom = Float.MAX_VALUE
    private val matrix = Matrix()
    private val values = FloatArray(9)
    private var width = 0
    private var height = 0

    fun setContainerSize(width: Int, height: Int, reset: Boolean) {
        this.width = width
        this.height = height
        if (reset) reset() else update()
    }

    fun reset() {
        matrix.reset()
        update()
    }

    fun zoom(factor: Float, focusX: Float, focusY: Float) {
        matrix.getValues(values)
        val scale = maxOf(1f, minOf(maxZoom, values[Matrix.MSCALE_X] * factor)) / values[Matrix.MSCALE_X]
        matrix.postScale(scale, scale, focusX, focusY)
        update()
    }

    fun pan(dx: Float, dy: Float) {
        matrix.postTranslate(dx, dy)
        update()
    }

    private fun update() {
        matrix.getValues(values)
        val scale = values[Matrix.MSCALE_X]
        val x = values[Matrix.MTRANS_X]
        val y = values[Matrix.MTRANS_Y]
        matrix.postTranslate(x.coerceIn(width * (1 - scale), 0f) - x, y.coerceIn(height * (1 - scale), 0f) - y)
        callback.onMatrixUpdate(Matrix(matrix))
    }
}
