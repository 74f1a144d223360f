/*
 * Defines the invalid-URL browser error as one shared constant with formatted code 3. Equality and
 * the hash ignore the fields, so all instances compare equal.
 */
package app.browser;

import app.errors.ErrorCodes;

public final class InvalidUrlError
extends BrowserError {
	public static final InvalidUrlError invalidUrl = new InvalidUrlError(ErrorCodes.formatCode(3),
			"The URL provided must begin with either http:// or https://.");

	public InvalidUrlError(String code, String message) {
		super(code, message);
	}

	@Override
	public final boolean equals(Object obj) {
		// Any InvalidUrlError equals any other, regardless of code or message.
		if (this == obj) return true;
		return obj instanceof InvalidUrlError;
	}

	@Override
	public final int hashCode() {
		return 642602332;
	}

	@Override
	public final String toString() {
		return "InvalidURL";
	}
}
