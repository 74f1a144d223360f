package app.view;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

/**
 * The builder below API 31, where the content is this object's fields.
 */
public final class ContentBuilderImpl implements ContentBuilder {
	public ClipData clip;
	public int source;
	public Uri linkUri;
	public Bundle extras;

	@Override
	public void setLinkUri(Uri linkUri) {
		this.linkUri = linkUri;
	}

	@Override
	public void setExtras(Bundle extras) {
		this.extras = extras;
	}

	@Override
	public Object build() {
		return this;
	}
}
