// Stand-in for the Facebook SDK: the error type of Facebook operations.
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
