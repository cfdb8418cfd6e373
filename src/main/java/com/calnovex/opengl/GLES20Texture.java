package com.calnovex.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;

import com.calnovex.util.Image;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * This class provides every method to handle textures in OpenGL ES 2.0.
 */
public final class GLES20Texture {

    /**
     * Creates a new instance of {@link GLES20Texture}.
     */
    private GLES20Texture() {

    }

    /**
     * Decodes an image asset, filters its RGBA pixels and uploads them into a new texture. With
     * mipmaps every level down to 1x1 is uploaded as Image.genMipMap makes it, so the sides must
     * be powers of two. Returns the handle to the created texture.
     *
     * @param mipmap   Whether mipmaps are made and used for minification.
     * @param filter   The filter applied to the pixels before the upload.
     * @param context  The context whose assets hold the image.
     * @param fileName The name of the image in the assets.
     * @return The handle to the created texture.
     */
    public static int load(boolean mipmap, Image.Filter filter, Context context, String fileName) throws IOException {
        final Bitmap bitmap;
        try (InputStream stream = context.getAssets().open(fileName)) {
            bitmap = BitmapFactory.decodeStream(stream);
        }
        if (bitmap == null) {
            throw new IOException("Image not decoded: " + fileName);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // getPixels gives ARGB ints, which are reordered to the R, G, B, A bytes that Image reads.
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        byte[] bytes = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            bytes[i * 4] = (byte) (pixels[i] >> 16);
            bytes[i * 4 + 1] = (byte) (pixels[i] >> 8);
            bytes[i * 4 + 2] = (byte) pixels[i];
            bytes[i * 4 + 3] = (byte) (pixels[i] >>> 24);
        }
        bytes = Image.genImage(Image.Format.RGBA8888, filter, bytes, width, height);

        int[] handle = new int[1];
        GLES20.glGenTextures(1, handle, 0);
        if (handle[0] == 0) {
            Log.e("ERROR", "Texture not generated!");
            throw new RuntimeException("Texture not generated!");
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                mipmap ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
        upload(0, bytes, width, height);
        for (int level = 1; mipmap && width > 1 && height > 1; level++) {
            bytes = Image.genMipMap(Image.Format.RGBA8888, bytes, width, height);
            width /= 2;
            height /= 2;
            upload(level, bytes, width, height);
        }
        return handle[0];
    }

    private static void upload(int level, byte[] bytes, int width, int height) {
        // OpenGL reads pixel data from a direct buffer, rewound to its first byte.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes).position(0);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, level, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
    }
}
