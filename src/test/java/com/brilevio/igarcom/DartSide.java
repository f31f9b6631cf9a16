/*
 * Builds MainActivity under Robolectric and routes everything observable into one ordered
 * transcript, out: replies to calls, messages the app sends to Dart, printer socket contents and
 * app log lines all go through emit. run parses one command and then always drains the main looper
 * of tasks that are already due. call records a label as unanswered and notes any new "Thread-"
 * threads as workers. pass advances the looper clock in 10 ms steps and sleeps for real while a
 * worker lives. finish repeats pass until no worker is left. Replies can arrive on worker threads,
 * so out is a synchronized list and unanswered is guarded by its own lock.
 */
package com.brilevio.igarcom;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Looper;

import channel.MethodResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Dart side of the app: starts MainActivity under Robolectric, plays script lines against its
 * channels and records, in order, what happens (the README lists the commands and the output).
 */
public final class DartSide {
    /**
     * Matches lines such as "D/MARIA_MOD_AUDIO: inicio ...": one character, a slash, then a tag
     * starting with MARIA_ (group 1), then the message (group 2). Lines under any other tag never
     * match.
     */
    private static final Pattern APP_LOG = Pattern.compile("^./(MARIA_\\w+): (.*)$");

    /**
     * Written from the main thread, from worker threads that deliver replies and from the log
     * stream, hence the synchronized list.
     */
    public final List<String> out = Collections.synchronizedList(new ArrayList<>());
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    private final boolean echo;
    /**
     * One entry per call that has no reply yet. Two pending calls of the same method leave two
     * equal labels, and each reply removes only one of them.
     */
    private final List<String> unanswered = new ArrayList<>();
    /**
     * Threads that first appeared during some call; working() prunes the dead ones.
     */
    private final List<Thread> workers = new ArrayList<>();

    public DartSide(boolean echo) {
        this.echo = echo;
        // The static recorder and sink are reset before the activity starts, so writes left from
        // an earlier test are cleared and any printing during setup already reaches this
        // transcript.
        PrinterSocket.writes.clear();
        PrinterSocket.printer = this::emit;
        // Autoflush is on, and every ShadowLog line now passes through LineFilter instead of the
        // console.
        ShadowLog.stream = new PrintStream(new LineFilter(), true);
        // setup() takes the activity through create, start and resume, so the channels exist
        // before the first script line runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        registerSounds(activity.getResources());
        // Messages from the app to Dart are only recorded and never answered. The Kotlin function
        // type needs Unit.INSTANCE as the return value.
        activity.messenger.dart = (channel, method, arguments, callback) -> {
            emit("dart <- " + channel + " " + method + " " + format(arguments));
            return Unit.INSTANCE;
        };
    }

