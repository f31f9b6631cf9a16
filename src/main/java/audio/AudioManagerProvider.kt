/*
 * A no-argument Kotlin function that looks up the audio service on target, which must be a
 * Context; the call throws when the service is null.
 */
package audio

import android.content.Context

/**
 * Each call gives the target's system service for kind 3, the AudioManager.
 */
class AudioManagerProvider(
    @JvmField val kind: Int,
    @JvmField val target: Any,
) : () -> Any {

    override fun invoke(): Any = (target as Context).getSystemService(Context.AUDIO_SERVICE)!!
}
