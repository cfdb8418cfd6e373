/*
 * Loads OBJ assets through Mesh under Robolectric and checks the per-vertex arrays it builds:
 * quads split into triangles, colours from a material after usemtl or white without one, and
 * tangents from each triangle's texture axes.
 */
package com.calnovex.rendering;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MeshTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the size floats of one vertex; vertex 5 of a 3-float array covers indices 15 to 17.
     */
    private static float[] slice(float[] values, int vertex, int size) {
        return Arrays.copyOfRange(values, vertex * size, vertex * size + size);
    }

    @Test
    public void quadsBecomeTwoTrianglesWithTheirCornersData() throws Exception {
        final Mesh cube = new Mesh(context, "Cube.obj", null);
        // Six quads make 12 triangles and 36 vertices, so 108 position floats and 72 texture
        // floats.
        assertEquals(6 * 2 * 3 * 3, cube.vertices.length);
        assertEquals(6 * 2 * 3 * 2, cube.textureCoordinates.length);
        assertEquals(cube.vertices.length, cube.normals.length);
        // Vertex 35 is the last; with no material it is opaque white.
        assertArrayEquals(new float[] {1, 1, 1, 1}, slice(cube.colors, 35, 4), 0f);

        final Mesh quad = new Mesh(context, "Quad.obj", null);
        // The second triangle repeats the first corner and takes the third and fourth.
        assertArrayEquals(slice(quad.vertices, 0, 3), slice(quad.vertices, 3, 3), 0f);
        assertArrayEquals(slice(quad.vertices, 2, 3), slice(quad.vertices, 4, 3), 0f);
        assertArrayEquals(new float[] {1, 1}, slice(quad.textureCoordinates, 2, 2), 0f);
        assertArrayEquals(new float[] {0, 0, 1}, slice(quad.normals, 5, 3), 0f);
    }

    @Test
    public void usemtlColoursTheFollowingFacesFromTheMaterial() throws Exception {
        final Mesh airPlane = new Mesh(context, "AirPlane.obj", Material.loadFromAssets(context, "AirPlane_m.mtl"));
        final int vertices = airPlane.vertices.length / 3;
        // The first vertex takes one material colour and the last vertex another, so usemtl
        // switches colours partway through.
        assertArrayEquals(new float[] {0.85f, 0.85f, 0.9f, 1}, slice(airPlane.colors, 0, 4), 0f);
        assertArrayEquals(new float[] {0.1f, 0.3f, 0.9f, 1}, slice(airPlane.colors, vertices - 1, 4), 0f);
    }

    @Test
    public void tangentsFollowTheTextureAxesOfEachTriangle() throws Exception {
        final Mesh section = new Mesh(context, "Section.obj", null);
        // The first face is the floor: u runs along x and v along z.
        assertArrayEquals(new float[] {1, 0, 0}, slice(section.getTangents(), 0, 3), 1e-6f);
        // Vertex 2 still belongs to the first triangle, whose bitangent runs along z.
        assertArrayEquals(new float[] {0, 0, 1}, slice(section.getBiTangents(), 2, 3), 1e-6f);
    }
}
