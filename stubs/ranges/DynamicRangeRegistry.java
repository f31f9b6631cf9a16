// Stand-in for the camera library's table from camera2 DynamicRangeProfiles ids to dynamic ranges.
package ranges;

import android.hardware.camera2.params.DynamicRangeProfiles;

import barcode.camera.DynamicRangeProfile;

import java.util.Map;

public final class DynamicRangeRegistry {
    /**
     * Other Dolby Vision ids, such as the 8-bit ones, give null here; CameraX maps them too.
     */
    public static final Map<Long, DynamicRangeProfile> profilesById = Map.of(
            DynamicRangeProfiles.STANDARD, new DynamicRangeProfile("SDR", 8),
            DynamicRangeProfiles.HLG10, new DynamicRangeProfile("HLG", 10),
            DynamicRangeProfiles.HDR10, new DynamicRangeProfile("HDR10", 10),
            DynamicRangeProfiles.HDR10_PLUS, new DynamicRangeProfile("HDR10_PLUS", 10),
            DynamicRangeProfiles.DOLBY_VISION_10B_HDR_REF, new DynamicRangeProfile("DOLBY_VISION", 10),
            DynamicRangeProfiles.DOLBY_VISION_10B_HDR_OEM, new DynamicRangeProfile("DOLBY_VISION", 10));
}
