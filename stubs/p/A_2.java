// Stand-in for the camera library's guaranteed-combination table: for a pair of sizes, the
// two-stream combinations a camera supports.
package p;

import K.K0_2;
import K.L0_2;
import K.N0_2;
import K.P0;

import java.util.List;

import p1.g_2;

public final class A_2 {
    public static final A_2 a = new A_2();

    /** A preview-sized PRIV stream with a PRIV, then a YUV, stream of the second size. */
    public static List<K0_2> a(L0_2 first, L0_2 second) {
        K0_2 priv = new K0_2();
        priv.a(g_2.f(N0_2.PRIV, first, P0.e));
        priv.a(g_2.f(N0_2.PRIV, second, P0.e));
        K0_2 yuv = new K0_2();
        yuv.a(g_2.f(N0_2.PRIV, first, P0.e));
        yuv.a(g_2.f(N0_2.YUV, second, P0.e));
        return List.of(priv, yuv);
    }
}
