// Stand-in for CameraX's BackportedFixQuirk; only its static a is read.
package androidx.camera.core.internal.compat.quirk;

public final class BackportedFixQuirk {
    public static final BackportedFixQuirk a = new BackportedFixQuirk();
}
