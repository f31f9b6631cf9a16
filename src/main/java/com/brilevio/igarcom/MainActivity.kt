/*
 * Wires three method channels to handlers that receive this activity, and holds the playback and
 * audio-focus state those handlers share. The fields mediaPlayer, pendingResult and
 * audioFocusRequest are filled elsewhere and cleared only by stopPlayback. onPause and onDestroy
 * both stop the mod audio session and then call stopPlayback, so playback never outlives a pause.
 * A companion routine writes bytes to a Bluetooth device over RFCOMM.
 */
package com.brilevio.igarcom

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.content.pm.PackageManager
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import audio.AudioManagerProvider
import R.CameraConfigFactory
import app.media.AudioFocusListener
import app.media.AudioMethodHandler
import barcode.camera.CallbackRelay
import callbacks.DelayedTask
import channel.MethodResultCallback
import java.util.UUID
import messaging.MethodChannelSender
import messaging.Messenger
import n2.c_2
import playback.PlaybackSession

class MainActivity : c_2() {

    /**
     * stopPlayback removes stopRunnable only from this handler, so a delayed stop posted to any
     * other handler would still run.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * stopPlayback clears this field before releasing the player, so a second call finds nothing
     * left to release.
     */
    @JvmField
    var mediaPlayer: MediaPlayer? = null
    @JvmField
    val channelName = "irest/bluetooth_printer"
    @JvmField
    val permissionRequestCode = 4101
    /**
     * Answered once in onRequestPermissionsResult and then cleared, so a later result cannot
     * answer it again.
     */
    @JvmField
    var permissionResult: MethodResultCallback? = null
    /**
     * If playback is stopped before this is answered, it is completed with false.
     */
    @JvmField
    var pendingResult: MethodResultCallback? = null
    @JvmField
    var playbackSession: PlaybackSession? = null
    /**
     * Used only on API 26 and above, where focus is abandoned by request. Older versions abandon
     * by listener.
     */
    @JvmField
    var audioFocusRequest: AudioFocusRequest? = null
    @JvmField
    val stopRunnable = DelayedTask(12, this)
    @JvmField
    val audioManager = lazy(AudioManagerProvider(3, this))
    /**
     * Kind 1 of CameraConfigFactory builds navigation-guidance speech attributes the first time
     * this is read.
     */
    @JvmField
    val audioAttributes = lazy(CameraConfigFactory(1))
    @JvmField
    val focusChangeListener = AudioFocusListener(this)

    /**
     * The app's three channels: the Bluetooth printer, the Wi-Fi notice sound and the Mod audio.
     */
    override fun configureFlutterEngine(messenger: Messenger) {
        MethodChannelSender(messenger, channelName).setMethodCallHandler(AudioMethodHandler(this, 0))
        MethodChannelSender(messenger, "irest/aviso_local").setMethodCallHandler(AudioMethodHandler(this, 1))
        val modAudio = MethodChannelSender(messenger, "irest/mod_audio")
        // The session is kept in a field so that onPause and onDestroy can stop it.
        val session = PlaybackSession(this, modAudio)
        playbackSession = session
        modAudio.setMethodCallHandler(CallbackRelay(8, session))
    }

    fun stopPlayback() {
        // The delayed stop is cancelled first, so it cannot fire after this teardown has already
        // run.
        mainHandler.removeCallbacks(stopRunnable)
        val player = mediaPlayer
        mediaPlayer = null
        if (player != null) {
            try {
                player.release()
            } catch (_: Exception) {
            }
        }

        pendingResult?.success(false)
        pendingResult = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let { request ->
                (audioManager.value as AudioManager).abandonAudioFocusRequest(request)
            }
            audioFocusRequest = null
        } else {
            (audioManager.value as AudioManager).abandonAudioFocus(focusChangeListener)
        }
    }

    override fun onDestroy() {
        playbackSession?.stop()
        stopPlayback()
        super.onDestroy()
    }

    override fun onPause() {
        playbackSession?.stop()
        stopPlayback()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only this activity's own request code is handled. An empty grantResults counts as
        // denied, and only the first entry is checked.
        if (requestCode == permissionRequestCode) {
            val hasPermission = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            permissionResult?.success(hasPermission)
            permissionResult = null
        }
    }

    companion object {
        @JvmField
        val defaultFlag = 0

        /**
         * Blocks the calling thread through the connect and the pacing sleeps: 300 bytes go out as
         * 128, 128 and 44 bytes, which adds 3 × 180 + 800 = 1340 ms of sleep.
         */
        @JvmStatic
        fun sendToPrinter(
            address: String,
            bytes: ByteArray,
            useServiceRecord: Boolean
        ): Boolean {
            // Returns false when there is no adapter, the address is invalid or the socket cannot be created.
            val adapter = BluetoothAdapter.getDefaultAdapter()
            val socket = adapter?.let {
                try {
                    val remote = it.getRemoteDevice(address)
                    // Chooses between a socket built from the fixed service UUID and one made by
                    // reflection on RFCOMM channel 1.
                    if (useServiceRecord) {
                        remote.createRfcommSocketToServiceRecord(
                                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
                    } else {
                        remote.javaClass.getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
                            .invoke(remote, 1) as BluetoothSocket
                    }
                } catch (_: Exception) {
                    null
                }
            }

            if (socket == null) {
                return false
            }

            return try {
                // use closes the socket whether writing succeeds or throws. Any exception from
                // connect, write or sleep returns false after a second close attempt whose own
                // errors are ignored.
                socket.use {
                    socket.connect()
                    socket.outputStream.use { out ->
                        // Sent in small paced chunks so the printer can keep up
                        val chunkSize = 128
                        var pos = 0
                        while (pos < bytes.size) {
                            // minOf keeps the last chunk within the array, so only the final write
                            // can be shorter than 128 bytes.
                            val end = minOf(pos + chunkSize, bytes.size)
                            out.write(bytes, pos, end - pos)
                            out.flush()
                            Thread.sleep(180)
                            pos = end
                        }
                        Thread.sleep(800)
                    }
                }
                true
            } catch (_: Exception) {
                try {
                    socket.close()
                } catch (_: Exception) {
                }
                false
            }
        }
    }
}
