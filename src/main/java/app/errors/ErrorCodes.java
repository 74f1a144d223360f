package app.errors;

import java.util.Locale;

public final class ErrorCodes {
	/**
	 * The in-app browser's error code form: 3 gives OS-PLUG-IABP-0003.
	 */
	public static String formatCode(int n) {
		return String.format(Locale.US, "OS-PLUG-IABP-%04d", n);
	}
}
