// Stand-in for the Twitter SDK's TwitterApiClient: builds retrofit 1.9 services against the stand-in
// server (endpoint <base>twitter, so "/1.1/search/tweets.json" is <base>twitter/1.1/search/tweets.json).
// A signed-in session's requests carry "Authorization: Bearer <token>".
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;
import com.twitter.sdk.android.core.services.StatusesService;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class TwitterApiClient {

    private final RestAdapter restAdapter;

    public TwitterApiClient(final Session session) {
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(TwitterCore.getServerUrl() + "twitter")
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        if (session != null && session.getAuthToken() != null) {
                            request.addHeader("Authorization", "Bearer " + session.getAuthToken());
                        }
                    }
                })
                .build();
    }

    protected <T> T getService(Class<T> cls) {
        // Each call builds a new retrofit service, whereas the SDK's TwitterApiClient keeps one
        // service per interface and hands the same one back.
        return restAdapter.create(cls);
    }

    public StatusesService getStatusesService() {
        return getService(StatusesService.class);
    }

    public AccountService getAccountService() {
        return getService(AccountService.class);
    }
}
