// Stand-in for the call SDK's shared EGL context: one EglBase, made on first use.
package live.hms.video.utils

import org.webrtc.EglBase

object SharedEglContext {
    private val eglBase: EglBase by lazy { EglBase.create() }

    fun getContext(): EglBase.Context = eglBase.eglBaseContext
}
