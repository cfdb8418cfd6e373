package com.calnovex.opengl;

import android.opengl.GLES20;
import android.util.Log;

/**
 * This class provides every method to handle frame buffers in OpenGL ES 2.0.
 */
public abstract class GLES20FrameBuffer {

    /**
     * Disposes this {@link GLES20FrameBuffer}.
     */
    public abstract void dispose();

    /**
     * Binds the frame buffer and returns the handle to the corresponding texture.
     *
     * @return The handle to the corresponding texture.
     */
    public abstract int bind();

    /**
     * Returns the handle to the corresponding texture.
     *
     * @return The handle to the corresponding texture.
     */
    public abstract int getTexture();

    /**
     * Creates a new instance of {@link GLES20FrameBuffer}.
     */
    private GLES20FrameBuffer() {

    }


    /**
     * This class provides every method to handle a frame buffer with color attachment in OpenGL ES
     * 2.0.
     *
     * @see com.calnovex.opengl.GLES20FrameBuffer
     */
    public final static class COLOR extends GLES20FrameBuffer {

        /**
         * Stores the reference to frame buffer handle.
         */
        private int[] fb;

        /**
         * Stores the reference to color attachment texture handle.
         */
        private int[] texture;

        /**
         * Creates a new instance of {@link GLES20FrameBuffer.COLOR}.
         *
         * @param width  The width of the frame buffer.
         * @param height The height of the frame buffer.
         */
        public COLOR(int width, int height) {
            super();
            try {
                fb = new int[1];
                texture = new int[1];
                GLES20.glGenFramebuffers(1, fb, 0);
                GLES20.glGenTextures(1, texture, 0);
                // OpenGL reports a failed generation as handle 0.
                if (fb[0] == 0 || texture[0] == 0) {
                    Log.e("ERROR", "Buffer or Texture not generated!");
                    throw new RuntimeException("Buffer or Texture not generated!");
                }
                // Texture unit 0 is left active with this texture bound when the constructor
                // returns.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
                // OpenGL ES 2.0 treats a non-power-of-two texture as incomplete unless it uses
                // clamp-to-edge wrapping.
                GLES20.glTexParameteri(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_S,
                        GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_T,
                        GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MAG_FILTER,
                        GLES20.GL_NEAREST);
                // No mipmaps are allocated, so the min filter must be a non-mipmap mode or the
                // texture is incomplete.
                GLES20.glTexParameteri(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MIN_FILTER,
                        GLES20.GL_NEAREST);
                // Null data allocates width x height RGBA storage without uploading pixels.
                GLES20.glTexImage2D(
                        GLES20.GL_TEXTURE_2D,
                        0,
                        GLES20.GL_RGBA,
                        width,
                        height,
                        0,
                        GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE,
                        null);
                // The framebuffer stays bound after construction, so any drawing that follows goes
                // into it until another framebuffer is bound.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
                GLES20.glFramebufferTexture2D(
                        GLES20.GL_FRAMEBUFFER,
                        GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D,
                        texture[0],
                        0);
                // The attachment may still be rejected by the driver, so completeness is checked
                // before the object is used.
                if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
                        != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                    Log.e("ERROR", "ColorFramebufferStatus incomplete!");
                    throw new RuntimeException("ColorFramebufferStatus incomplete!");
                }
            } catch (Exception e) {
                Log.e("ERROR", "Creating ColorFramebuffer failed!", e);
                // Rethrows the same exception after logging it.
                throw e;
            }
        }

        @Override
        public int bind() {
            // Every bind clears the attachment, so earlier content is lost. The returned texture
            // can be sampled in a later pass.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            return texture[0];
        }

        @Override
        public void dispose() {
            // The handles are not reset to 0; this object must not be bound after dispose.
            GLES20.glDeleteFramebuffers(1, fb, 0);
            GLES20.glDeleteTextures(1, texture, 0);
        }

