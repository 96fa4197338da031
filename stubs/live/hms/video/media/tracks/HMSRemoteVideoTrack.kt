// Stand-in for the call SDK's remote video track: its simulcast layers and the layer it receives.
package live.hms.video.media.tracks

import live.hms.video.media.settings.HMSLayer
import live.hms.video.media.settings.HMSSimulcastLayerDefinition
import org.webrtc.VideoSink

class HMSRemoteVideoTrack(
    trackId: String,
    val ssrc: Long,
    val layerDefinition: List<HMSSimulcastLayerDefinition>?,
    private var selectedLayer: HMSLayer = HMSLayer.HIGH
) : HMSVideoTrack(trackId) {
    val layer: HMSLayer get() = selectedLayer

    fun setLayer(layer: HMSLayer) {
        selectedLayer = layer
    }

    fun addSinkInternal(sink: VideoSink, layer: HMSLayer) {
        addSink(sink)
        setLayer(layer)
    }
}
