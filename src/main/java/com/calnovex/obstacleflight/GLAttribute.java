/*
 * Names the vertex attributes; each constant carries the a_-prefixed string that getName returns
 * through the Attribute interface.
 */
package com.calnovex.obstacleflight;

import com.calnovex.opengl.Attribute;

enum GLAttribute implements Attribute {

	POSITION_0("a_Position0"),

	POSITION_1("a_Position1"),

	TEXTURE_COORDINATE("a_TextureCoordinate"),

	NORMAL("a_Normal"),

	TANGENT("a_Tangent"),

	BITANGENT("a_BiTangent"),

	COLOR("a_Color");

	private String name;

	GLAttribute(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return this.name;
	}
}
