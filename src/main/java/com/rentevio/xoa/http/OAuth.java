package com.rentevio.xoa.http;

import com.rentevio.xoa.Xoa;
import com.rentevio.xoa.exception.XoaException;
import com.rentevio.xoa.model.Account;

import java.util.Objects;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.OAuthProviderListener;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthException;
import oauth.signpost.http.HttpRequest;
import oauth.signpost.http.HttpResponse;

public class OAuth implements OAuthProviderListener {
    
    private static OAuth oauthObj = null;
    // request urls
    private String request_token_url = Xoa.REQUEST_TOKEN_URL;
    private String access_token_url = Xoa.ACCESS_TOKEN_URL;
    private String authorization_url = Xoa.AUTHORIZATION_URL;
    
    private String accept_language;
    private CommonsHttpOAuthConsumer httpOauthConsumer;
    private OAuthProvider httpOauthprovider;
    
    private OAuth(String accept_language) {
        this.accept_language = accept_language;
    }
    
    private OAuthProvider getOAuthProvider() {
        if (    httpOauthprovider == null ||
                !httpOauthprovider.getRequestTokenEndpointUrl().equals(request_token_url) ||
                !httpOauthprovider.getAccessTokenEndpointUrl().equals(access_token_url) ||
                !httpOauthprovider.getAuthorizationWebsiteUrl().equals(authorization_url)) {
            httpOauthprovider = new CommonsHttpOAuthProvider(request_token_url, access_token_url, authorization_url);
        }
        httpOauthprovider.setListener(this);
        return httpOauthprovider;
    }
    
    private void setOAuthConsumer(Account authInfo, String token, String tokenSecret) {
        if (httpOauthConsumer == null) {
            httpOauthConsumer = new CommonsHttpOAuthConsumer(authInfo.getConsumerKey(), authInfo.getConsumerSecret());
            httpOauthConsumer.setTokenWithSecret(token, tokenSecret);
        }
    }
    
    private OAuthConsumer getOAuthConsumer() {
        return httpOauthConsumer;
    }
    
    /**
     * Get the web login url, the response token, the response token secret, the device id
     * 
     * @param device_id
     * @param callbackUrl
     * @return the String Array of the login url, the response token, the response token secret, the device id
     * @throws XoaException 
     */
    public String[] getRequestToken(String device_id, String callbackUrl) throws XoaException {
        try {
            request_token_url = oauth.signpost.OAuth.addQueryParameters(
                    Xoa.REQUEST_TOKEN_URL,
                    "node", "2",
                    "device_id", device_id);
            OAuthConsumer consumer = getOAuthConsumer();
            String authUrl = this.getOAuthProvider().retrieveRequestToken(consumer,callbackUrl);
            String[] tokeninfo = new String[] {authUrl,consumer.getToken(), consumer.getTokenSecret(), device_id};
            return tokeninfo;
        } catch (OAuthException e) {
            throw new XoaException("Get request token failed.", e,XoaException.SC_AUTH_ERROR);
        }
    }
    
    /**
     * Get the web login url, the response token, the response token secret, the device id
     * 
     * @param mode
     * @param callbackUrl
     * @return the String Array of the login url, the response token, the response token secret, the device id
     * @throws XoaException 
     */
    public String[] getRequestToken( int mode,   String callbackUrl  ) throws XoaException {
        
        try {
            request_token_url = Xoa.REQUEST_TOKEN_URL + "?mode=" + mode;
            OAuthConsumer consumer = getOAuthConsumer();
            OAuthProvider provider = this.getOAuthProvider();
            String authUrl = provider.retrieveRequestToken(consumer,callbackUrl);
            String device_id = provider.getResponseParameters().getFirst(
                    "device_id");
            String[] tokeninfo = new String[] {authUrl,consumer.getToken(), consumer.getTokenSecret(), device_id};
            return tokeninfo;
        } catch (OAuthException e) {
            throw new XoaException("Get request token failed.", e,XoaException.SC_AUTH_ERROR);
        }
    }
    
    /**
     * Get the web login url, the response token, the response token secret.
     * 
     * @param callbackUrl
     * @return the String Array of the login url, the response token, the response token secret
     * @throws XoaException 
     */
    public String[] getRequestToken(String callbackUrl) throws XoaException {
        try {
            OAuthConsumer consumer = getOAuthConsumer();
            String authUrl = this.getOAuthProvider().retrieveRequestToken(consumer,callbackUrl);
            String[] tokeninfo = new String[] {authUrl,consumer.getToken(), consumer.getTokenSecret()};
            return tokeninfo;
        } catch (OAuthException e) {
            throw new XoaException("Get request token failed.", e,XoaException.SC_AUTH_ERROR);
        }
    }
    
    /**
     * Get the user id, the access token, the access token secret
     *
     * @param verifier
     * @return the String Array of the user id, the access token, the access token secret, or null if no user id was returned
     * @throws XoaException
     */
    public String[] getAccessToken( String verifier ) throws XoaException {
        try {
            getOAuthProvider().setOAuth10a(true);
            getOAuthProvider().retrieveAccessToken(getOAuthConsumer(), verifier);
        } catch (OAuthException e) {
            throw new XoaException("Request access token failed!",e,XoaException.SC_AUTH_ERROR);
        }
        String user_id = getOAuthProvider().getResponseParameters().getFirst("user_id");
        String[] userinfo = null;
        if (user_id != null){
            userinfo =  new String[] {
                    user_id,
                    getOAuthConsumer().getToken(),
                    getOAuthConsumer().getTokenSecret()
            };
        }
        return userinfo;
    }
    
    public void setAccessTokenUrl( String access_token_url ) {
        this.access_token_url = access_token_url;
        this.httpOauthprovider =
            new CommonsHttpOAuthProvider(
                request_token_url, this.access_token_url, authorization_url);
    }
    
    public static OAuth getInstance(Account authInfo,   String requestToken,    String requestTokenSecret,  String accept_language) {
        if (oauthObj == null || oauthObj.httpOauthConsumer == null
                || !oauthObj.holds(authInfo, requestToken, requestTokenSecret, accept_language)) {
            oauthObj = new OAuth(accept_language);
            oauthObj.setOAuthConsumer(authInfo, requestToken, requestTokenSecret);
        }
        return oauthObj;
    }
    
    private boolean holds(Account authInfo, String token, String tokenSecret, String accept_language) {
        return Objects.equals(authInfo.getConsumerKey(), httpOauthConsumer.getConsumerKey())
                && Objects.equals(authInfo.getConsumerSecret(), httpOauthConsumer.getConsumerSecret())
                && Objects.equals(token, httpOauthConsumer.getToken())
                && Objects.equals(tokenSecret, httpOauthConsumer.getTokenSecret())
                && Objects.equals(accept_language, this.accept_language);
    }
    
    @Override
    public void prepareRequest(
            HttpRequest request) throws Exception {
        request.setHeader("Accept-Language", accept_language);
    }


    @Override
    public void prepareSubmission(
            HttpRequest request) throws Exception {
    }
    
    @Override
    public boolean onResponseReceived(
            HttpRequest request,
            HttpResponse response) throws Exception {
        return false;
    }
}
