// Stand-in for the call SDK's simulcast layer, which this library does not ship.
package live.hms.video.media.settings

enum class HMSLayer {
    HIGH, MID, LOW
}
