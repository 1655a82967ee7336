/*
 * Holds up to ten integer settings indexed by id, with one bit in flags per id marking which have
 * been set. set() writes the value and its bit together. The getters test the bit to choose
 * between the stored value and a default, so an explicit 0 stays distinct from an unset entry.
 */
package app.http2;

import java.util.Arrays;

public final class Settings {
    private static final int SETTINGS_HEADER_TABLE_SIZE = 1;
    private static final int SETTINGS_MAX_CONCURRENT_STREAMS = 4;
    private static final int SETTINGS_MAX_FRAME_SIZE = 5;
    private static final int SETTINGS_INITIAL_WINDOW_SIZE = 7;

    /**
     * Bit i is set when values[i] holds an explicitly set value; for example, set(4, 100) ORs in 1
     * << 4 = 16.
     */
    private int flags;
    private final int[] values = new int[10];

    void clear() {
        flags = 0;
        Arrays.fill(values, 0);
    }

    int get(int id) {
        // Returns the raw slot without checking its flag, so an unset id reads as 0.
        return values[id];
    }

    /**
     * Returns -1 if unset.
     */
    int getHeaderTableSize() {
        return ((flags & (1 << SETTINGS_HEADER_TABLE_SIZE)) != 0) ? values[SETTINGS_HEADER_TABLE_SIZE] : -1;
    }

    int getInitialWindowSize() {
        int bit = 1 << SETTINGS_INITIAL_WINDOW_SIZE;
        return ((flags & bit) != 0) ? values[SETTINGS_INITIAL_WINDOW_SIZE]
                : 65535; // Default initial window size.
    }

    int getMaxConcurrentStreams(int defaultValue) {
        int bit = 1 << SETTINGS_MAX_CONCURRENT_STREAMS;
        return ((flags & bit) != 0) ? values[SETTINGS_MAX_CONCURRENT_STREAMS]
                : defaultValue;
    }

    int getMaxFrameSize(int defaultValue) {
        int bit = 1 << SETTINGS_MAX_FRAME_SIZE;
        return ((flags & bit) != 0) ? values[SETTINGS_MAX_FRAME_SIZE] : defaultValue;
    }

    boolean isSet(int id) {
        int bit = 1 << id;
        return (flags & bit) != 0;
    }

    void merge(Settings other) {
        for (int i = 0; i < 10; i++) {
            // Only ids set in other are copied, overwriting values here; ids set only in this
            // object keep their values.
            if (!other.isSet(i)) continue;
            set(i, other.get(i));
        }
    }

    Settings set(int id, int value) {
        if (id < 0 || id >= values.length) {
            return this; // Discard unknown settings.
        }

        int bit = 1 << id;
        flags |= bit;
        values[id] = value;
        return this;
    }

    int size() {
        // Counts the ids that have been set, including those set to 0.
        return Integer.bitCount(flags);
    }
}
