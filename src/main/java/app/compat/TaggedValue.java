package app.compat;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

import app.view.ContentBuilder;

/**
 * Holds a value with an int tag. Made from a clip and a source, it is the content builder used
 * from API 31, over android.view.ContentInfo.Builder.
 */
public final class TaggedValue implements ContentBuilder {
	public final int tag;
	public final Object value;

	public TaggedValue(int tag, Object value) {
		this.tag = tag;
		this.value = value;
	}

	public TaggedValue(ClipData clip, int source) {
		this(31, new ContentInfo.Builder(clip, source));
	}

	@Override
	public void setLinkUri(Uri linkUri) {
		((ContentInfo.Builder) value).setLinkUri(linkUri);
	}

	@Override
	public void setExtras(Bundle extras) {
		((ContentInfo.Builder) value).setExtras(extras);
	}

	@Override
	public Object build() {
		return ((ContentInfo.Builder) value).build();
	}
}
