// Stands in for Twitter Kit's FavoriteService: favorites are kept in memory, no network.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FavoriteService {
    public final Set<Long> favorites = ConcurrentHashMap.newKeySet();

    public Call create(Long id, Boolean includeEntities) {
        return new Call(id, true);
    }

    public Call destroy(Long id, Boolean includeEntities) {
        return new Call(id, false);
    }

    public class Call {
        private final Long id;
        private final boolean favorite;

        Call(Long id, boolean favorite) {
            this.id = id;
            this.favorite = favorite;
        }

        /** Runs the call and tells the callback; the result is the tweet id. */
        public void enqueue(Callback callback) {
            if (favorite) {
                favorites.add(id);
            } else {
                favorites.remove(id);
            }
            // Passes the id where Twitter Kit passes the favorited Tweet.
            callback.success(id);
        }
    }
}
