/*
 * Optional rendering callbacks; both default to doing nothing.
 */
package live.hms.videoview

interface VideoViewStateChangeListener {
    fun onResolutionChange(width: Int, height: Int) = Unit
    fun onFirstFrameRendered() = Unit
}
