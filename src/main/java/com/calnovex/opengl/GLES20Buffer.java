package com.calnovex.opengl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * This class provides every method to handle buffers in OpenGL ES 2.0.
 */
public final class GLES20Buffer {

    /**
     * Creates a new instance of {@link GLES20Buffer}.
     */
    private GLES20Buffer() {

    }

    /**
     * Generates, binds and initialises a specific kind of buffer with data. Returns the handle to
     * the created buffer.
     *
     * @param target The kind of buffer.
     * @param data   The data of the buffer.
     * @param usage  The usage of the buffer.
     * @return The handle to the created buffer.
     * @see GLES20#glGenBuffers(int, int[], int)
     */
    public static int generate(int target, float[] data, int usage) {
        // 4 bytes per float. OpenGL reads the buffer in native byte order, so the order must be
        // set before the float view is taken.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(data.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(data);
        // Rewinds so that glBufferData reads from the first float.
        floatBuffer.position(0);
        int[] handle = new int[1];
        GLES20.glGenBuffers(1, handle, 0);
        GLES20.glBindBuffer(target, handle[0]);
        // The size is in bytes: 9 floats give 36.
        GLES20.glBufferData(target, floatBuffer.capacity() * 4, floatBuffer, usage);
        // Unbinds so that later buffer calls cannot change this buffer.
        GLES20.glBindBuffer(target, 0);
        return handle[0];
    }


}
