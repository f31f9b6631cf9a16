/*
 * Routes many unrelated callback interfaces through one class: each instance pairs an integer kind
 * with a target object, and each callback method casts target to the type it needs, so a relay
 * built with a mismatched kind and target fails with ClassCastException only when the callback
 * fires. Camera frames enter through onImageAvailable, which either forwards them, discards them
 * or keeps up to three well-settled frames. processImage feeds frames to an ML Kit BarcodeScanner
 * task whose main-thread listeners release each frame. attachCompleter ties
 * CallbackToFutureAdapter completers to camera shutdown, repository deinit, settable results,
 * coroutine jobs and camera presence data. The remaining methods serve a Flutter texture surface,
 * key-event replies, IME content insertion, zoom, and a method channel that plays raw audio
 * resources.
 */
package barcode.camera;

import util.BitmapTransforms;
import util.ImageConversions;
import util.Logger;
import util.ThreadChecks;

import actions.ActionRunnable;

import app.FunctionAdapter;

import app.media.ModAudioCompletionListener;
import app.media.ModAudioErrorListener;
import app.media.ModAudioPreparedListener;

import binding.BoundCamera;
import binding.ValueAction;

import channel.MethodResultCallback;

import callbacks.DelayedTask;

import capture.ImageRingBuffer;

import channel.ChannelCallback;
import channel.MethodCall;
import channel.MethodCallHandler;
import channel.MethodResult;

import compat.CompatDelegate;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver;

import content.ContentSource;

import core.AeState;
import core.AfState;
import core.AwbState;
import core.CameraControls;
import core.CameraHandle;
import core.CameraRepository;
import core.CaptureResult;
import core.DefaultCameraControls;
import core.ImageReaderSource;
import core.OnImageAvailableListener;

import coroutines.Launcher;

import events.KeyEventCallback;
import events.ReleaseCallback;

import executors.MainThreadExecutor;

import functions.ResultCallback;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import com.google.common.util.concurrent.AsyncFunction;
import futures.FutureUtils;
import futures.ImmediateFuture;

import info.CaptureResultImageInfo;

import input.InputContent;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

import kotlinx.coroutines.Job;

import playback.PlaybackSession;

import runtime.ElapsedTimer;

import messaging.MessageReply;

import pipe.CameraPresence;
import pipe.FetchDataBlock;
import pipe.FrameSink;

import processing.SettableResult;
import processing.SurfaceOutput;

import scanner.BarcodeCamera;
import scanner.BarcodeFailureHandler;
import scanner.BarcodeSuccessHandler;
import scanner.ErrorCallback;
import scanner.NoCameraException;
import scanner.ResultForwarder;
import scanner.ScannerHandler;

import settings.DetectionSpeed;

import tasks.CompleteListener;
import tasks.FailureListener;
import tasks.SuccessListener;
import tasks.Task;
import tasks.TaskExecutors;
import tasks.TaskImpl;

import view.ContentBuilder;
import view.LegacyContentBuilder;
import view.ViewContent;

import widget.EditorView;

import android.content.ClipData;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.Image;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.util.Size;
import android.view.ContentInfo;
import android.view.Surface;
import android.view.inputmethod.InputConnection;

import com.brilevio.igarcom.R;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions;
import com.google.mlkit.vision.common.InputImage;

import io.flutter.view.TextureRegistry;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared callback implementation; {@code kind} selects which behaviour applies to {@code target}.
 */
