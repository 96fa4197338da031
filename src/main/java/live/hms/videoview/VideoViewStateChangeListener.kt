package live.hms.videoview

/**
 * Default no-op bodies let implementers override only the events they need.
 */
interface VideoViewStateChangeListener {
    fun onResolutionChange(p0: Int, p1: Int) = Unit
    fun onFirstFrameRendered() = Unit
}
