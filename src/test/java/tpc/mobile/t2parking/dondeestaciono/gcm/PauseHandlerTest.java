/*
 * Uses a PauseHandler subclass that keeps only messages whose what is 1 while paused and records
 * each processed object. Messages sent before pause run at once. While paused nothing runs, and
 * the what-2 message is dropped. On resume, the kept messages replay in their sending order ahead
 * of messages sent later, and a second resume replays nothing.
 */
package tpc.mobile.t2parking.dondeestaciono.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PauseHandlerTest {

	@Test
	public void pausedMessagesThatAreKeptReplayInOrderOnResume() {
		final List<Object> processed = new ArrayList<>();
		PauseHandler handler = new PauseHandler() {
			@Override
			protected boolean storeMessage(Message message) {
				// Only what 1 is kept, so "dropped" (what 2) never reaches processMessage.
				return message.what == 1;
			}

			@Override
			protected void processMessage(Message message) {
				processed.add(message.obj);
			}
		};

		handler.sendMessage(handler.obtainMessage(1, "before"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("before"), processed);

		handler.pause();
		handler.sendMessage(handler.obtainMessage(1, "a"));
		handler.sendMessage(handler.obtainMessage(2, "dropped"));
		handler.sendMessage(handler.obtainMessage(1, "b"));
		shadowOf(Looper.getMainLooper()).idle();
		// While paused nothing is processed, not even kept messages.
		assertEquals(Arrays.asList("before"), processed);

		handler.resume();
		handler.sendMessage(handler.obtainMessage(1, "after"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("before", "a", "b", "after"), processed);

		// A second resume with the queue already emptied must not run "a" or "b" again.
		handler.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, processed.size());
	}
}
