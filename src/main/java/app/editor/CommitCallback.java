package app.editor;

/**
 * Names the view that content committed through an input connection is handed to.
 */
public final class CommitCallback {
	public final Object receiver;

	public CommitCallback(Object receiver) {
		this.receiver = receiver;
	}
}
