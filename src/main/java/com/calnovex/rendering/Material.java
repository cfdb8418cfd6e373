package com.calnovex.rendering;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * The named materials of a Wavefront MTL file: each one's diffuse colour (Kd) and dissolve (d) as
 * RGBA.
 */
public final class Material {

    private final HashMap<String, float[]> colors = new HashMap<>();

    private Material() {
    }

    /**
     * A material without Kd is white, one without d opaque.
     */
    public static Material loadFromAssets(Context context, String fileName) throws IOException {
        final Material material = new Material();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)))) {
            float[] color = null;
            String line;
            while ((line = reader.readLine()) != null) {
                final String[] words = line.trim().split("\\s+");
                if (words[0].equals("newmtl")) {
                    color = new float[] {1f, 1f, 1f, 1f};
                    material.colors.put(words[1], color);
                } else if (words[0].equals("Kd")) {
                    for (int i = 0; i < 3; i++) {
                        color[i] = Float.parseFloat(words[i + 1]);
                    }
                } else if (words[0].equals("d")) {
                    color[3] = Float.parseFloat(words[1]);
                }
            }
        }
        return material;
    }

    /**
     * The RGBA colour of the named material, or null for a name the file does not hold.
     */
    float[] getColor(String name) {
        return colors.get(name);
    }
}
