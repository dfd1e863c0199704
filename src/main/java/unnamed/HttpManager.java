package unnamed;

import com.renmeria.lib_common.http.config.ApiConfigProvider;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the app's HTTP set-up. The Retrofit instance is built on first use from the client and the
 * provider as they stand then, so interceptors added at start-up act on every call; with the
 * provider's isLogHttp, OkHttp's logging interceptor logs each call.
 */
public class HttpManager {
    /** System property that points every request at a server on this machine, e.g. http://127.0.0.1:8655/ */
    public static final String SERVER_SETTING = "campus.server";

    /** The one instance; Kotlin callers also reach it as HttpManager.instance. */
    public static final HttpManager instance = new HttpManager();

    public ApiConfigProvider mApiConfigProvider;
    public OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    public Retrofit mRetrofit;

    public static HttpManager getInstance() {
        return instance;
    }

    /** With the server setting, the scheme, host and port of the url are those of the setting. */
    public static String local(String url) {
        String server = System.getProperty(SERVER_SETTING);
        if (server == null || server.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^[a-z]+://[^/]+/?", server.endsWith("/") ? server : server + "/");
    }

    public <T> T createApi(Class<T> service) {
        if (mRetrofit == null) {
            if (mApiConfigProvider.isLogHttp()) {
                mOkHttpClient = mOkHttpClient.newBuilder()
                        .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)).build();
            }
            String host = mApiConfigProvider.isDebug() ? mApiConfigProvider.getDebugHost() : mApiConfigProvider.getReleaseHost();
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(local(host) + mApiConfigProvider.getApiRelativePath())
                    .client(mOkHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return mRetrofit.create(service);
    }
}
