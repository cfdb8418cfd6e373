package com.calnovex.rendering;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * A Wavefront OBJ asset unrolled into flat per-vertex arrays, three vertices per triangle; quads
 * are split into two triangles. A face vertex without a texture coordinate or normal gets zeros.
 */
public final class Mesh {

    private static final float[] WHITE = {1f, 1f, 1f, 1f};

    /**
     * 3 floats per vertex, so 9 per triangle.
     */
    public final float[] vertices;

    public final float[] textureCoordinates;

    public final float[] normals;

    /**
     * RGBA per vertex from the material named by the last usemtl; white without a material.
     */
    public final float[] colors;

    public Mesh(Context context, String fileName, Material material) throws IOException {
        final ArrayList<float[]> positions = new ArrayList<>();
        final ArrayList<float[]> uvs = new ArrayList<>();
        final ArrayList<float[]> vertexNormals = new ArrayList<>();
        final ArrayList<float[]> faceVertices = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)))) {
            float[] color = WHITE;
            String line;
            while ((line = reader.readLine()) != null) {
                final String[] words = line.trim().split("\\s+");
                switch (words[0]) {
                    case "v": positions.add(parse(words, 3)); break;
                    case "vt": uvs.add(parse(words, 2)); break;
                    case "vn": vertexNormals.add(parse(words, 3)); break;
                    case "usemtl":
                        final float[] named = material == null ? null : material.getColor(words[1]);
                        color = named == null ? WHITE : named;
                        break;
                    case "f":
                        for (int corner = 2; corner < words.length - 1; corner++) {
                            for (int i : new int[] {1, corner, corner + 1}) {
                                final String[] indices = words[i].split("/");
                                faceVertices.add(concat(positions.get(Integer.parseInt(indices[0]) - 1),
                                        pick(uvs, indices, 1, 2), pick(vertexNormals, indices, 2, 3), color));
                            }
                        }
                        break;
                    default: break;
                }
            }
        }
        final int count = faceVertices.size();
        vertices = new float[count * 3];
        textureCoordinates = new float[count * 2];
        normals = new float[count * 3];
        colors = new float[count * 4];
        for (int i = 0; i < count; i++) {
            final float[] vertex = faceVertices.get(i);
            System.arraycopy(vertex, 0, vertices, i * 3, 3);
            System.arraycopy(vertex, 3, textureCoordinates, i * 2, 2);
            System.arraycopy(vertex, 5, normals, i * 3, 3);
            System.arraycopy(vertex, 8, colors, i * 4, 4);
        }
    }

    private static float[] parse(String[] words, int count) {
        final float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = Float.parseFloat(words[i + 1]);
        }
        return values;
    }

    private static float[] pick(ArrayList<float[]> values, String[] indices, int slot, int count) {
        if (indices.length > slot && !indices[slot].isEmpty()) {
            return values.get(Integer.parseInt(indices[slot]) - 1);
        }
        return new float[count];
    }

    private static float[] concat(float[]... parts) {
        final float[] all = new float[12];
        int offset = 0;
        for (float[] part : parts) {
            System.arraycopy(part, 0, all, offset, part.length);
            offset += part.length;
        }
        return all;
    }

    /**
     * The unit direction in which the texture's u grows, the same for the 3 vertices of a triangle.
     */
    public float[] getTangents() {
        return tangents(false);
    }

    /**
     * The unit direction in which the texture's v grows, the same for the 3 vertices of a triangle.
     */
    public float[] getBiTangents() {
        return tangents(true);
    }

    private float[] tangents(boolean bi) {
        final float[] result = new float[vertices.length];
        for (int t = 0; t < vertices.length / 9; t++) {
            final int p = t * 9;
            final int uv = t * 6;
            final float du1 = textureCoordinates[uv + 2] - textureCoordinates[uv];
            final float dv1 = textureCoordinates[uv + 3] - textureCoordinates[uv + 1];
            final float du2 = textureCoordinates[uv + 4] - textureCoordinates[uv];
            final float dv2 = textureCoordinates[uv + 5] - textureCoordinates[uv + 1];
            // The edges are e1 = v1 - v0 and e2 = v2 - v0; the tangent is e1 dv2 - e2 dv1 and the
            // bitangent e2 du1 - e1 du2, up to the positive factor that normalising removes.
            final float f1 = bi ? -du2 : dv2;
            final float f2 = bi ? du1 : -dv1;
            final float determinant = du1 * dv2 - du2 * dv1;
            final float[] direction = new float[3];
            for (int axis = 0; axis < 3; axis++) {
                direction[axis] = ((vertices[p + 3 + axis] - vertices[p + axis]) * f1
                        + (vertices[p + 6 + axis] - vertices[p + axis]) * f2) * java.lang.Math.signum(determinant);
            }
            final float length = com.calnovex.util.Math.length(direction[0], direction[1], direction[2]);
            for (int v = 0; v < 3; v++) {
                for (int axis = 0; axis < 3; axis++) {
                    result[p + v * 3 + axis] = length > 0f ? direction[axis] / length : 0f;
                }
            }
        }
        return result;
    }
}
