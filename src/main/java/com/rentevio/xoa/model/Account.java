/*
 * Holds the four strings HttpClient.execute reads on each request: the consumer key and secret
 * build the OAuth consumer, and the access token key and secret become its token. The setters
 * store values as given, with no check, so a null is passed on to the signer as it is.
 */
package com.rentevio.xoa.model;

/**
 * The application's consumer key and secret and the user's access token, as OAuth and HttpClient
 * sign requests with them.
 */
public class Account {
	private String consumer_key;
	private String consumer_secret;
	private String access_token_key;
	private String access_token_secret;
	private String consumer_type;

	public String getConsumerKey() {
		return consumer_key;
	}

	public void setConsumerKey(String consumer_key) {
		this.consumer_key = consumer_key;
	}

	public String getConsumerSecret() {
		return consumer_secret;
	}

	public void setConsumerSecret(String consumer_secret) {
		this.consumer_secret = consumer_secret;
	}

	public String getAccessTokenKey() {
		return access_token_key;
	}

	public void setAccessTokenKey(String access_token_key) {
		this.access_token_key = access_token_key;
	}

	public String getAccessTokenSecret() {
		return access_token_secret;
	}

	public void setAccessTokenSecret(String access_token_secret) {
		this.access_token_secret = access_token_secret;
	}

	public void setConsumerType(String consumer_type) {
		this.consumer_type = consumer_type;
	}
}
