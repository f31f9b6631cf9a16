/*
 * One class acts both as a Flutter texture callback and as a ContentBuilder. Kind decides what
 * target holds, and each method casts target to that type, so calling a method of the other role
 * throws ClassCastException. The (ClipData, int) constructor wraps a new platform
 * ContentInfo.Builder. The (int, Object) form with an OutputSurfaceRequest serves as the texture
 * callback.
 */
package compat;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

import barcode.camera.OutputSurfaceRequest;

import io.flutter.view.TextureRegistry;

import view.ContentBuilder;

// Delegado compartilhado: callback da textura (kind 18) ou construtor de ContentInfo da API 31.
public final class CompatDelegate implements TextureRegistry.SurfaceProducer.Callback, ContentBuilder {
    public final int kind;
    public final Object target;

    public CompatDelegate(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind is fixed at 31, over a platform ContentInfo.Builder.
     */
    public CompatDelegate(ClipData clip, int source) {
        this(31, new ContentInfo.Builder(clip, source));
    }

    /**
     * No work is needed when a surface appears, because only its loss changes the request.
     */
    @Override
    public final void onSurfaceAvailable() {
    }

    /**
     * The texture's surface is gone, so the camera is asked for a new request.
     */
    @Override
    public final void onSurfaceCleanup() {
        ((OutputSurfaceRequest) this.target).invalidate();
    }

    /**
     * The builder's setters return the same builder, so dropping their result loses nothing;
     * target keeps every value set.
     */
    @Override
    public final void setLinkUri(Uri uri) {
        ((ContentInfo.Builder) this.target).setLinkUri(uri);
    }

    @Override
    public final void setExtras(Bundle extras) {
        ((ContentInfo.Builder) this.target).setExtras(extras);
    }

    /**
     * Each call builds a new ContentInfo from the values set so far.
     */
    @Override
    public final Object build() {
        return ((ContentInfo.Builder) this.target).build();
    }
}
