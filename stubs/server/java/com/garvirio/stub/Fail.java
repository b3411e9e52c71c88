package com.garvirio.stub;

/** A refused call of the stand-in shop server: its message becomes the envelope's error_msg. */
public class Fail extends RuntimeException {

	public Fail(String message) {
		super(message);
	}
}
