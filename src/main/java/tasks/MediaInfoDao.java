/*
 * Holds five untyped fields whose meaning changes with the method called. createBundle reads them
 * all as Providers, buildFrame reads them as stack-frame properties, and buildRequest and
 * resolveConfig read them as a user agent, a cached request and a lock. setFavorite reads
 * updateAdapter as a session manager, and deleteMediaInfos reads database as an AppDatabase whose
 * adapters MediaInfoTransaction uses. A caller must fill the fields with the types the chosen
 * method casts to, or the cast throws ClassCastException.
 */
package tasks;

import android.net.Uri;
import android.os.Build;

import bundle.MediaInfoBundle;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.services.FavoriteService;

import cover.CoverArt;

import factory.BundleFactory;

import favorite.FavoriteRequest;

import http.HttpRequest;
import http.Response;
import http.ResponseHandler;
import http.ResponseHandlers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import lyrics.Lyrics;
import lyrics.Tags;

import network.RequestBuilder;

import providers.Provider;

import report.StackFrame;

import request.Identifiers;
import request.Request;
import request.RequestWrapper;

import retry.RetryPolicy;

import track.TrackInfo;

import useragent.UserAgent;

public final class MediaInfoDao implements BundleFactory {
    public Object insertAdapter;
    public Object updateAdapter;
    public Object secondUpdateAdapter;
    public Object extra;
    public Object database;

    /**
     * Any kind but 3 leaves every field null, and synchronizing on a null database in
     * resolveConfig throws NullPointerException.
     */
    public MediaInfoDao(int kind) {
        if (kind != 3) {
            return;
        }
        // kind 3 needs a lock object for resolveConfig
        database = new Object();
    }

    /**
     * Checks four required properties in turn and appends a name for each one missing. With
     * database and extra null, the message is "Missing required properties: pc importance";
     * updateAdapter is passed through and may be null.
     */
    public final StackFrame buildFrame() {
        String missing = "";
        if ((Long) database == null) {
            missing += " pc";
        }
        if ((String) insertAdapter == null) {
            missing += " symbol";
        }
        if ((Long) secondUpdateAdapter == null) {
            missing += " offset";
        }
        if ((Integer) extra == null) {
            missing += " importance";
        }
        if (missing.isEmpty()) {
            return new StackFrame((Long) database, (String) insertAdapter, (String) updateAdapter,
                    (Long) secondUpdateAdapter, (Integer) extra);
        } else {
            throw new IllegalStateException("Missing required properties:" + missing);
        }
    }


    @Override
    public final Object createBundle() {
        // Each of the five Providers is queried once per call, in field order, and the results go
        // to MediaInfoBundle in that same order.
        TrackInfo trackInfo = (TrackInfo) ((Provider) database).get();
        TrackInfo albumInfo = (TrackInfo) ((Provider) insertAdapter).get();
        CoverArt coverArt = (CoverArt) ((Provider) updateAdapter).get();
        Lyrics lyrics = (Lyrics) ((Provider) secondUpdateAdapter).get();
        Tags tags = (Tags) ((Provider) extra).get();
        return new MediaInfoBundle(trackInfo, albumInfo, coverArt, lyrics, tags);
    }

