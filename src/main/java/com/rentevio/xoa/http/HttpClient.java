/*
 * Builds Apache HttpClient requests from a URL and a string map, signs them with signpost's
 * CommonsHttpOAuthConsumer using the four keys of the current Account, and returns the status code
 * with the body read as UTF-8. getResponse and upload only build the request; the shared execute
 * sets Accept-Language, signs and sends it, and maps signing failures to SC_AUTH_ERROR and I/O
 * failures to SC_CONNETCTION_ERROR. download stands apart: it is static, adds no signature or
 * language header, and writes the body to a file. Each request gets its own client built from
 * CONFIG and closed before the method returns.
 */
package com.rentevio.xoa.http;

import com.rentevio.xoa.exception.XoaException;
import com.rentevio.xoa.model.Account;
import com.rentevio.xoa.util.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Sends the library's requests, signed with OAuth 1.0 from the account's consumer and access
 * tokens, and hands back the status and body.
 */
public class HttpClient {

	/**
	 * Connect and socket timeouts from Const, used by every client built in this class.
	 */
	private static final RequestConfig CONFIG = RequestConfig.custom()
			.setConnectTimeout(Const.CONNECTION_TIMEOUE)
			.setSocketTimeout(Const.SO_TIMEOUE).build();

	/**
	 * Read at each execute, so setAuthInfo takes effect from the next request on.
	 */
	private Account authInfo;
	private String accept_language;

	public HttpClient(Account authInfo, String accept_language) {
		this.authInfo = authInfo;
		this.accept_language = accept_language;
	}

	public void setAuthInfo(Account authInfo) {
		this.authInfo = authInfo;
	}

	/**
	 * GET puts the params in the query, POST sends them as a form body.
	 */
	public Response getResponse(String url, Map<String, String> params, String method) throws XoaException {
		List<NameValuePair> pairs = toPairs(params);
		HttpRequestBase request;
		// Only the exact string "POST" selects a form body; any other value, null included, sends
		// a GET.
		if ("POST".equals(method)) {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
			request = post;
		} else {
			try {
				// URIBuilder adds the pairs to any query already in url; a malformed url becomes
				// SC_PARAMS_ERROR before anything is sent.
				request = new HttpGet(new URIBuilder(url).addParameters(pairs).build());
			} catch (java.net.URISyntaxException e) {
				throw new XoaException(e, XoaException.SC_PARAMS_ERROR);
			}
		}
		return execute(request);
	}

	/**
	 * A multipart POST of the params and up to two files; a null file is left out.
	 */
	public Response upload(String url, Map<String, String> params, File file1, File file2) throws XoaException, IOException {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (NameValuePair pair : toPairs(params)) {
			// Each param becomes a UTF-8 text part; being multipart fields and not a form-encoded
			// body, they are not taken into the OAuth 1.0 signature.
			builder.addTextBody(pair.getName(), pair.getValue(), ContentType.create("text/plain", StandardCharsets.UTF_8));
		}
		if (file1 != null) {
			builder.addBinaryBody("media1", file1);
		}
		if (file2 != null) {
			builder.addBinaryBody("media2", file2);
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(builder.build());
		return execute(post);
	}

	/**
	 * Saves the body of a 200 answer to filename and returns that file.
	 */
	public static File download(String filename, String url) throws XoaException {
		try (CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(CONFIG).build()) {
			HttpResponse response = client.execute(new HttpGet(url));
			int status = response.getStatusLine().getStatusCode();
			// Any status but 200 is thrown with that status as the exception's code.
			if (status != 200) {
				throw new XoaException("Download failed: " + url, status);
			}
			File file = new File(filename);
			try (OutputStream out = new FileOutputStream(file)) {
				response.getEntity().writeTo(out);
			}
			return file;
		} catch (IOException e) {
			throw new XoaException(e, XoaException.SC_CONNETCTION_ERROR);
		}
	}

	private Response execute(HttpRequestBase request) throws XoaException {
		// The header is set before sign, so the request is complete when it is signed and sent.
		request.setHeader("Accept-Language", accept_language);
		try (CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(CONFIG).build()) {
			CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
					authInfo.getConsumerKey(), authInfo.getConsumerSecret());
			consumer.setTokenWithSecret(authInfo.getAccessTokenKey(), authInfo.getAccessTokenSecret());
			consumer.sign(request);
			HttpResponse response = client.execute(request);
			// The body is read in full before the client closes, and the status is not checked, so
			// callers receive error bodies as well.
			String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			return new Response(response.getStatusLine().getStatusCode(), body);
		} catch (OAuthException e) {
			throw new XoaException(e, XoaException.SC_AUTH_ERROR);
		} catch (IOException e) {
			throw new XoaException(e, XoaException.SC_CONNETCTION_ERROR);
		}
	}

	private static List<NameValuePair> toPairs(Map<String, String> params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// A null map yields an empty list, so the request goes out with no params.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		return pairs;
	}
}
