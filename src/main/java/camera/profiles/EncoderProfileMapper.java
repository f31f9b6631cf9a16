package camera.profiles;

import camera.AudioProfileInfo;
import camera.EncoderProfilesInfo;
import camera.VideoProfileInfo;

import characteristics.CameraMetadataReader;

import barcode.camera.DynamicRangeProfile;

import android.hardware.camera2.CameraCharacteristics;
import android.media.EncoderProfiles;

import java.util.ArrayList;
import java.util.List;

import metadata.CameraMetadataSource;

import ranges.DynamicRangeRegistry;

/**
 * Conversão de valores de {@link EncoderProfiles} e dos metadados da câmera.
 */
public abstract class EncoderProfileMapper {

    /**
     * Converte um {@link EncoderProfiles} do Android para {@link EncoderProfilesInfo}.
     *
     * @param profiles perfis de codificação do Android
     * @return perfis convertidos
     */
    public static EncoderProfilesInfo toMediaProfiles(EncoderProfiles profiles) {
        // Mapeamento direto de AudioProfile
        List<AudioProfileInfo> audioList = new ArrayList<>();
        // Each audio profile is copied one-for-one, in the order the platform returns them. An
        // empty list gives an empty audioList.
        List<EncoderProfiles.AudioProfile> audioProfiles = profiles.getAudioProfiles();
        for (EncoderProfiles.AudioProfile ap : audioProfiles) {
            audioList.add(new AudioProfileInfo(
                    ap.getCodec(),
                    ap.getMediaType(),
                    ap.getBitrate(),
                    ap.getSampleRate(),
                    ap.getChannels(),
                    ap.getProfile()
            ));
        }

        // Mapeamento direto de VideoProfile
        List<VideoProfileInfo> videoList = new ArrayList<>();
        // Video profiles are copied the same way, keeping bit depth, chroma subsampling and HDR
        // format.
        List<EncoderProfiles.VideoProfile> videoProfiles = profiles.getVideoProfiles();
        for (EncoderProfiles.VideoProfile vp : videoProfiles) {
            videoList.add(new VideoProfileInfo(
                    vp.getCodec(),
                    vp.getMediaType(),
                    vp.getBitrate(),
                    vp.getFrameRate(),
                    vp.getWidth(),
                    vp.getHeight(),
                    vp.getProfile(),
                    vp.getBitDepth(),
                    vp.getChromaSubsampling(),
                    vp.getHdrFormat()
            ));
        }

        // Duration and file format are passed through unchanged, with both lists built above.
        return EncoderProfilesInfo.of(
                profiles.getDefaultDurationSeconds(),
                profiles.getRecommendedFileFormat(),
                audioList,
                videoList
        );
    }

    /**
     * Busca o perfil de faixa dinâmica 10-bit recomendado para a câmera.
     *
     * @param cameraMetadata metadata da câmera alvo
     * @return {@link DynamicRangeProfile} ou {@code null} quando indisponível
     */
    public static DynamicRangeProfile findTenBitProfile(CameraMetadataSource cameraMetadata) {
        // Only sources that are a CameraMetadataReader are accepted; any other implementation
        // throws ClassCastException. The key yields null when the camera does not publish it.
        Long recommended = ((CameraMetadataReader) cameraMetadata).get(CameraCharacteristics.REQUEST_RECOMMENDED_TEN_BIT_DYNAMIC_RANGE_PROFILE);
        // Null is returned both when the key is absent and when the id has no entry in the
        // registry.
        return recommended != null ? DynamicRangeRegistry.profilesById.get(recommended) : null;
    }
}
