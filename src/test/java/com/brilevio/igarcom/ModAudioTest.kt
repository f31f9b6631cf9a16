/*
 * Drives the irest/mod_audio channel through DartSide and checks its transcript together with the
 * player of the activity's playback session. started() builds the two lines expected when an
 * occurrence begins: a log line, then the "iniciado" message to Dart carrying the token. A
 * reproduzir call is answered only when playback ends: true on completion, false when parar, the
 * 30-second limit or leaving the foreground stops it, and never after a player error.
 */
package com.brilevio.igarcom

import channel.MethodResultCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ModAudioTest {
    /**
     * Lazy, so the activity is built on first use inside each test, on a fresh test instance.
     */
    private val dart by lazy { DartSide(false) }
    private val channel = "irest/mod_audio"
    /**
     * The !! makes a missing session fail the test at first use.
     */
    private val session by lazy { dart.activity.playbackSession!! }

    private fun started(occurrence: Int, token: String, durationMs: Int) = listOf(
        "log MARIA_MOD_AUDIO: inicio ocorrencia=$occurrence duracao_ms=$durationMs",
        "dart <- $channel iniciado {\"token\":\"$token\"}",
    )

    @Test
    fun playsTheOccurrenceAndAnswersAtItsEnd() {
        // The 700 ms duration makes the wait below end exactly at completion.
        dart.setSound(R.raw.mod_ocorrencia_3, 700, 0)
        dart.run("call $channel reproduzir {\"ocorrencia\": 3, \"token\": \"abc\"}")
        dart.run("wait 700")
        assertEquals(
            started(3, "abc", 700) + "log MARIA_MOD_AUDIO: concluido ocorrencia=3 reproduzido_ms=700" + "reply $channel reproduzir: success true",
            dart.out,
        )
        // A finished occurrence leaves the session with no player.
        assertNull(session.player)
    }

    @Test
    fun theAnswerComesAfterTheSessionIsReleased() {
        // The "unanswered" sentinel tells apart "no answer yet" from an answer that saw a null
        // player.
        var playerAtAnswer: Any? = "unanswered"
        dart.activity.messenger.call(channel, "reproduzir", mapOf("ocorrencia" to 1, "token" to "t"), object : MethodResultCallback {
            override fun success(result: Any?) { playerAtAnswer = session.player }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = Unit
            override fun notImplemented() = Unit
        })
        // The answer has to come within 250 ms of looper time, using the length registerSounds
        // read from mod_ocorrencia_1's WAV file.
        dart.run("wait 250")
        assertNull(playerAtAnswer)
    }

    @Test
    fun refusesInvalidOccurrencesMissingTokensAndABusySession() {
        // A 60-second sound keeps the first valid playback running, so the call after it finds the
        // session busy.
        dart.setSound(R.raw.mod_ocorrencia_1, 60000, 0)
        // In order: missing ocorrencia and ocorrencia 4 are expected as aviso_invalido, and a
        // missing token as reproducao_invalida. The fourth call is the one that starts, and the
        // fifth is refused as busy.
        dart.run("call $channel reproduzir {\"token\": \"t\"}")
        dart.run("call $channel reproduzir {\"ocorrencia\": 4, \"token\": \"t\"}")
        dart.run("call $channel reproduzir {\"ocorrencia\": 1}")
        dart.run("call $channel reproduzir {\"ocorrencia\": 1, \"token\": \"t\"}")
        dart.run("call $channel reproduzir {\"ocorrencia\": 2, \"token\": \"u\"}")
        dart.run("call $channel tocar")
        val invalid = "reply $channel reproduzir: error aviso_invalido Advertência inválida"
        val unavailable = "reply $channel reproduzir: error reproducao_invalida Reprodução indisponível"
        assertEquals(
            listOf(invalid, invalid, unavailable) + started(1, "t", 60000) + unavailable + "reply $channel tocar: notImplemented",
            dart.out,
        )
    }

    @Test
    fun aPlayerErrorReleasesTheSessionAndLeavesTheCallUnanswered() {
        dart.setSound(R.raw.mod_ocorrencia_1, 60000, 0)
        dart.run("call $channel reproduzir {\"ocorrencia\": 1, \"token\": \"t\"}")
        // A player error must clear the player at once and log a falha line, and the pending
        // reproduzir gets no answer at all, which finish then reports.
        shadowOf(session.player).invokeErrorListener(1, 0)
        assertNull(session.player)
        dart.finish()
        assertEquals(started(1, "t", 60000) + "log MARIA_MOD_AUDIO: falha ocorrencia=1" + "unanswered $channel reproduzir", dart.out)
    }

    @Test
    fun pararAndTheThirtySecondTimeoutStopTheSession() {
        dart.setSound(R.raw.mod_ocorrencia_2, 60000, 0)
        dart.run("call $channel reproduzir {\"ocorrencia\": 2, \"token\": \"t\"}")
        // parar answers the pending reproduzir false before answering itself with null.
        dart.run("call $channel parar")
        assertNull(session.player)
        dart.run("call $channel reproduzir {\"ocorrencia\": 2, \"token\": \"u\"}")
        // The second playback has no parar; the 30000 ms wait reaches the time limit, which
        // answers it false too.
        dart.run("wait 30000")
        assertNull(session.player)
        val stopped = "reply $channel reproduzir: success false"
        assertEquals(started(2, "t", 60000) + stopped + "reply $channel parar: success null" + started(2, "u", 60000) + stopped, dart.out)
    }
}
