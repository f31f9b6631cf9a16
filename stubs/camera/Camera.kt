// Stand-in for the camera library's encoder-profile values.
package camera

data class AudioProfileInfo(
    val codec: Int, val mediaType: String, val bitrate: Int, val sampleRate: Int,
    val channels: Int, val profile: Int,
)

data class VideoProfileInfo(
    val codec: Int, val mediaType: String, val bitrate: Int, val frameRate: Int, val width: Int,
    val height: Int, val profile: Int, val bitDepth: Int, val chromaSubsampling: Int, val hdrFormat: Int,
)

data class EncoderProfilesInfo(
    val defaultDurationSeconds: Int, val recommendedFileFormat: Int,
    val audioProfiles: List<AudioProfileInfo>, val videoProfiles: List<VideoProfileInfo>,
) {
    companion object {
        @JvmStatic
        fun of(duration: Int, fileFormat: Int, audio: List<AudioProfileInfo>, video: List<VideoProfileInfo>) =
            EncoderProfilesInfo(duration, fileFormat, audio, video)
    }
}
