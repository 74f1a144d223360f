/*
 * Intercepts an input method's content commit, such as an image. It wraps the content in ClipData
 * and hands it to the callback's ContentReceiver. When the content needs read access, it first
 * requests URI permission and copies the info into the extras. If the permission request fails, or
 * the receiver returns a remainder, the call goes to the wrapped connection instead.
 */
package app.input;

import app.editor.CommitCallback;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContentInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import app.widget.ContentReceiver;

import app.view.ContentBuilder;
import app.view.ContentBuilderImpl;
import app.view.ContentInfoUtil;

import app.compat.TaggedValue;

public final class ContentCommitConnection extends InputConnectionWrapper {
	public final CommitCallback callback;

	@Override
	public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
		TaggedValue wrapped;
		if(inputContentInfo == null) {
			wrapped = null;
		} else {
			// Wraps the info in two TaggedValue layers. Later steps unwrap value.value to get it
			// back.
			wrapped = new TaggedValue(24, new TaggedValue(23, inputContentInfo));
		}

		ContentReceiver receiver = (ContentReceiver) callback.receiver;
		Bundle extras;
		// The IME asks for temporary read access to the content URI
		if((flags & InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
			try {
				((InputContentInfo) ((TaggedValue) wrapped.value).value).requestPermission();
			} catch (Exception e) {
				Log.w("InputConnectionCompat",
						"Can't insert content from IME; requestPermission() failed", e);
				// If permission cannot be granted, the content is not offered to the receiver.
				return super.commitContent(inputContentInfo, flags, bundle);
			}

			InputContentInfo contentInfo = (InputContentInfo) ((TaggedValue) wrapped.value).value;
			if(bundle == null) {
				extras = new Bundle();
			} else {
				extras = new Bundle(bundle);
			}

			// Copies the bundle rather than changing the caller's, and adds the info so the
			// receiver can reach it.
			extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfo);
		} else {
			extras = bundle;
		}

		InputContentInfo contentInfo = (InputContentInfo) ((TaggedValue) wrapped.value).value;
		ClipData clip = new ClipData(
				contentInfo.getDescription(),
				new ClipData.Item(contentInfo.getContentUri()));
		ContentBuilder builder;
		// From API 31 the TaggedValue builder is used, and below that ContentBuilderImpl's fields
		// are set directly. Both are given the input method source.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			builder = new TaggedValue(clip, ContentInfo.SOURCE_INPUT_METHOD);
		} else {
			ContentBuilderImpl impl = new ContentBuilderImpl();
			builder = impl;
			impl.clip = clip;
			impl.source = ContentInfo.SOURCE_INPUT_METHOD;
		}

		builder.setLinkUri(contentInfo.getLinkUri());
		builder.setExtras(extras);
		// A null result means the receiver consumed everything, so the commit reports true.
		// Otherwise the wrapped connection handles it.
		return ContentInfoUtil.performReceiveContent(receiver, builder.build()) == null ? true : super.commitContent(inputContentInfo, flags, bundle);
	}

	public ContentCommitConnection(InputConnection inputConnection, CommitCallback callback) {
		// The false flag makes this wrapper's target immutable.
		super(inputConnection, false);
		this.callback = callback;
	}
}
