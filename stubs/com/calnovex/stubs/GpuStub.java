/*
 * Stand-in for the GPU, not the project's code: Robolectric's own GLES20 shadow leaves
 * glGenBuffers and glGenRenderbuffers without handles and knows no attribute locations, so this
 * gives each new buffer and renderbuffer a handle above 0, and reports the location an attribute
 * was bound to (-1 for one never bound), as a device does after linking. Every other call keeps
 * Robolectric's behaviour.
 */
package com.calnovex.stubs;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.HashMap;

@Implements(GLES20.class)
public class GpuStub extends ShadowGLES20 {

    private static int lastHandle;

    private static final HashMap<String, Integer> attributeLocations = new HashMap<>();

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        generate(n, buffers, offset);
    }

    @Implementation
    protected static void glGenRenderbuffers(int n, int[] renderbuffers, int offset) {
        generate(n, renderbuffers, offset);
    }

    @Implementation
    protected static void glBindAttribLocation(int program, int index, String name) {
        synchronized (attributeLocations) {
            attributeLocations.put(program + " " + name, index);
        }
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        synchronized (attributeLocations) {
            return attributeLocations.getOrDefault(program + " " + name, -1);
        }
    }

    private static synchronized void generate(int n, int[] handles, int offset) {
        for (int i = 0; i < n; i++) {
            handles[offset + i] = ++lastHandle;
        }
    }
}
