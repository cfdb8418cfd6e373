package com.calnovex.opengl;

/**
 * Attribute is the base interface for all interfaces that describe attributes of OpenGL programs.
 */
public interface Attribute {


    /**
     * Must match the name used in the shader source. It is bound to a location before linking and
     * looked up again afterwards.
     */
    String getName();


}
