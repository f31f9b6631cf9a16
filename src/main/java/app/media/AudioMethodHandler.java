/*
 * Answers native method-channel calls in one of two roles chosen by kind: kind 0 checks or
 * requests the BLUETOOTH_CONNECT permission and hands byte printing to a BackgroundTask thread,
 * and any other kind plays or stops the bundled Wi-Fi sound. Playback state lives on the shared
 * MainActivity: the new MediaPlayer goes into mediaPlayer and the caller's result into
 * pendingResult, which the player listeners read later. Each player listener compares
 * activity.mediaPlayer with its own player, so replacing mediaPlayer makes callbacks from an older
 * player do nothing.
 */
package app.media;

import channel.MethodResultCallback;

import com.brilevio.igarcom.MainActivity;
import com.brilevio.igarcom.R;

import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import channel.MethodCall;
import channel.MethodCallHandler;
import channel.MethodResult;

import kotlin.jvm.internal.Intrinsics;

import kotlin.io.CloseableKt;

import kotlin.Lazy;

// Handler nativo das MethodChannels: kind 0 trata o Bluetooth, os demais o áudio do Wi-Fi.
public final class AudioMethodHandler implements MethodCallHandler {
    /**
     * Chooses the role once at construction: 0 for Bluetooth, any other value for audio.
     */
    public final int kind;
    public final MainActivity activity;

    public AudioMethodHandler(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodResult methodResult) {
        // Reused: first as a 0/1 permission flag in the Bluetooth branch, then as the result code
        // of the audio-focus request.
        int status = 0;
        MainActivity currentActivity = this.activity;
        switch (this.kind) {
            case 0: // HANDLER BLUETOOTH
                String method = methodCall.method;
                if (!Intrinsics.areEqual(method, "solicitarPermissaoBluetooth")) {
                    if (Intrinsics.areEqual(method, "imprimirBytesFallback")) {
                        // A missing address becomes an empty string, which the print task rejects
                        // with a false reply without touching Bluetooth; null bytes are passed on
                        // and rejected the same way.
                        String address = (String) methodCall.argument("enderecoBT");
                        if (address == null) {
                            address = "";
                        }
                        byte[] bytes = (byte[]) methodCall.argument("bytes");
                        // Printing blocks, so it runs on a new thread; the reply comes later from
                        // that task, not from this method.
                        new Thread(new BackgroundTask(this.activity, address, bytes, (MethodResultCallback) methodResult, 0)).start();
                    } else {
                        ((MethodResultCallback) methodResult).notImplemented();
                    }
                    return;
                }
                // From API 31, BLUETOOTH_CONNECT is a runtime permission.
                // Below 31 it is treated as granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (currentActivity.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
                        status = 1;
                    }
                } else {
                    status = 1;
                }

                if (status != 0) {
                    ((MethodResultCallback) methodResult).success(Boolean.TRUE);
                    break;
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        ((MethodResultCallback) methodResult).success(Boolean.TRUE);
                        break;
                    } else {
                        // No reply is sent here on this path; the callback is left on the
                        // activity, matched to the request by permissionRequestCode.
                        currentActivity.permissionResult = (MethodResultCallback) methodResult;
                        currentActivity.requestPermissions(new String[]{"android.permission.BLUETOOTH_CONNECT"}, currentActivity.permissionRequestCode);
                        break;
                    }
                }
            default: // HANDLER AUDIO
                String method2 = methodCall.method;
                // Only reproduzirWifi and parar are served; any other name answers notImplemented.
                if (!Intrinsics.areEqual(method2, "reproduzirWifi")) {
                    if (!Intrinsics.areEqual(method2, "parar")) {
                        ((MethodResultCallback) methodResult).notImplemented();
                        return;
                    }
                    // parar answers true right after stopPlayback, whether or not anything was
                    // playing.
                    currentActivity.stopPlayback();
                    ((MethodResultCallback) methodResult).success(Boolean.TRUE);
                    return;
                }

                // stopPlayback runs before focus is requested; the new player assigned below then
                // replaces mediaPlayer, so the old player's listeners ignore their callbacks.
                currentActivity.stopPlayback();
                Lazy audioManagerValue = currentActivity.audioManager;
                Lazy audioAttributesValue = currentActivity.audioAttributes;
                AudioFocusListener audioFocusListener = currentActivity.focusChangeListener;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Transient gain is asked for a short clip; AudioFocusListener calls
                    // stopPlayback on a transient or full loss.
                    AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).setAudioAttributes((AudioAttributes) audioAttributesValue.getValue()).setOnAudioFocusChangeListener(audioFocusListener).build();
                    // Kept on the activity so the request object outlives this call.
                    currentActivity.audioFocusRequest = focusRequest;
                    status = ((AudioManager) audioManagerValue.getValue()).requestAudioFocus(focusRequest);
                } else {
                    status = ((AudioManager) audioManagerValue.getValue()).requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }
                // Only AUDIOFOCUS_REQUEST_GRANTED continues. A delayed or failed grant answers
                // false without playing.
                if (status != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    // Sem foco de áudio: apenas um aviso no log e resposta false.
                    Log.w("MARIA_AVISO_LOCAL", "foco_audio_indisponivel");
                    ((MethodResultCallback) methodResult).success(Boolean.FALSE);
                    return;
                }

                MethodResultCallback methodResultCallback = (MethodResultCallback) methodResult;
                // Stored before preparing so PlayerPreparedListener can answer true once playback
                // starts; this method sends no reply on the success path.
                currentActivity.pendingResult = methodResultCallback;
                try {
                    MediaPlayer player = new MediaPlayer();
                    // Assigned before the listeners are attached, since each listener acts only
                    // while activity.mediaPlayer is this same player.
                    currentActivity.mediaPlayer = player;
                    player.setAudioAttributes((AudioAttributes) audioAttributesValue.getValue());
                    AssetFileDescriptor descriptor = currentActivity.getResources().openRawResourceFd(R.raw.wifi_conexao);
                    try {
                        player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    } catch (Throwable error) {
                        // Fecha o descritor na falha, anexando o erro original.
                        // The original error is rethrown after the descriptor is closed. Any
                        // close failure is attached to it as suppressed.
                        CloseableKt.closeFinally(descriptor, error);
                        throw error;
                    }
                    // On success the descriptor is closed right after setDataSource has taken its
                    // file descriptor, offset and length.
                    descriptor.close();
                    player.setOnPreparedListener(new PlayerPreparedListener(this.activity, player));
                    player.setOnCompletionListener(new PlayerCompletionListener(this.activity, player));
                    player.setOnErrorListener(new PlayerErrorListener(this.activity, player));
                    // Scheduled before prepareAsync, so stopRunnable runs on mainHandler 30000 ms
                    // (30 s) later even if preparation never finishes.
                    currentActivity.mainHandler.postDelayed(currentActivity.stopRunnable, 30000L);
                    // Preparation is asynchronous: PlayerPreparedListener starts the sound at 1.5x
                    // speed when ready, and PlayerErrorListener handles a failure.
                    player.prepareAsync();
                } catch (Exception e) {
                    // Any failure while building the player, including the rethrown setDataSource
                    // error, ends in stopPlayback; no reply is sent from here.
                    currentActivity.stopPlayback();
                }
        }
    }
}
