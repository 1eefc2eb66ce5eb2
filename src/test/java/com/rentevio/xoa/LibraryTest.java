package com.rentevio.xoa;

import com.rentevio.xoa.http.OAuth;
import com.rentevio.xoa.model.Account;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;

import standin.StandIns;

/** What the library's tests share: the stand-in of the REST service and signing in on it. */
public abstract class LibraryTest {
	@BeforeClass
	public static void startStandIns() throws Exception {
		StandIns.start();
	}

	@After
	public void serviceUp() {
		System.clearProperty("standin.service");
	}

	/** The application account of the stand-in's first application, with no user. */
	protected static Account application() {
		Account account = new Account();
		account.setConsumerKey("key1");
		account.setConsumerSecret("secret1");
		return account;
	}

	/** The stand-in's authorize page, approved for a user: its body. */
	protected static String approve(String authUrl, String screen_name) throws Exception {
		try (InputStream in = new URL(authUrl + "&screen_name=" + screen_name).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Signs a user in as a caller does: request token, approval, access token. */
	protected static Xoa signIn(String screen_name) throws Exception {
		Account account = application();
		OAuth oauth = OAuth.getInstance(account, "", "", "zh_CN");
		String[] request = oauth.getRequestToken("oob");
		String verifier = approve(request[0], screen_name).replaceAll(".*oauth_verifier=", "");
		String[] user = oauth.getAccessToken(verifier);
		account.setAccessTokenKey(user[1]);
		account.setAccessTokenSecret(user[2]);
		return new Xoa(account, "zh_CN");
	}

	protected static Map<String, String> params(String... pairs) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		return params;
	}
}
