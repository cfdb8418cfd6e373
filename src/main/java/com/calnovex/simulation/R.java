package com.calnovex.simulation;

public final class R {
	
	private R() {
		//Dummy to prevent object creating.
	}
}
