/*
 * Drives the irest/aviso_local channel through DartSide. It checks the transcript, the audio focus
 * recorded by ShadowAudioManager and the activity's mediaPlayer. reproduzirWifi is answered true
 * as soon as playback starts; a call still waiting for its player to prepare is answered false by
 * parar. Playback ends on completion, on the 30-second limit, on full focus loss or when the
 * activity is paused. The last case also stops the mod_audio session.
 */
package com.brilevio.igarcom

import android.media.AudioAttributes
import android.media.AudioManager
import app.media.PlayerCompletionListener
import app.media.PlayerErrorListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class WifiNoticeTest {
    private val dart by lazy { DartSide(false) }
    private val channel = "irest/aviso_local"
    private val audio by lazy { shadowOf(dart.activity.getSystemService(AudioManager::class.java)) }
    /**
     * The reply comes right after the start log line, before playback ends.
     */
    private val started = listOf("log MARIA_AVISO_LOCAL: reproducao_iniciada", "reply $channel reproduzirWifi: success true")

    @Test
    fun playsUnderTransientFocusUntilItsEnd() {
        dart.run("call $channel reproduzirWifi")
        val focus = audio.lastAudioFocusRequest
        // Focus is requested as transient, with navigation guidance usage.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, focus.durationHint)
        assertEquals(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE, focus.audioFocusRequest.audioAttributes.usage)
        // The 300 ms wait must cover wifi_conexao's length as read from its WAV file. On
        // completion, the same focus request is expected to be abandoned and the player cleared.
        dart.run("wait 300")
        assertEquals(started + "log MARIA_AVISO_LOCAL: reproducao_concluida", dart.out)
        assertSame(focus.audioFocusRequest, audio.lastAbandonedAudioFocusRequest)
        assertNull(dart.activity.mediaPlayer)
    }

    @Test
    fun pararAnswersAWaitingCallFalse() {
        // A 1000 ms prepare delay keeps the first call waiting, so parar finds it unanswered.
        dart.setSound(R.raw.wifi_conexao, 300, 1000)
        dart.run("call $channel reproduzirWifi")
        dart.run("call $channel parar")
        dart.run("call $channel tocar")
        assertEquals(
            listOf("reproduzirWifi: success false", "parar: success true", "tocar: notImplemented").map { "reply $channel $it" },
            dart.out,
        )
        assertNull(dart.activity.mediaPlayer)
    }

    @Test
    fun refusedFocusAnswersFalse() {
        // With focus refused, no player is made and the call answers false after a log line.
        dart.run("focus deny")
        dart.run("call $channel reproduzirWifi")
        assertEquals(listOf("log MARIA_AVISO_LOCAL: foco_audio_indisponivel", "reply $channel reproduzirWifi: success false"), dart.out)
        assertNull(dart.activity.mediaPlayer)
    }

    @Test
    fun aSecondCallReplacesThePlayerAndTheOldOneIsIgnored() {
        dart.setSound(R.raw.wifi_conexao, 60000, 0)
        dart.run("call $channel reproduzirWifi")
        val first = dart.activity.mediaPlayer!!
        dart.run("call $channel reproduzirWifi")
        val second = dart.activity.mediaPlayer
        // Starting again ends the first player before the second takes its place.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
        // Late completion and error events from the replaced player must be ignored: no transcript
        // lines, and the second player stays. onError still reports the event as handled.
        PlayerCompletionListener(dart.activity, first).onCompletion(first)
        assertTrue(PlayerErrorListener(dart.activity, first).onError(first, 1, 0))
        assertSame(second, dart.activity.mediaPlayer)
        assertEquals(started + started, dart.out)
    }

    @Test
    fun stopsAfterThirtySecondsOrOnFocusLossButNotOnDucking() {
        dart.setSound(R.raw.wifi_conexao, 60000, 0)
        dart.run("call $channel reproduzirWifi")
        // 29990 + 10 = 30000 ms: still playing just before the limit, stopped exactly at it, and
        // with no "concluida" line.
        dart.run("wait 29990")
        assertNotNull(dart.activity.mediaPlayer)
        dart.run("wait 10")
        assertNull(dart.activity.mediaPlayer)
        dart.run("call $channel reproduzirWifi")
        // A -3 loss (ducking allowed) keeps playing; the -1 loss below stops playback.
        dart.run("focus-change -3")
        assertNotNull(dart.activity.mediaPlayer)
        dart.run("focus-change -1")
        assertNull(dart.activity.mediaPlayer)
        assertEquals(started + started, dart.out)
    }

    @Test
    fun leavingTheForegroundStopsAllSound() {
        dart.setSound(R.raw.wifi_conexao, 60000, 0)
        dart.setSound(R.raw.mod_ocorrencia_1, 60000, 0)
        dart.run("call $channel reproduzirWifi")
        dart.run("call irest/mod_audio reproduzir {\"ocorrencia\": 1, \"token\": \"t\"}")
        // Pausing stops both sounds at once, and the pending mod_audio call is answered false.
        dart.run("pause")
        assertNull(dart.activity.mediaPlayer)
        assertNull(dart.activity.playbackSession!!.player)
        assertEquals("reply irest/mod_audio reproduzir: success false", dart.out.last())
    }
}