    public final HttpRequest buildRequest(final Request wrapper) {
        // secondUpdateAdapter is used as the user agent when set; otherwise a new UserAgent takes
        // its value from extra.
        UserAgent userAgent = (UserAgent) this.secondUpdateAdapter;
        if (userAgent == null) {
            userAgent = new UserAgent();
            userAgent.value = (String) extra;
        }
        Uri url;
        final RequestBuilder nativeRequestBuilder = new RequestBuilder(
                (url = wrapper.url) == null ? null : url.toString(), wrapper.method, userAgent);

        for (final Map.Entry<String, String> header : wrapper.headers.entrySet()) {
            String headerKey = header.getKey();
            String headerValue = header.getValue();

            if (headerKey == null) {
                throw new NullPointerException();
            }
            if (headerValue == null) {
                throw new NullPointerException();
            }

            // Each put locks the builder's header map. A null key or value throws
            // NullPointerException before its put, leaving the earlier headers already added.
            synchronized (nativeRequestBuilder.headers) {
                nativeRequestBuilder.headers.put(headerKey, headerValue);
            }
        }

        HashMap map = new HashMap<>();
        UUID defaultUuid = Identifiers.DEFAULT_UUID;
        RetryPolicy retryPolicy = new RetryPolicy(1);
        UUID id = wrapper.id;
        ResponseHandler responseHandler = ResponseHandlers.DEFAULT;
        if (id == null) {
            throw new NullPointerException();
        }
        boolean responseCripplingEnabled = wrapper.responseCripplingEnabled;
        boolean usePlainHttp = wrapper.usePlainHttp;
        int[] priorities = Ints.toArray(wrapper.priorities);
        // Each priority must be 1 or 2, or checkArgument throws IllegalArgumentException; for
        // example, [1, 2] passes and [1, 3] fails on 3.
        for (int priority : priorities) {
            Preconditions.checkArgument(priority == 2 || priority == 1);
        }
        int[] prioritiesCopy = priorities.clone();

        final HttpRequest httpRequest = new HttpRequest(
                id,
                responseHandler,
                nativeRequestBuilder,
                map,
                responseCripplingEnabled,
                prioritiesCopy,
                usePlainHttp,
                retryPolicy,
                300000L
        );

        byte[] body = wrapper.body;
        // The body is copied so later changes to the caller's array do not reach the request; a
        // null body stays null.
        byte[] bodyCopy = body != null ? Arrays.copyOf(body, body.length) : null;
        Preconditions.checkState(httpRequest.pendingRequests.isEmpty());
        httpRequest.mode = 0;
        httpRequest.body = bodyCopy;
        return httpRequest;
    }

    public final Response resolveConfig(final RequestWrapper wrapper) {
        // A missing envelope model throws, while a missing request, or an SDK level below 18,
        // gives Response.EMPTY without building anything.
        if (wrapper.envelopeModel == null) {
            throw new NullPointerException();
        }
        final Request request = wrapper.envelopeModel.request;
        if (request == null || Build.VERSION.SDK_INT < 18) {
            return Response.EMPTY;
        }

        final Response output;
        // The lock makes the compare, rebuild and read one step for concurrent callers. A request
        // equal to the last one reuses what was built for it, and any other request replaces both
        // cached values.
        synchronized (database) {
            if (!Objects.equals(request, (Request) this.insertAdapter)) {
                this.insertAdapter = request;
                updateAdapter = buildRequest(request);
            }
            output = (Response) updateAdapter;

            if (output == null) {
                throw new NullPointerException();
            }
        }
        return output;
    }

    public final void setFavorite(FavoriteRequest request) {
        // Without an active session, the request fails with TwitterAuthException and no service
        // call is made.
        final TwitterSession session = ((SessionManager) updateAdapter).getActiveSession();

        if (session == null) {
            request.failure(new TwitterAuthException("User authorization required"));
            return;
        }

        int action = request.action;
        Callback callback = request.callback;
        long id = request.id;
        MediaInfoDao repository = request.repository;
        // Action 0 calls create and any other value calls destroy. Both use the TwitterCore held
        // by the request's own repository, not by this instance, and report through the request's
        // callback.
        switch (action) {
            case 0:
                ((TwitterCore) repository.database).getApiClient(session).getService(FavoriteService.class)
                        .create(id, Boolean.FALSE).enqueue(callback);
                break;
            default:
                ((TwitterCore) repository.database).getApiClient(session).getService(FavoriteService.class)
                        .destroy(id, Boolean.FALSE).enqueue(callback);
                break;
        }
    }

    public MediaInfoDao() {}

    /** Deletes the rows of these media in one transaction; the future completes with the count. */
    public final future.CompletableResult deleteMediaInfos(java.util.List list) {
        // Kind 1 sends MediaInfoTransaction through executeWrite to updateAdapter's handleMultiple
        // inside a begin, success, end transaction. The result is returned as soon as the task is
        // handed to the database's internal transaction executor.
        future.CompletableResult result = new future.CompletableResult();
        ((database.AppDatabase) database).getInternalTransactionExecutor()
                .execute(new runner.FutureRunnable(new MediaInfoTransaction(this, list, 1), result, 5));
        return result;
    }
}
