package com.bralerix.plugin.request.glide;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * The app's Glide helpers.
 */
public class ImeGlideModule {

    /**
     * A request listener that leaves Glide's own handling in place: both methods return false.
     */
    public static class ImeRequestListener<T, R> implements RequestListener<T, R> {

        @Override
        public boolean onException(Exception e, T model, Target<R> target, boolean isFirstResource) {
            // Returning false lets Glide go on to its own error handling; true would mean this
            // listener has dealt with it.
            return false;
        }

        @Override
        public boolean onResourceReady(R resource, T model, Target<R> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // Returning false lets Glide put the resource on the target itself.
            return false;
        }
    }
}
