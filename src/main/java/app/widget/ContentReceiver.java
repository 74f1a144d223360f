package app.widget;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import app.editor.CommitCallback;
import app.input.ContentCommitConnection;

/**
 * An EditText whose input connection hands content the keyboard commits, such as an image, to
 * this view's receive-content listener.
 */
public class ContentReceiver extends EditText {
	public ContentReceiver(Context context) {
		super(context);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		return connection == null ? null : new ContentCommitConnection(connection, new CommitCallback(this));
	}
}
