/*
 * Stand-in for com.facebook.Response of the Facebook SDK 3, which the build does not take.
 * A replacement written for this project from MainActivity's calls, part of a plain sign-in
 * stand-in; it is not the SDK's code.
 */
package com.facebook;

/**
 * The answer of a stand-in Request; the app reads nothing from it.
 * Respuesta de una petición; la app no lee nada de ella.
 */
public class Response {

	/**
	 * Has no getGraphObject or getError, which the SDK's Response provides.
	 */
	Response() {
	}
}