public final class CallbackRelay
    implements Resolver, OnImageAvailableListener, AsyncFunction, MessageReply, MethodCallHandler, SurfaceProvider, SuccessListener, FailureListener, CompleteListener, ZoomSuggestionOptions.ZoomCallback, ChannelCallback {
    /**
     * Methods that switch on this value use it to pick a branch, and anything unmatched falls to
     * the default branch. Methods without a switch ignore it entirely.
     */
    public final int kind;
    /**
     * Each branch casts this to a different type, so its runtime class must match what the chosen
     * kind expects.
     */
    public final Object target;

    public CallbackRelay(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 12 is the success listener that processImage builds around a BarcodeSuccessHandler.
     * Every other kind treats the target as a ResultForwarder.
     */
    @Override
    public void accept(Object value) {
        switch(this.kind) {
            case 12:
                ((BarcodeSuccessHandler)this.target).invoke(value);
                return;
            default:
                ((ResultForwarder)this.target).invoke(value);
                return;
        }
    }

    /**
     * Kind is not checked here: the target must be a FunctionAdapter, and its result must already
     * be a ListenableFuture, which becomes the next step of the chain.
     */
    @Override
    public ListenableFuture apply(Object o) {
        return (ListenableFuture)((FunctionAdapter)this.target).invoke(o);
    }

    @Override
    public void onImageAvailable(ImageReaderSource reader) {
        switch(this.kind) {
            // The count is raised under the forwarder's own lock before onImage runs, so the frame
            // is already counted when the forwarder handles it.
            case 2: {
                ImageForwarder forwarder = (ImageForwarder)this.target;
                synchronized(forwarder.lock) {
                    forwarder.imageCount++;
                }
                forwarder.onImage(reader);
                return;
            }
            case 3: {
                ((ImageRingBuffer)this.target).getClass();
                // acquireLatestImage may throw IllegalStateException. In this branch that
                // exception is swallowed without logging.
                try {
                    CameraImage image = reader.acquireLatestImage();
                    Logger.debug("CaptureNode", "OnImageAvailableListener: mCurrentRequest ID = null, image.isNull = " + (image == null));
                    if(image != null) {
                        ThreadChecks.check();
                        Logger.warn("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: " + image);
                        image.close();
                    }
                }
                catch(IllegalStateException ignored) {
                }
                return;
            }
            // The default branch keeps a frame only when autofocus is LOCKED_FOCUSED or
            // PASSIVE_FOCUSED and both auto exposure and auto white balance are CONVERGED.
            default: {
                FrameSink sink = (FrameSink)this.target;
                Intrinsics.checkNotNullParameter(reader, "reader");
                try {
                    CameraImage image = reader.acquireLatestImage();
                    if(image != null) {
                        ImageRingBuffer buffer = sink.buffer;
                        buffer.getClass();
                        FrameInfo info = image.getImageInfo();
                        // Frames without capture-result info produce null here, skip the state
                        // checks and are closed below.
                        CaptureResult result = info instanceof CaptureResultImageInfo ? ((CaptureResultImageInfo)info).captureResult : null;
                        if(result != null) {
                            AfState afState = result.getAfState();
                            boolean focused = afState == AfState.LOCKED_FOCUSED || afState == AfState.PASSIVE_FOCUSED;
                            AeState aeState = result.getAeState();
                            boolean exposureConverged = aeState == AeState.CONVERGED;
                            AwbState awbState = result.getAwbState();
                            boolean whiteBalanceConverged = awbState == AwbState.CONVERGED;
                            // For example, AF PASSIVE_FOCUSED with AE CONVERGED and AWB CONVERGED
                            // keeps the frame. AE in a searching state with the same AF and AWB
                            // values drops it.
                            if(focused && exposureConverged && whiteBalanceConverged) {
                                Object oldest = null;
                                synchronized(buffer.lock) {
                                    // The buffer holds at most three frames. With three already
                                    // held, the oldest is removed first and the new frame is
                                    // pushed to the front, so the newest frame always comes first.
                                    if(buffer.images.size() >= 3) {
                                        oldest = buffer.removeOldest();
                                    }
                                    buffer.images.addFirst(image);
                                }
                                // The evicted frame is closed outside the lock, and only when a
                                // discard listener is set and a frame was actually evicted.
                                if(buffer.discardListener != null && oldest != null) {
                                    ((CameraImage)oldest).close();
                                }
                                return;
                            }
                        }
                        // A rejected frame is closed right away. This line throws
                        // NullPointerException if discardListener is null, so the frame would then
                        // stay open.
                        buffer.discardListener.getClass();
                        image.close();
                    }
                }
                catch(IllegalStateException e) {
                    // An acquisition failure is logged only when error logging is enabled, and the
                    // frame is simply skipped.
                    if(Logger.isErrorEnabled()) {
                        Log.e("CXCP", "Failed to acquire latest image");
                    }
                }
                return;
            }
        }
    }

    @Override
    public void provideSurface(OutputSurfaceRequest request) {
        // Kind is not checked here: the target must be a Flutter SurfaceProducer.
        TextureRegistry.SurfaceProducer producer = (TextureRegistry.SurfaceProducer)this.target;
        Intrinsics.checkNotNullParameter(request, "request");
        // The callback, then the size, are set on the producer before its surface is taken and
        // handed to the request.
        producer.setCallback(new CompatDelegate(18, request));
        Size size = request.resolution;
        producer.setSize(size.getWidth(), size.getHeight());
        Surface surface = producer.getSurface();
        Intrinsics.checkNotNullExpressionValue(surface, "getSurface(...)");
        // Each request gets a new single-thread executor, and a ReleaseCallback bound to this
        // specific surface.
        request.provide(surface, Executors.newSingleThreadExecutor(), new ReleaseCallback(3, surface));
    }

    @Override
    public void onKeyEventResult(Object reply) {
        // The target is another relay, and that relay's own target is the KeyEventCallback that
        // gets completed.
        CallbackRelay relay = (CallbackRelay)this.target;
        // A null reply, or a reply whose "handled" value cannot be read, counts as not handled. A
        // JSONException is logged and the event is still completed with false.
        boolean handled = false;
        if(reply != null) {
            try {
                handled = ((JSONObject)reply).getBoolean("handled");
            }
            catch(JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventCallback)relay.target).complete(handled);
    }

    public void processImage(AnalyzedImage analyzedImage) {
        switch(this.kind) {
            // Kind 1 only forwards to a nested relay, which must itself be a default-kind relay
            // targeting a BarcodeCamera.
            case 1:
                ((CallbackRelay)this.target).processImage(analyzedImage);
                return;
            default: {
                FrameInfo info = analyzedImage.info;
                BarcodeCamera barcodeCamera = (BarcodeCamera)this.target;
                Image mediaImage = analyzedImage.source.getImage();
                // Without an underlying media image there is nothing to scan, so the frame is
                // closed and skipped.
                if(mediaImage == null) {
                    analyzedImage.close();
                    return;
                }
                DetectionSpeed speed = barcodeCamera.detectionSpeed;
                ErrorCallback errorCallback = barcodeCamera.errorCallback;
                // In NORMAL speed, while throttled is set, incoming frames are closed unprocessed.
                // Otherwise the flag is set, and a DelayedTask for the camera is posted to the
                // main looper to run timeoutMs later.
                if(speed == DetectionSpeed.NORMAL && barcodeCamera.throttled) {
                    analyzedImage.close();
                    return;
                }
                if(speed == DetectionSpeed.NORMAL) {
                    barcodeCamera.throttled = true;
                    new Handler(Looper.getMainLooper()).postDelayed(new DelayedTask(26, barcodeCamera), barcodeCamera.timeoutMs);
                }
                // bitmapRef and released are passed to every path that can release this frame, so
                // each path sees the same inverted bitmap and the same released flag.
                ObjectRef bitmapRef = new ObjectRef();
                AtomicBoolean released = new AtomicBoolean(false);
                InputImage inputImage;
                try {
                    // Inverted mode converts the frame to a Bitmap and transforms it. The
                    // intermediate bitmap is recycled even if the transform throws, while the
                    // transformed bitmap stays in bitmapRef for the release paths.
                    if(barcodeCamera.invertImage) {
                        Bitmap bitmap = ImageConversions.toBitmap(analyzedImage);
                        try {
                            bitmapRef.element = BitmapTransforms.transform(bitmap);
                        }
                        finally {
                            bitmap.recycle();
                        }
                        inputImage = InputImage.fromBitmap(((Bitmap)bitmapRef.element), info.getRotationDegrees());
                    }
                    else {
                        // Normal mode converts the media image directly, with the same rotation
                        // that the bitmap path uses.
                        inputImage = (InputImage)barcodeCamera.imageConverter.convert(mediaImage, info.getRotationDegrees());
                    }
                }
                catch(Exception e) {
                    // A conversion failure releases the frame and reports the localized message,
                    // or toString() when that message is null.
                    BarcodeCamera.releaseImage(released, bitmapRef, analyzedImage);
                    String message = e.getLocalizedMessage();
                    errorCallback.invoke((message == null ? e.toString() : message));
                    return;
                }
                Intrinsics.checkNotNull(inputImage);
                BarcodeScanner barcodeScanner = barcodeCamera.barcodeScanner;
                // With no scanner available, the frame is released and nothing is reported.
                if(barcodeScanner == null) {
                    BarcodeCamera.releaseImage(released, bitmapRef, analyzedImage);
                }
                else {
                    try {
                        // All three listeners run on the main thread. Success goes through a
                        // kind-12 relay to BarcodeSuccessHandler, failure goes to
                        // BarcodeFailureHandler, and cancellation releases the frame directly.
                        Task task = barcodeScanner.process(inputImage);
                        BarcodeSuccessHandler successHandler = new BarcodeSuccessHandler(barcodeCamera, analyzedImage, inputImage, released, bitmapRef);
                        CallbackRelay successListener = new CallbackRelay(12, successHandler);
                        // The cast requires process to return a TaskImpl, since the listener
                        // methods are called on that type.
                        TaskImpl taskImpl = (TaskImpl)task;
                        MainThreadExecutor mainThread = TaskExecutors.MAIN_THREAD;
                        taskImpl.addOnSuccessListener(mainThread, successListener);
                        taskImpl.addOnFailureListener(mainThread, new BarcodeFailureHandler(barcodeCamera, released, bitmapRef, analyzedImage));
                        taskImpl.addOnCanceledListener(mainThread, () -> BarcodeCamera.releaseImage(released, bitmapRef, analyzedImage));
                    }
                    catch(Exception e) {
                        // If process or adding a listener throws, the frame is released here and
                        // the error is reported the same way as a conversion failure.
                        BarcodeCamera.releaseImage(released, bitmapRef, analyzedImage);
                        String message = e.getLocalizedMessage();
                        errorCallback.invoke((message == null ? e.toString() : message));
                    }
                }
                return;
            }
        }
    }

    public boolean performInsertContent(InputContent inputContent, int flags, Bundle bundle) {
        // Kind is not checked here: the target must be the EditorView that receives the content.
        EditorView editorView = (EditorView)this.target;
        int sdk = Build.VERSION.SDK_INT;
        // From API 25, when flags ask for read permission, it is requested first. If that fails,
        // the content is not inserted and false is returned.
        if(sdk >= Build.VERSION_CODES.N_MR1 && (flags & InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                inputContent.impl.requestPermission();
            }
            catch(Exception e) {
                Log.w("InputConnectionCompat", "Can\'t insert content from IME; requestPermission() failed", e);
                return false;
            }
            // After the permission request succeeds, the wrapped platform content info is stored
            // in a copy of the extras, so the caller's bundle is left unchanged.
            Parcelable parcelable = (Parcelable)inputContent.impl.unwrap();
            Bundle extras = bundle == null ? new Bundle() : new Bundle(bundle);
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
            bundle = extras;
        }
        ContentSource source = inputContent.impl;
        // The clip carries the content description and a single item holding the content URI.
        ClipData clipData = new ClipData(source.getDescription(), new ClipData.Item(source.getContentUri()));
        ContentBuilder builder;
        // API 31 and later use the platform-backed builder. Older versions fill a legacy builder
        // with the same clip and the input-method source.
        if(sdk >= Build.VERSION_CODES.S) {
            builder = new CompatDelegate(clipData, ContentInfo.SOURCE_INPUT_METHOD);
        }
        else {
            LegacyContentBuilder legacyBuilder = new LegacyContentBuilder();
            builder = legacyBuilder;
            legacyBuilder.clip = clipData;
            legacyBuilder.source = ContentInfo.SOURCE_INPUT_METHOD;
        }
        // Both builder types receive the same link URI and extras, including the
        // permission-wrapped info when it was added above.
        builder.setLinkUri(source.getLinkUri());
        builder.setExtras(bundle);
        // Returns true only when performReceiveContent yields null for this payload.
        return ViewContent.performReceiveContent(editorView, builder.build()) == null;
    }

    @Override
    public Object applyVoid(Object object) {
        // Kind is not checked here: the target must be a ValueAction, and its result is cast to
        // Void.
        return (Void)((ValueAction)this.target).invoke(object);
    }

    @Override
    public Object attachCompleter(Completer completer) {
        // Each branch stores or wires up the completer, then returns a label that describes the
        // future created by CallbackToFutureAdapter.
        switch(this.kind) {
            // Shutdown runs in order: stop the lifecycle, reset the rotation tracker, release
            // every camera, then complete the completer on runtime.executor once the repository's
            // deinit future finishes.
            case 0: {
                CameraRuntime runtime = (CameraRuntime)this.target;
                runtime.lifecycle.stop();
                // The tracker is touched only if its lazy value was already created, so shutting
                // down never creates it.
                if(runtime.rotationTracker.isInitialized()) {
                    RotationTracker tracker = (RotationTracker)runtime.rotationTracker.getValue();
                    synchronized(tracker.lock) {
                        tracker.orientationListener.disable();
                        tracker.callbacks.clear();
                        tracker.lastRotation = -1;
                    }
                }
                CameraRepository repository = runtime.cameraRepository;
                ListenableFuture shutdownFuture;
                synchronized(repository.lock) {
                    // With no cameras, an existing deinit future is reused, or
                    // ImmediateFuture.EMPTY is used when none exists.
                    if(repository.cameras.isEmpty()) {
                        shutdownFuture = repository.deinitFuture;
                        if(shutdownFuture == null) {
                            shutdownFuture = ImmediateFuture.EMPTY;
                        }
                    }
                    else {
                        // Repeated shutdowns share one deinit future, which is created once
                        // through a kind-4 relay that saves its completer on the repository.
                        shutdownFuture = repository.deinitFuture;
                        if(shutdownFuture == null) {
                            shutdownFuture = CallbackToFutureAdapter.getFuture(new CallbackRelay(4, repository));
                            repository.deinitFuture = shutdownFuture;
                        }
                        // All of this runs under the repository lock. Every camera is moved to
                        // releasingCameras and gets a release listener on the direct executor, and
                        // only then is the camera map cleared.
                        repository.releasingCameras.addAll(repository.cameras.values());
                        for(CameraHandle camera: repository.cameras.values()) {
                            camera.release().addListener(new ActionRunnable(repository, 9, camera), MoreExecutors.directExecutor());
                        }
                        repository.cameras.clear();
                    }
                }
                // ActionRunnable kind 2 receives the runtime and the completer, and runs on the
                // runtime's executor.
                shutdownFuture.addListener(new ActionRunnable(runtime, 2, completer), runtime.executor);
                return "CameraX shutdownInternal";
            }
            case 4: {
                CameraRepository repository = (CameraRepository)this.target;
                synchronized(repository.lock) {
                    // The completer is stored under the same lock that case 0 holds, so the deinit
                    // future it backs can be completed by whatever later reads deinitCompleter.
                    repository.deinitCompleter = completer;
                }
                return "CameraRepository-deinit";
            }
            case 5: {
                ListenableFuture future = (ListenableFuture)this.target;
                // The target future's outcome is forwarded to the completer through
                // FutureUtils.propagate with false, on the direct executor.
                FutureUtils.propagate(false, future, completer, MoreExecutors.directExecutor());
                return "nonCancellationPropagating[" + future + "]";
            }
            case 6: {
                SettableResult settable = (SettableResult)this.target;
                // The completer is kept on the settable result, so setting that result later can
                // complete the future built here.
                settable.completer = completer;
                return "SettableFuture hashCode: " + settable.hashCode();
            }
            case 7:
                ((SurfaceOutput)this.target).closeCompleter = completer;
                return "SurfaceOutputImpl close future complete";
            case 19:
                ((Job)this.target).invokeOnCompletion(new FunctionAdapter(7, completer));
                return "Job.asListenableFuture";
            default: {
                CameraPresence presence = (CameraPresence)this.target;
                // FetchDataBlock is launched in the presence's scope and receives the completer,
                // so completing the future depends on that block.
                Launcher.launch(presence.scope, null, new FetchDataBlock(presence, completer, null), 3);
                return "FetchData for PipeCameraPresence0";
            }
        }
    }

    @Override
    public void onComplete(Task task) {
        // Kind is not checked here: the target is the scanner, which is closed once the task
        // completes.
        BarcodeScanner scanner = (BarcodeScanner)this.target;
        Intrinsics.checkNotNullParameter(task, "it");
        scanner.close();
    }

    @Override
    public void onFailure(Exception exception) {
        ResultCallback callback = (ResultCallback)this.target;
        // The failure is reported by its localized message, falling back to toString() when that
        // message is null.
        String message = exception.getLocalizedMessage();
        callback.invoke((message == null ? exception.toString() : message));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        PlaybackSession session = (PlaybackSession)this.target;
        Intrinsics.checkNotNullParameter(call, "call");
        String method = call.method;
        // For "reproduzir", "ocorrencia" values 1, 2 and 3 choose mod_ocorrencia_1, _2 or _3. A
        // missing value or any other number replies aviso_invalido.
        if(Intrinsics.areEqual(method, "reproduzir")) {
            Integer occurrence = (Integer)call.argument("ocorrencia");
            String token = (String)call.argument("token");
            int resourceId;
            if(occurrence == null || occurrence.intValue() != 1) {
                if(occurrence == null || occurrence.intValue() != 2) {
                    if(occurrence == null || occurrence.intValue() != 3) {
                        ((MethodResultCallback)result).error("aviso_invalido", "Advertência inválida", null);
                        return;
                    }
                    resourceId = R.raw.mod_ocorrencia_3;
                }
                else {
                    resourceId = R.raw.mod_ocorrencia_2;
                }
            }
            else {
                resourceId = R.raw.mod_ocorrencia_1;
            }
            // Only one playback may run at a time. A missing token or an existing player replies
            // reproducao_invalida and leaves the current player untouched.
            if(token == null || session.player != null) {
                ((MethodResultCallback)result).error("reproducao_invalida", "Reprodução indisponível", null);
                return;
            }
            // The result is stored for a later reply, because a successful setup returns from this
            // method without replying.
            session.pendingResult = (MethodResultCallback)result;
            try {
                MediaPlayer player = new MediaPlayer();
                // The player is stored on the session before setup, so a later stop() can find it
                // even if setup fails.
                session.player = player;
                // Playback uses voice-communication usage with speech content type.
                player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
                AssetFileDescriptor descriptor = session.context.getResources().openRawResourceFd(resourceId);
                try {
                    player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                }
                catch(Throwable throwable) {
                    // Close the descriptor, keeping the original failure as the primary one.
                    CloseableKt.closeFinally(descriptor, throwable);
                    throw throwable;
                }
                // On success, the descriptor is closed only after setDataSource has taken its file
                // descriptor, offset and length.
                descriptor.close();
                // The same timer is shared by the prepared and completion listeners.
                ElapsedTimer elapsedTimer = new ElapsedTimer();
                player.setOnPreparedListener(new ModAudioPreparedListener(session, player, elapsedTimer, occurrence, token));
                player.setOnCompletionListener(new ModAudioCompletionListener(session, player, occurrence, elapsedTimer));
                player.setOnErrorListener(new ModAudioErrorListener(session, player, occurrence));
                // A 30-second timeout task is scheduled before prepareAsync starts preparation in
                // the background.
                session.handler.postDelayed(session.timeoutTask, 30000L);
                player.prepareAsync();
                return;
            }
            catch(Exception e) {
                // Any setup failure stops the session, and this method sends no reply for that
                // failure.
                session.stop();
                return;
            }
        }
        // "parar" stops the session and replies success with null. Any other method name replies
        // notImplemented.
        if(Intrinsics.areEqual(method, "parar")) {
            session.stop();
            ((MethodResultCallback)result).success(null);
            return;
        }
        ((MethodResultCallback)result).notImplemented();
    }

    @Override
    public boolean setZoom(float zoomRatio) {
        // Kind is not checked here: the target must be a ScannerHandler.
        ScannerHandler scannerHandler = (ScannerHandler)this.target;
        try {
            BarcodeCamera barcodeCamera = scannerHandler.barcodeCamera;
            // A null barcodeCamera throws from checkNotNull instead of returning false.
            Intrinsics.checkNotNull(barcodeCamera);
            BoundCamera camera = barcodeCamera.camera;
            if(camera == null) {
                throw new NoCameraException();
            }
            CameraControls cameraControls = camera.getCameraControl();
            if(cameraControls != null) {
                ((DefaultCameraControls)cameraControls).setZoomRatio(zoomRatio);
            }
            // Returns false only when no camera is bound. A null camera control still returns true
            // without changing the zoom.
            return true;
        }
        catch(NoCameraException e) {
            return false;
        }
    }

    /**
     * Fixes kind at 11 with the producer as target, which is the type provideSurface casts to.
     */
    public CallbackRelay(BarcodeCamera barcodeCamera, TextureRegistry.SurfaceProducer producer) {
        this.kind = 11;
        this.target = producer;
    }
}
