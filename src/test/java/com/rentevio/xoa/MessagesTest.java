/*
 * Sends, reads, updates, lists and destroys direct messages between alice (id 1), bob (id 2) and
 * carol (id 3), and checks the per-thread unread counts. threadWith finds a user's thread with
 * another user by scanning all of that user's threads.
 */
package com.rentevio.xoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentevio.xoa.model.Message;
import com.rentevio.xoa.model.MessageThread;
import com.rentevio.xoa.model.XoaList;

import org.junit.Test;

/** Direct messages and their threads. */
public class MessagesTest extends LibraryTest {
	/**
	 * The recipient of a thread is the other party, so carol's thread with alice matches id 1;
	 * null when no thread exists.
	 */
	private static MessageThread threadWith(Xoa xoa, long other) throws Exception {
		XoaList<MessageThread> threads = xoa.direct_messages_message_threads(null);
		for (MessageThread thread : threads) {
			if (thread.getRecipient().getId() == other) {
				return thread;
			}
		}
		return null;
	}

	@Test
	public void sendShowUpdateListAndDestroyMessages() throws Exception {
		Xoa alice = signIn("alice");
		Xoa carol = signIn("carol");
		Message first = alice.direct_messages_create(params("screen_name", "carol", "text", "在吗"));
		assertEquals("carol", first.getRecipient().getScreenName());
		// The recipient can be given by id, here carol's 3, as well as by screen name.
		Message second = alice.direct_messages_create(params("recipient_id", "3", "text", "票还在"));

		assertEquals("在吗", carol.direct_messages_show(first.getId(), null).getText());
		assertEquals("票还有", alice.direct_messages_update(second.getId(), params("text", "票还有")).getText());
		// Lists newest first, so the updated second message heads it.
		assertEquals("票还有", carol.direct_messages_messages(params("user_id", "1")).get(0).getText());
		assertEquals(second.getId(), (long) alice.direct_messages_message_ids(params("screen_name", "carol")).get(0));
		MessageThread thread = threadWith(carol, 1);
		assertEquals(second.getId(), thread.getLatestMessage().getId());

		alice.direct_messages_destroy(params("message_id", second.getId() + ""));
		// With the second message gone, the first becomes the latest again.
		assertEquals(first.getId(), (long) carol.direct_messages_message_ids(params("user_id", "1")).get(0));
		// destroy_thread returns the thread as it was, latest message included, and the id list is
		// empty afterwards.
		assertEquals(first.getId(), carol.direct_messages_destroy_thread(params("screen_name", "alice")).getLatestMessage().getId());
		assertTrue(carol.direct_messages_message_ids(params("user_id", "1")).isEmpty());
	}

	/**
	 * A missing thread counts as zero unread.
	 */
	private static int unread(Xoa xoa, long other) throws Exception {
		MessageThread thread = threadWith(xoa, other);
		return thread == null ? 0 : thread.getUnreadMessagesCount();
	}

	@Test
	public void aThreadCountsWhatItsRecipientHasNotRead() throws Exception {
		Xoa bob = signIn("bob");
		Xoa carol = signIn("carol");
		// Counts are read first so earlier messages in the threads do not affect the expected
		// values.
		int before = unread(carol, 2);
		int bobs = unread(bob, 3);
		Message one = bob.direct_messages_create(params("screen_name", "carol", "text", "一"));
		bob.direct_messages_create(params("screen_name", "carol", "text", "二"));
		assertEquals(before + 2, unread(carol, 2));
		// The sender's own thread gains no unread messages.
		assertEquals(bobs, unread(bob, 3));

		carol.direct_messages_show(one.getId(), null);
		// Showing one message marks only it read.
		assertEquals(before + 1, unread(carol, 2));
		carol.direct_messages_messages(params("screen_name", "bob"));
		// Listing the messages with bob marks the whole thread read.
		assertEquals(0, unread(carol, 2));
	}
}
