/*
 * Defines the close-failed browser error as one shared constant with formatted code 12. Equality
 * and the hash ignore the fields, so any two instances compare equal.
 */
package app.browser;

import app.errors.ErrorCodes;

public final class CloseFailedError extends BrowserError {
	public static final CloseFailedError closeFailed = new CloseFailedError(ErrorCodes.formatCode(12),
			"There's no browser view to close.");

	@Override
	public final boolean equals(Object obj) {
		// Any CloseFailedError equals any other, whatever its code or message.
		return this == obj || obj instanceof CloseFailedError;
	}

	@Override
	public final int hashCode() {
		return -817996943;
	}

	@Override
	public final String toString() {
		return "CloseFailed";
	}

	public CloseFailedError(String code, String message) {
		super(code, message);
	}
}
