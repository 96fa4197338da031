package live.hms.videoview

/**
 * Held by [VideoTrackManager]; it calls no member of it.
 */
interface ResolutionChangeListener
