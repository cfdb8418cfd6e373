package com.calnovex.opengl;

import android.opengl.GLES20;
import android.util.Log;

import java.util.HashMap;

/**
 * This class provides every method to handle programs in OpenGL ES 2.0.
 */
public final class GLES20Program {

    /**
     * Stores the reference to the handle of this {@link GLES20Program}.
     */
    public int handle;

    /**
     * Stores the reference to the attributes of this {@link GLES20Program}.
     */
    public HashMap<Attribute, Integer> attributes;

    /**
     * Stores the reference to the uniforms of this {@link GLES20Program}.
     */
    public HashMap<Uniform, Integer> uniforms;

    /**
     * Creates a new instance of {@link GLES20Program} with specific vertex-shader,
     * fragment-shader, attributes and uniforms.
     *
     * @param vertexShader   The code of the vertex-shader.
     * @param fragmentShader The code of the fragment-shader.
     * @param attributes     The array of the attributes.
     * @param uniforms       The array of the uniforms.
     */
    public GLES20Program(String vertexShader, String fragmentShader, Attribute[] attributes, Uniform[] uniforms) {
        // Values are locations as reported by OpenGL: -1 marks a name that is not an active
        // attribute or uniform.
        this.attributes = new HashMap<>();
        this.uniforms = new HashMap<>();
        // With null attributes the program is created without bound attribute locations.
        if (attributes != null) {
            String[] names = new String[attributes.length];
            for (int i = 0; i < attributes.length; i++) {
                names[i] = attributes[i].getName();
            }
            // Attribute i is bound to location i before linking, so the lookup below returns i for
            // every active attribute.
            handle = create(vertexShader, fragmentShader, names);
            for (int i = 0; i < attributes.length; i++) {
                this.attributes.put(attributes[i], GLES20.glGetAttribLocation(handle, names[i]));
            }
        } else {
            handle = create(vertexShader, fragmentShader, null);
        }
        if (uniforms != null) {
            // Uniform locations can be queried only after a successful link, which create
            // guarantees or throws.
            for (int i = 0; i < uniforms.length; i++) {
                this.uniforms.put(uniforms[i], GLES20.glGetUniformLocation(handle, uniforms[i].getName()));
            }
        }
    }

    /**
     * Enables this {@link GLES20Program}.
     *
     * @see GLES20#glUseProgram(int)
     */
    public void enable() {
        GLES20.glUseProgram(handle);
    }

    /**
     * Disposes this {@link GLES20Program}.
     *
     * @see GLES20#glDeleteProgram(int)
     */
    public void dispose() {
        GLES20.glDeleteProgram(handle);
    }

    /**
     * Creates this {@link GLES20Program} with specific vertex-shader, fragment-shader and
     * attributes.
     *
     * @param vertexShader   The code of the vertex-shader.
     * @param fragmentShader The code of the fragment-shader.
     * @param attributes     The array of the attributes.
     * @return The handle to the created {@link GLES20Program}.
     */
    private int create(String vertexShader, String fragmentShader, String[] attributes) {
        int vs = load(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fs;
        try {
            fs = load(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        } catch (RuntimeException e) {
            // The vertex shader is already created, so it is released before the failure goes on.
            GLES20.glDeleteShader(vs);
            throw e;
        }
        int handle = GLES20.glCreateProgram();
        if (handle != 0) {
            GLES20.glAttachShader(handle, vs);
            GLES20.glAttachShader(handle, fs);
            if (attributes != null) {
                for (int i = 0; i < attributes.length; i++) {
                    // A binding takes effect only at the next glLinkProgram, so it must come
                    // before the link.
                    GLES20.glBindAttribLocation(handle, i, attributes[i]);
                }
            }
            GLES20.glLinkProgram(handle);
            // A linked program no longer needs its shaders. Detaching them lets the glDeleteShader
            // calls below free them.
            GLES20.glDetachShader(handle, vs);
            GLES20.glDetachShader(handle, fs);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(handle, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e("ERROR", "Program not linked: " + GLES20.glGetProgramInfoLog(handle));
                GLES20.glDeleteProgram(handle);
                handle = 0;
            }
        }
        // Runs on both success and link failure, so the shader objects are released either way.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        // A handle of 0 means either glCreateProgram failed or linking failed.
        if (handle == 0) {
            Log.e("ERROR", "Program not created!");
            throw new RuntimeException("Program not created!");
        }
        return handle;
    }

    /**
     * Loads a specific shader with its code and returns the handle to this shader.
     *
     * @param type The type of the shader.
     * @param code The code of the shader.
     * @return The handle to this shader.
     */
    private int load(int type, String code) {
        // A compile failure deletes the shader, logs the info log and throws. The caller never
        // receives a handle of 0.
        int shader = GLES20.glCreateShader(type);
        if (shader != 0) {
            GLES20.glShaderSource(shader, code);
            GLES20.glCompileShader(shader);
            int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
            if (compileStatus[0] != GLES20.GL_TRUE) {
                Log.e("ERROR", "Compiling shader failed: " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        if (shader == 0) {
            Log.e("ERROR", "Shader not created!");
            throw new RuntimeException("Shader not created!");
        }
        return shader;
    }

}
