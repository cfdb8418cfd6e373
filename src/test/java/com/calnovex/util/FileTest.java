/*
 * Checks that File.readTextFileFromAssets returns an asset's text with a line break after every
 * line, the last one included, and that a missing asset throws FileNotFoundException to the
 * caller.
 */
package com.calnovex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class FileTest {

    @Test
    public void readsAnAssetsLinesWithTheirBreaksAndThrowsForAMissingOne() throws Exception {
        assertEquals("precision mediump float;\nvoid main() {\n    gl_FragColor = vec4(gl_FragCoord.z);\n}\n",
                File.readTextFileFromAssets(RuntimeEnvironment.getApplication(), "DepthFS.txt"));
        try {
            File.readTextFileFromAssets(RuntimeEnvironment.getApplication(), "Missing.txt");
            // Reaching this line means nothing was thrown, which fails the test.
            throw new AssertionError("read a missing asset");
        } catch (FileNotFoundException expected) {
            // The read error reaches the caller.
        }
    }
}
