/*
 * Checks that Shell.runCommand and Shell.runCommands both finish with exit code 0 on seq 100000.
 * That command prints nearly 600 KB, far more than a pipe buffer holds, and the 10 s timeout fails
 * the test if either call blocks.
 */
package com.drabedex.module.common.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShellTest {

    @Test(timeout = 10000)
    public void aCommandPrintingMoreThanAPipeBufferFinishes() {
        Shell.CommandResult result = Shell.runCommand("seq 100000", false);
        assertEquals(0, result.exitCode);
        // The output ending in "99999100000" shows that the last two numbers arrive whole, joined
        // without a line break.
        assertTrue(result.output.endsWith("99999100000"));
        assertEquals(0, Shell.runCommands(new String[]{"seq 100000"}, false, false).exitCode);
    }
}
