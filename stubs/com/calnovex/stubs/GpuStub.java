/*
 * Stand-in for the GPU, not the project's code: Robolectric's own GLES20 shadow leaves
 * glGenBuffers and glGenRenderbuffers without handles, so this gives each new buffer and
 * renderbuffer a handle above 0, as a device does. Every other call keeps Robolectric's behaviour.
 */
package com.calnovex.stubs;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class GpuStub extends ShadowGLES20 {

    private static int lastHandle;

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        generate(n, buffers, offset);
    }

    @Implementation
    protected static void glGenRenderbuffers(int n, int[] renderbuffers, int offset) {
        generate(n, renderbuffers, offset);
    }

    private static synchronized void generate(int n, int[] handles, int offset) {
        for (int i = 0; i < n; i++) {
            handles[offset + i] = ++lastHandle;
        }
    }
}
