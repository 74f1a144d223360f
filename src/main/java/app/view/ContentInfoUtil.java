package app.view;

import android.os.Build;
import android.view.ContentInfo;
import android.view.View;

public final class ContentInfoUtil {
	/**
	 * Hands the content to the receiver and returns what it did not consume, null when all was
	 * consumed. Below API 31 views have no receive-content listener, so nothing is consumed.
	 */
	public static Object performReceiveContent(View receiver, Object content) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			return receiver.performReceiveContent((ContentInfo) content);
		}
		return content;
	}
}
