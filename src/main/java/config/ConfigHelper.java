/*
 * Two static helpers remove repetition when filling lists of stream combinations. The first adds a
 * config and then a surface built from type, size and range. The second stores a finished
 * combination and starts a new one.
 */
package config;

import K.K0_2;
import K.L0_2;
import K.N0_2;
import K.P0;

import java.util.List;

import p1.g_2;

/**
 * Steps shared by the stream-combination lists.
 */
public final class ConfigHelper {
    private ConfigHelper() {
    }

    /** Adds config, then a surface of the given type and size. */
    public static void configure(K0_2 combination, g_2 config, N0_2 type, L0_2 size, P0 range) {
        combination.a(config);
        combination.a(g_2.f(type, size, range));
    }

    /** Adds combination to result and gives the next, empty one. */
    public static K0_2 appendTo(List<K0_2> result, K0_2 combination) {
        // The stored combination is not copied, so callers must switch to the returned one and
        // stop adding to the old one.
        result.add(combination);
        return new K0_2();
    }
}
