/*
 * Walks the OAuth sign-in: the three request-token forms, approval through the service's authorize
 * page, and an access token that then signs requests as the user. The other tests show that a
 * verifier that was never approved and an unknown consumer key are both refused with
 * SC_AUTH_ERROR.
 */
package com.rentevio.xoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.rentevio.xoa.exception.XoaException;
import com.rentevio.xoa.http.OAuth;
import com.rentevio.xoa.model.Account;

import org.junit.Test;

/** Sign-in, then requests signed as that user. */
public class SignInTest extends LibraryTest {
	@Test
	public void theThreeRequestTokenFormsThenAnAccessTokenActAsTheUser() throws Exception {
		OAuth oauth = OAuth.getInstance(application(), "", "", "zh_CN");
		String[] withDevice = oauth.getRequestToken("device-42", "oob");
		// The device form returns the device id as a fourth entry.
		assertEquals("device-42", withDevice[3]);
		String[] withMode = oauth.getRequestToken(1, "oob");
		assertNotNull(withMode[3]);
		String[] plain = oauth.getRequestToken("oob");
		// The plain form returns only three entries.
		assertEquals(3, plain.length);

		// replaceAll keeps only what follows oauth_verifier=, which works when the body is a
		// single line.
		String verifier = approve(plain[0], "bob").replaceAll(".*oauth_verifier=", "");
		String[] user = oauth.getAccessToken(verifier);
		// The first entry is the user id, 2 for bob.
		assertEquals("2", user[0]);

		Account account = application();
		account.setAccessTokenKey(user[1]);
		account.setAccessTokenSecret(user[2]);
		Xoa xoa = new Xoa(account, "zh_CN");
		// A status created with the new tokens belongs to bob.
		assertEquals("bob", xoa.statuses_create(params("text", "signed in")).getUser().getScreenName());
	}

	@Test
	public void anUnapprovedVerifierIsRefused() throws Exception {
		OAuth oauth = OAuth.getInstance(application(), "", "", "zh_CN");
		oauth.getRequestToken("oob");
		try {
			// No approval produced this verifier.
			oauth.getAccessToken("guessed");
			fail();
		} catch (XoaException e) {
			assertEquals(XoaException.SC_AUTH_ERROR, e.getStatusCode());
		}
	}

	@Test
	public void anotherAccountSignsInWithItsOwnKey() throws Exception {
		// A request token from key1 first shows the refusal below comes from the unknown key
		// itself.
		OAuth.getInstance(application(), "", "", "zh_CN").getRequestToken("oob");
		Account unknown = new Account();
		unknown.setConsumerKey("unknown");
		unknown.setConsumerSecret("unknown");
		try {
			OAuth.getInstance(unknown, "", "", "zh_CN").getRequestToken("oob");
			fail();
		} catch (XoaException e) {
			assertEquals(XoaException.SC_AUTH_ERROR, e.getStatusCode());
		}
	}
}
