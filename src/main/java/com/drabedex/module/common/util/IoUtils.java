/*
 * Closes several streams in one call, skipping nulls and swallowing each close failure.
 */
package com.drabedex.module.common.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /** Closes each non-null stream, ignoring failures. */
    public static void closeAll(Closeable... closeables) {
        // Every element is tried, so an IOException from one does not stop the others from
        // closing.
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
