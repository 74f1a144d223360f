package app.view;

import android.net.Uri;
import android.os.Bundle;

/**
 * Builds the content handed to a receiving view.
 */
public interface ContentBuilder {
	void setLinkUri(Uri linkUri);

	void setExtras(Bundle extras);

	Object build();
}
