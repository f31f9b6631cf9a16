/*
 * Robolectric tests call CameraConfigFactory by kind and check each value it produces: audio
 * attributes, a brand check, backported-fix bits read from a system property, and two lists of
 * stream combinations. The streams helper renders those combinations as text. The tests also check
 * that EncoderProfileMapper copies platform EncoderProfiles field by field and finds a camera's
 * recommended 10-bit dynamic range profile.
 */
package camera

import K.K0_2
import K.L0_2
import R.CameraConfigFactory
import android.hardware.camera2.CameraCharacteristics
import android.media.AudioAttributes
import android.media.EncoderProfiles
import b2.h
import barcode.camera.DynamicRangeProfile
import camera.profiles.EncoderProfileMapper
import characteristics.CameraMetadataReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowSystemProperties
import p.A_2

@RunWith(RobolectricTestRunner::class)
class CameraConfigTest {
    /**
     * Renders each combination as the type and size of its surfaces, joined by commas, so that
     * lists can be compared as plain strings.
     */
    private fun streams(value: Any) = (value as List<*>).map { (it as K0_2).surfaces.joinToString { s -> "${s.type} ${s.size}" } }

    @Test
    fun valuesByKind() {
        assertTrue(CameraConfigFactory(0)() is f0.b_2)
        val attributes = CameraConfigFactory(1)() as AudioAttributes
        assertEquals(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE, attributes.usage)
        assertEquals(AudioAttributes.CONTENT_TYPE_SPEECH, attributes.contentType)
        ShadowBuild.setBrand("google")
        // The brand check is case-sensitive: "google" gives true and "Google" gives false.
        assertEquals(true, CameraConfigFactory(2)())
        ShadowBuild.setBrand("Google")
        assertEquals(false, CameraConfigFactory(2)())
        assertTrue(CameraConfigFactory(6)() is u.d0_2)
    }

    @Test
    fun backportedFixesAreTheBitIndexesOfTheListedWords() {
        val key = "ro.build.backported_fixes.alias_bitset.long_list"
        // Before the property is overridden, the result is an empty set.
        assertEquals(emptySet<Int>(), CameraConfigFactory(h())())
        // Each word is a 64-bit value whose set bits are offset by 64 per position: 5 is binary
        // 101, giving bits 0 and 2, and in "0,1" the second word's bit 0 becomes 64. With "5,x,3"
        // only the bits read before x are kept.
        for ((list, bits) in listOf("5" to setOf(0, 2), "0,1" to setOf(64), "5,x,3" to setOf(0, 2), "0" to emptySet())) {
            ShadowSystemProperties.override(key, list)
            assertEquals(list, bits, CameraConfigFactory(3)())
        }
    }

    @Test
    fun streamCombinations() {
        val guaranteed = streams(CameraConfigFactory(4)())
        // The guaranteed list starts with single PRIV surfaces at 1080p and then 720p, and has 20
        // entries in all.
        assertEquals(listOf("PRIV S1080P_16_9", "PRIV S720P_16_9"), guaranteed.take(2))
        assertEquals(streams(A_2.a(L0_2.S1080P_16_9, L0_2.MAXIMUM_16_9) + A_2.a(L0_2.S1080P_16_9, L0_2.UHD)), guaranteed.subList(2, 6))
        assertEquals(streams(A_2.a(L0_2.S1080P_4_3, L0_2.MAXIMUM_4_3)), guaranteed.takeLast(2))
        assertEquals(20, guaranteed.size)
        // This second list holds four combinations, the last of which mixes PRIV and YUV surfaces.
        assertEquals(
            listOf(
                "PRIV S1080P_16_9, PRIV S1080P_16_9",
                "PRIV S1080P_16_9, PRIV S1440P_16_9",
                "PRIV S1080P_16_9, PRIV UHD",
                "PRIV S1080P_16_9, YUV S1080P_16_9, PRIV S1080P_16_9",
            ),
            streams(CameraConfigFactory(5)()),
        )
    }

    @Test
    fun encoderProfilesAreCopiedOneToOne() {
        // Reflection reaches the non-public constructors, passing the given ints in order.
        fun <T> make(type: Class<T>, vararg values: Int): T =
            type.getDeclaredConstructor(*Array(values.size) { Int::class.javaPrimitiveType }).apply { isAccessible = true }
                .newInstance(*values.toTypedArray())
        val video = make(EncoderProfiles.VideoProfile::class.java, 5, 1920, 1080, 30, 8000000, 2, 0, 10, 1)
        // The two audio profiles differ only in their second constructor value, which appears as
        // the fifth field of each AudioProfileInfo; this shows that their order is kept.
        val audio = List(2) { make(EncoderProfiles.AudioProfile::class.java, 3, it + 1, 44100, 96000, 2) }
        val profiles = EncoderProfiles::class.java
            .getDeclaredConstructor(Int::class.java, Int::class.java, Array<EncoderProfiles.VideoProfile>::class.java, Array<EncoderProfiles.AudioProfile>::class.java)
            .apply { isAccessible = true }.newInstance(60, 2, arrayOf(video), audio.toTypedArray())
        // As the expected values show, codec 5 comes back with the video/hevc MIME type and codec
        // 3 with audio/mp4a-latm.
        assertEquals(
            EncoderProfilesInfo(
                60, 2,
                listOf(AudioProfileInfo(3, "audio/mp4a-latm", 96000, 44100, 1, 1), AudioProfileInfo(3, "audio/mp4a-latm", 96000, 44100, 2, 1)),
                listOf(VideoProfileInfo(5, "video/hevc", 8000000, 30, 1920, 1080, 2, 10, 0, 1)),
            ),
            EncoderProfileMapper.toMediaProfiles(profiles),
        )
    }

    @Test
    fun tenBitProfileOfTheCamera() {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val reader = CameraMetadataReader(characteristics)
        assertNull(EncoderProfileMapper.findTenBitProfile(reader))
        val key = CameraCharacteristics.REQUEST_RECOMMENDED_TEN_BIT_DYNAMIC_RANGE_PROFILE
        // A value with only bit 1 set, which is 2, maps to HLG at 10 bits; a missing key and the
        // value 1 shl 40 both give null.
        shadowOf(characteristics).set(key, 2L)
        assertEquals(DynamicRangeProfile("HLG", 10), EncoderProfileMapper.findTenBitProfile(reader))
        shadowOf(characteristics).set(key, 1L shl 40)
        assertNull(EncoderProfileMapper.findTenBitProfile(reader))
    }
}