    /** Plays one script line, then lets the main thread run what is due. */
    public void run(String line) throws Exception {
        // Splitting into at most four words keeps a JSON argument that contains spaces whole in
        // word[3]. For example, `call irest/mod_audio reproduzir {"ocorrencia": 3, "token":
        // "abc"}` gives word[3] = `{"ocorrencia": 3, "token": "abc"}`.
        String[] word = line.trim().split("\\s+", 4);
        AudioManager audio = (AudioManager) activity.getSystemService(AudioManager.class);
        switch (word[0]) {
            case "call":
                call(word[1], word[2], word.length > 3 ? toDart(new JSONObject(word[3])) : null);
                break;
            case "grant":
                shadowOf(activity.getApplication()).grantPermissions(word[1]);
                break;
            case "answer":
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                boolean granted = word[1].equals("granted");
                // Every requested permission gets the same result: 0 (granted) or -1 (denied).
                // Granted permissions are also granted on the application, so later self-checks
                // agree with the dialog.
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = granted ? 0 : -1;
                }
                if (granted) {
                    shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                }
                // As the system does when the dialog closes, the activity may ask again.
                ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
                // The result goes straight to the activity with the request code and permission
                // list of the last request. With no earlier request, request is null and this
                // command throws.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            case "bluetooth":
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(word[1].equals("on"));
                break;
            case "focus":
                // This sets only the response to the next focus request, as "grant" or any other
                // word for failure.
                shadowOf(audio).setNextFocusRequestResponse(word[1].equals("grant") ? AudioManager.AUDIOFOCUS_REQUEST_GRANTED : AudioManager.AUDIOFOCUS_REQUEST_FAILED);
                break;
            case "focus-change":
                // The number is passed unchecked as the focus-change code to the listener of the
                // last focus request. WifiNoticeTest uses -3 (a loss that allows ducking) and -1
                // (a full loss).
                shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(Integer.parseInt(word[1]));
                break;
            case "wait":
                pass(Long.parseLong(word[1]));
                break;
            case "pause":
                controller.pause();
                break;
            case "destroy":
                // The lifecycle is walked down in order, pause then stop, before destroy.
                controller.pause().stop().destroy();
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + line);
        }
        // Runs only what is due at the current looper time; the clock itself moves only in pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the threads the calls started, then lists the calls still unanswered. */
    public void finish() throws InterruptedException {
        // Each round sleeps 10 ms for real and advances the looper clock by 10 ms, so work a
        // thread posts to the main thread keeps running until every worker has ended.
        while (working()) {
            pass(10);
        }
        // Locked because a worker could still be delivering a reply while the list is read.
        synchronized (unanswered) {
            for (String call : unanswered) {
                emit("unanswered " + call);
            }
        }
    }

    public void call(String channel, String method, Object arguments) {
        String label = channel + " " + method;
        synchronized (unanswered) {
            unanswered.add(label);
        }
        // Threads alive before the call are snapshotted. Afterwards, any new thread whose name
        // starts with "Thread-" is taken as one the call started; "Thread-N" is the default name
        // of an unnamed java.lang.Thread.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        activity.messenger.call(channel, method, arguments, new MethodResultCallback() {
            @Override
            public void success(Object result) {
                reply(label, "success " + format(result));
            }

            @Override
            public void error(String code, String message, Object details) {
                reply(label, "error " + code + " " + message);
            }

            @Override
            public void notImplemented() {
                reply(label, "notImplemented");
            }
        });
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                workers.add(thread);
            }
        }
    }

    /** Time passes on the main thread's clock; while a call's thread works, it passes for real too. */
    public void pass(long ms) throws InterruptedException {
        // Steps are 10 ms each, with a shorter last step. For example, pass(25) idles for 10, 10,
        // then 5 ms, and pass(0) does nothing at all. The real sleep happens only while a worker
        // lives, so waits with no worker finish at once.
        for (long done = 0; done < ms; done += 10) {
            if (working()) {
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms - done)));
        }
    }

    private boolean working() {
        // Dropping dead threads here is what lets finish and pass stop sleeping.
        workers.removeIf(thread -> !thread.isAlive());
        return !workers.isEmpty();
    }

    private void reply(String label, String text) {
        synchronized (unanswered) {
            // A reply for a label with no pending entry is still written to the transcript.
            unanswered.remove(label);
        }
        emit("reply " + label + ": " + text);
    }

    private void emit(String line) {
        out.add(line);
        if (echo) {
            System.out.println(line);
        }
    }

    /** Each sound plays for its WAV file's length. */
    private void registerSounds(Resources resources) {
        // ShadowMediaPlayer looks media up by data source. Raw resources reach the player as file
        // descriptors, so each descriptor is named "raw@<offset>". setSound builds the same key
        // from openRawResourceFd's start offset, so this transform must be in place before any
        // setSound call.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        for (Field field : R.raw.class.getFields()) {
            try {
                int id = field.getInt(null);
                try (InputStream in = resources.openRawResource(id)) {
                    // Reads the canonical 44-byte WAV header: the byte rate sits at offset 28 and
                    // the data size at offset 40. Duration in ms is size × 1000 / rate, computed
                    // in long to avoid overflow. For example, 88200 bytes at 44100 bytes/s gives
                    // 2000 ms.
                    ByteBuffer header = ByteBuffer.wrap(in.readNBytes(44)).order(ByteOrder.LITTLE_ENDIAN);
                    setSound(id, (int) (header.getInt(40) * 1000L / header.getInt(28)), 0);
                }
            } catch (IllegalAccessException | IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** From now on the sound lasts durationMs and takes delayMs to prepare (-1: never). */
    public void setSound(int rawId, int durationMs, int delayMs) throws IOException {
        // A later call for the same resource replaces the earlier media info, so tests can
        // override the length that registerSounds read from the file.
        try (AssetFileDescriptor fd = activity.getResources().openRawResourceFd(rawId)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("raw@" + fd.getStartOffset()), new ShadowMediaPlayer.MediaInfo(durationMs, delayMs));
        }
    }

    /** A JSON array of small integers arrives as byte[], as Dart's Uint8List does. */
    private static Object toDart(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new java.util.LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toDart(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            // Each element is cast to byte, so values above 127 keep their low eight bits. For
            // example, [72, 105] arrives as the bytes of "Hi". A non-numeric element makes getInt
            // throw JSONException.
            byte[] bytes = new byte[array.length()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) array.getInt(i);
            }
            return bytes;
        }
        // Strings, numbers and booleans pass through as org.json parsed them; only JSONObject.NULL
        // becomes Java null.
        return json == JSONObject.NULL ? null : json;
    }

    private static String format(Object value) {
        // Maps print as JSON, and anything else prints through String.valueOf, so a null result
        // prints as "null" and Boolean true prints as "true".
        return value instanceof Map ? new JSONObject((Map<?, ?>) value).toString() : String.valueOf(value);
    }

    /** Passes on the app's own log lines as "log tag: message". */
    private final class LineFilter extends OutputStream {
        /**
         * Holds the bytes of the current, unfinished line until its '\n' arrives.
         */
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        @Override
        public synchronized void write(int b) {
            // Every byte written by the PrintStream ends up here, because OutputStream's array
            // writes loop over write(int). A line missing its final newline stays buffered.
            if (b != '\n') {
                line.write(b);
                return;
            }
            // The buffer is reset whether or not the line matched, so lines from other tags are
            // dropped without a trace.
            Matcher matcher = APP_LOG.matcher(line.toString());
            line.reset();
            if (matcher.matches()) {
                emit("log " + matcher.group(1) + ": " + matcher.group(2));
            }
        }
    }
}
