package com.bralerix.plugin.request.request;

import android.os.Handler;
import android.os.Looper;

import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.manager.DataCenter;
import com.bralerix.plugin.request.model.Item;
import com.bralerix.plugin.request.model.ResultData;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.kikatech.theme.core.config.model.DownloadList;

import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Runs the theme server's requests with Retrofit 2 and Gson. The server's address is the string
 * setting theme_server_url.
 */
public class RequestManager {
    private static ThemeApi sApi;

    /**
     * Hears a request's answer on the main thread. Only a successful answer with a body arrives.
     */
    public interface Callback<T> {
        void success(Response<T> response, T data);
    }

    /**
     * The theme server's endpoints.
     */
    public interface ThemeApi {
        @GET("keyboards")
        Call<ResultData<DownloadList>> getKeyboardInfo();

        @GET("themes/preview")
        Call<ResultData<List<Item>>> getPreviewThemes();

        @GET("themes/recommend")
        Call<ResultData<List<Item>>> getRecommendThemes();

        /**
         * Pages count from 0.
         */
        @GET("themes/store")
        Call<ResultData<List<Item>>> getStoreThemes(@Query("page") int page);

        /**
         * Retrofit URL-encodes the key into the path by default.
         */
        @GET("themes/{key}")
        Call<ResultData<Item>> getTheme(@Path("key") String key);
    }

    /**
     * Built lazily on first use, so App.getContext() must be ready by then. Synchronized so that
     * two first calls still build only one instance.
     */
    public static synchronized ThemeApi api() {
        if (sApi == null) {
            sApi = new Retrofit.Builder()
                    .baseUrl(App.getContext().getString(R.string.theme_server_url))
                    .addConverterFactory(GsonConverterFactory.create(DataCenter.getInstance().getGson()))
                    // Retrofit only finds the main thread by itself on a device, so it is named here.
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // A new Handler for each callback, but every one posts to the main
                            // looper.
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build()
                    .create(ThemeApi.class);
        }
        return sApi;
    }

    /**
     * Sends the request. An error answer, an empty body or a failure calls nothing, so the screens
     * keep what they show.
     */
    public static <T> void enqueue(Call<T> call, final Callback<T> callback) {
        call.enqueue(new retrofit2.Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // So success never gets a null body. The errorCode inside ResultData is not looked
                // at here.
                if (response.isSuccessful() && response.body() != null) {
                    callback.success(response, response.body());
                }
            }

            // Network failures and cancels are dropped without a word. To try again, a caller must
            // ask again, as StorePresenter's resume does for page 0.
            @Override
            public void onFailure(Call<T> call, Throwable t) {
            }
        });
    }
}
