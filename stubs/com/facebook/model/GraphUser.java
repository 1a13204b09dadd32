/*
 * Stand-in for com.facebook.model.GraphUser of the Facebook SDK 3, which the build does not take.
 * A replacement written for this project from MainActivity's calls, part of a plain sign-in
 * stand-in; it is not the SDK's code.
 */
package com.facebook.model;

/**
 * The signed-in account answered by /me / La cuenta que devuelve /me
 */
public interface GraphUser {

	/**
	 * The SDK's GraphUser also offers getName and getBirthday, and it extends GraphObject.
	 */
	String getId();

	String getFirstName();

	String getLastName();

	/**
	 * Any field of the account (e.g. "email", "gender"), or null when it has none.
	 */
	Object getProperty(String propertyName);
}
