package app.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.editor.CommitCallback;
import app.widget.ContentReceiver;

@RunWith(RobolectricTestRunner.class)
public class ContentCommitConnectionTest {
	private final Uri image = Uri.parse("content://keyboard/image/1");
	private final Uri link = Uri.parse("https://gifs.example/1");
	private final InputContentInfo content = new InputContentInfo(image,
			new ClipDescription("image", new String[] {"image/png"}), link);
	private final List<ContentInfo> received = new ArrayList<>();
	private final ContentReceiver view = new ContentReceiver(Robolectric.buildActivity(android.app.Activity.class).setup().get());

	@Test
	public void committedContentReachesTheReceivingView() {
		view.setOnReceiveContentListener(new String[] {"image/*"}, (v, payload) -> {
			received.add(payload);
			return null;
		});
		InputConnection connection = view.onCreateInputConnection(new EditorInfo());
		Bundle options = new Bundle();
		options.putString("from", "keyboard");

		assertTrue(connection.commitContent(content, 1, options));
		ContentInfo payload = received.get(0);
		assertEquals(1, payload.getClip().getItemCount());
		assertEquals(image, payload.getClip().getItemAt(0).getUri());
		assertEquals(ContentInfo.SOURCE_INPUT_METHOD, payload.getSource());
		assertEquals(link, payload.getLinkUri());
		assertEquals("keyboard", payload.getExtras().getString("from"));
		assertSame(content, payload.getExtras().getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO"));
		assertFalse(options.containsKey("androidx.core.view.extra.INPUT_CONTENT_INFO"));

		assertTrue(connection.commitContent(content, 0, null));
		assertNull(received.get(1).getExtras());
	}

	@Test
	public void contentHandedBackGoesToTheWrappedConnection() {
		view.setOnReceiveContentListener(new String[] {"image/*"}, (v, payload) -> payload);
		List<InputContentInfo> wrapped = new ArrayList<>();
		BaseInputConnection target = new BaseInputConnection(view, true) {
			@Override
			public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
				wrapped.add(info);
				return false;
			}
		};
		assertFalse(new ContentCommitConnection(target, new CommitCallback(view)).commitContent(content, 0, null));
		assertSame(content, wrapped.get(0));
	}
}
