package com.calnovex.obstacleflight;

@SuppressWarnings("ALL")
enum GLTexture {

	ALBEDO_0,

	ALBEDO_1,

	ALBEDO_2,

	ALBEDO_3,

	ALBEDO_4,

	ALBEDO_5,

	ALBEDO_6,

	ALBEDO_7,

	ALBEDO_8,

	ALBEDO_9,

	LUMINOUS_0,

	LUMINOUS_1,

	LUMINOUS_2,

	LUMINOUS_3,

	LUMINOUS_4,

	LUMINOUS_5,

	LUMINOUS_6,

	LUMINOUS_7,

	LUMINOUS_8,

	LUMINOUS_9,

	LUMINOUS_10,

	SPECULAR,

	DIFFUSE,

	DEPTH,

	NORMALS_0,

	HEIGHT,

	/**
	 * Last constant: returns null rather than indexing past values().
	 */
	AMBIENT_OCCLUSION {
		@Override
		GLTexture next(int step) {
			/*
			Following call will throw java.lang.ArrayIndexOutOfBoundsException because 'ordinal() + step' will be
			greater than the length of enum elements.
			 */
			return null;
		}
	};

	/**
	 * Example: ALBEDO_0.next(10) is LUMINOUS_0. Results depend on declaration order, so inserting
	 * a constant shifts them.
	 */
	GLTexture next(int step) {
		return GLTexture.values()[this.ordinal() + step];
	}
}
