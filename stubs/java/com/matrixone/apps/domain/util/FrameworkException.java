package com.matrixone.apps.domain.util;

/**
 * STAND-IN, not the platform: the framework's checked exception.
 */
public class FrameworkException extends Exception {

	public FrameworkException(String message) {
		super(message);
	}

	public FrameworkException(Throwable cause) {
		super(cause);
	}
}
