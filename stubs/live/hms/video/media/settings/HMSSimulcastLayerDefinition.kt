// Stand-in for the call SDK's description of one simulcast layer: the layer and its resolution.
package live.hms.video.media.settings

import android.util.Size

data class HMSSimulcastLayerDefinition(val layer: HMSLayer, val resolution: Size)
