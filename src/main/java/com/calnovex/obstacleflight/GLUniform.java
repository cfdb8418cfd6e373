/*
 * Names the shader uniforms; each constant carries the u_-prefixed string that getName returns
 * through the Uniform interface, so that string, not the constant's name, is what gets used.
 */
package com.calnovex.obstacleflight;

import com.calnovex.opengl.Uniform;

enum GLUniform implements Uniform {

	MODEL_MATRIX("u_ModelMatrix"),

	VIEW_MATRIX("u_ViewMatrix"),

	PROJECTION_MATRIX("u_ProjectionMatrix"),

	MODEL_VIEW_MATRIX("u_ModelViewMatrix"),

	MODEL_VIEW_MATRIX_3X3("u_ModelViewMatrix3x3"),

	MODEL_VIEW_PROJECTION_MATRIX("u_ModelViewProjectionMatrix"),

	/**
	 * The _0 and _1 suffixes give two separate uniforms of the same kind, each with its own name
	 * string.
	 */
	INVERTED_PROJECTION_MATRIX_0("u_InvertedProjectionMatrix0"),

	INVERTED_PROJECTION_MATRIX_1("u_InvertedProjectionMatrix1"),

	DELTA_TIME("u_DeltaTime"),

	/**
	 * Texture uniforms come in numbered pairs, separate from the GLTexture slots that GLAsset
	 * keys.
	 */
	TEXTURE_ALBEDO_0("u_TextureAlbedo0"),

	TEXTURE_ALBEDO_1("u_TextureAlbedo1"),

	TEXTURE_DEPTH_0("u_TextureDepth0"),

	TEXTURE_DEPTH_1("u_TextureDepth1"),

	TEXTURE_NORMAL_0("u_TextureNormal0"),

	TEXTURE_NORMAL_1("u_TextureNormal1"),

	CAMERA_POSITION("u_CameraPosition"),

	LIGHT_POSITION("u_LightPosition"),

	LIGHT_SCREEN_SPACE_POSITION("u_LightScreenSpacePosition"),

	LIGHT_RADIUS("u_LightRadius"),

	LIGHT_COLOR("u_LightColor"),

	VIEW_PORT("u_ViewPort"),

	COLUMN_ROW("u_ColumnRow"),

	LIVE_TIME("u_LiveTime"),

	ALIVE_TIME("u_AliveTime"),

	BLUR_STEP("u_BlurStep");

	/**
	 * Set once by the constructor and only read afterwards.
	 */
	private String name;

	GLUniform(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return this.name;
	}
}