        @Override
        public int getTexture() {
            return texture[0];
        }
    }

    /**
     * This class provides every method to handle a frame buffer with depth attachment in OpenGL ES
     * 2.0.
     *
     * @see com.calnovex.opengl.GLES20FrameBuffer
     */
    public final static class DEPTH extends GLES20FrameBuffer {

        /**
         * Stores the reference to the frame buffer handle.
         */
        private int[] fb;

        /**
         * Stores the reference to depth attachment texture handle.
         */
        private int[] texture;

        /**
         * Creates a new instance of {@link GLES20FrameBuffer.DEPTH}.
         *
         * @param width  The width of the frame buffer.
         * @param height The height of the frame buffer.
         */
        public DEPTH(int width, int height) {
            super();
            try {
                fb = new int[1];
                texture = new int[1];
                GLES20.glGenFramebuffers(1, fb, 0);
                GLES20.glGenTextures(1, texture, 0);
                if (fb[0] == 0 || texture[0] == 0) {
                    Log.e("ERROR", "Buffer or Texture not generated!");
                    throw new RuntimeException("Buffer or Texture not generated!");
                }
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
                GLES20.glTexParameteri(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_S,
                        GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_T,
                        GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MAG_FILTER,
                        GLES20.GL_NEAREST);
                GLES20.glTexParameteri(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MIN_FILTER,
                        GLES20.GL_NEAREST);
                // A depth texture with GL_UNSIGNED_INT needs depth-texture support from the
                // device. Without it, the completeness check below throws.
                GLES20.glTexImage2D(
                        GLES20.GL_TEXTURE_2D,
                        0,
                        GLES20.GL_DEPTH_COMPONENT,
                        width,
                        height,
                        0,
                        GLES20.GL_DEPTH_COMPONENT,
                        GLES20.GL_UNSIGNED_INT,
                        null);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
                GLES20.glFramebufferTexture2D(
                        GLES20.GL_FRAMEBUFFER,
                        GLES20.GL_DEPTH_ATTACHMENT,
                        GLES20.GL_TEXTURE_2D,
                        texture[0],
                        0);
                if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
                        != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                    Log.e("ERROR", "DepthFramebufferStatus incomplete!");
                    throw new RuntimeException("DepthFramebufferStatus incomplete!");
                }
            } catch (Exception e) {
                Log.e("ERROR", "Creating DepthFramebuffer failed!", e);
                // The caller gets no object to dispose, so the handles made so far go here.
                dispose();
                throw e;
            }
        }

        @Override
        public int bind() {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
            // Only depth is cleared, because this framebuffer has no color attachment.
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
            return texture[0];
        }

        @Override
        public void dispose() {
            GLES20.glDeleteFramebuffers(1, fb, 0);
            GLES20.glDeleteTextures(1, texture, 0);
        }

        @Override
        public int getTexture() {
            return texture[0];
        }
    }

    /**
     * This class provides every method to handle a frame buffer with color and depth attachments in
     * OpenGL ES 2.0.
     *
     * @see com.calnovex.opengl.GLES20FrameBuffer
     */
    public final static class COLOR_DEPTH extends GLES20FrameBuffer {

        /**
         * Stores the reference to frame buffer handle.
         */
        private int[] fb;

        /**
         * Stores the reference to depth attachment renderbuffer handle.
         */
        private int[] rb;

        /**
         * Stores the reference to color attachment texture handle.
         */
        private int[] texture;

        /**
         * Creates a new instance of {@link GLES20FrameBuffer.COLOR_DEPTH}.
         *
         * @param width  The width of the frame buffer.
         * @param height The height of the frame buffer.
         */
        public COLOR_DEPTH(int width, int height) {
            super();
            try {
                fb = new int[1];
                rb = new int[1];
                texture = new int[1];
                GLES20.glGenFramebuffers(1, fb, 0);
                // Depth goes into a renderbuffer because it is only tested, never sampled. Color
                // is a texture so it can be read later.
                GLES20.glGenRenderbuffers(1, rb, 0);
                GLES20.glGenTextures(1, texture, 0);
                if (fb[0] == 0 || rb[0] == 0 || texture[0] == 0) {
                    Log.e("ERROR", "Buffers or Texture not generated!");
                    throw new RuntimeException("Buffers or Texture not generated!");
                }
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
                GLES20.glTexParameteri(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_S,
                        GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_T,
                        GLES20.GL_CLAMP_TO_EDGE);
                // Linear filtering, unlike the NEAREST used by COLOR and DEPTH, so sampling this
                // texture interpolates between texels.
                GLES20.glTexParameteri(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MAG_FILTER,
                        GLES20.GL_LINEAR);
                GLES20.glTexParameteri(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MIN_FILTER,
                        GLES20.GL_LINEAR);
                GLES20.glTexImage2D(
                        GLES20.GL_TEXTURE_2D,
                        0,
                        GLES20.GL_RGBA,
                        width,
                        height,
                        0,
                        GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE,
                        null);
                GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, rb[0]);
                // 16-bit depth storage at the same size as the color texture; the attachments must
                // match in size to be complete.
                GLES20.glRenderbufferStorage(
                        GLES20.GL_RENDERBUFFER,
                        GLES20.GL_DEPTH_COMPONENT16,
                        width,
                        height);
                // Attaching uses the handle, so the renderbuffer binding is not needed any more.
                GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
                GLES20.glFramebufferTexture2D(
                        GLES20.GL_FRAMEBUFFER,
                        GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D,
                        texture[0],
                        0);
                GLES20.glFramebufferRenderbuffer(
                        GLES20.GL_FRAMEBUFFER,
                        GLES20.GL_DEPTH_ATTACHMENT,
                        GLES20.GL_RENDERBUFFER,
                        rb[0]);
                if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
                        != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                    Log.e("ERROR", "ColorDepthFramebufferStatus incomplete!");
                    throw new RuntimeException("ColorDepthFramebufferStatus incomplete!");
                }
            } catch (Exception e) {
                Log.e("ERROR", "Creating ColorDepthFramebuffer failed!", e);
                // Unlike COLOR and DEPTH, this throws a new exception; the original appears only
                // in the log.
                throw new RuntimeException("Creating ColorDepthFramebuffer failed!");
            }
        }

        @Override
        public int bind() {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            return texture[0];
        }

        @Override
        public void dispose() {
            GLES20.glDeleteFramebuffers(1, fb, 0);
            // Three objects are owned here, and each is deleted.
            GLES20.glDeleteRenderbuffers(1, rb, 0);
            GLES20.glDeleteTextures(1, texture, 0);
        }

        @Override
        public int getTexture() {
            return texture[0];
        }
    }
}
