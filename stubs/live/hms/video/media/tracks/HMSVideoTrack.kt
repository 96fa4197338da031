// Stand-in for the call SDK's video track: it keeps the sinks that frames would be sent to.
package live.hms.video.media.tracks

import org.webrtc.VideoSink

abstract class HMSVideoTrack(val trackId: String) {
    val sinks = mutableSetOf<VideoSink>()

    fun addSink(sink: VideoSink) {
        sinks.add(sink)
    }

    fun removeSink(sink: VideoSink) {
        sinks.remove(sink)
    }
}
