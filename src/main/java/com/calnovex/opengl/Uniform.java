package com.calnovex.opengl;

/**
 * Uniform is the base interface for all interfaces that describe uniforms of OpenGL programs.
 */
public interface Uniform {


    /**
     * Must match the name used in the shader source. Its location is looked up after linking.
     */
    String getName();


}
