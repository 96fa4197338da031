// Stand-in for the call SDK's local (camera) video track.
package live.hms.video.media.tracks

class HMSLocalVideoTrack(trackId: String) : HMSVideoTrack(trackId)
