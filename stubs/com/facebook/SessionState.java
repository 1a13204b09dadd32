/*
 * Stand-in for com.facebook.SessionState of the Facebook SDK 3, which the build does not take.
 * A replacement written for this project from MainActivity's calls, part of a plain sign-in
 * stand-in (no network, no real login); it is not the SDK's code.
 */
package com.facebook;

/**
 * States of a stand-in Session / Estados de una sesión
 */
public enum SessionState {

	/** Made, not opened yet / Creada, sin abrir */
	CREATED,
	/** Opening, the answer has not arrived / Abriéndose */
	OPENING,
	/** Open / Abierta */
	OPENED,
	/** Closed; a closed session is never opened again / Cerrada */
	CLOSED;

	/**
	 * The SDK also counts OPENED_TOKEN_UPDATED, absent here, as open.
	 */
	public boolean isOpened() {
		return this == OPENED;
	}
}
