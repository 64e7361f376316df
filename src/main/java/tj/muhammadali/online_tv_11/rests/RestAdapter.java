/*
 * Builds a fresh Retrofit client on every createAPI call, with Gson for JSON and the base address
 * read from the system property at that moment. Changing the property therefore affects only later
 * calls.
 */
package tj.muhammadali.online_tv_11.rests;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestAdapter {

    /**
     * The one setting for the server's address: this system property, or the API stand-in's default
     * address on this machine.
     */
    public static final String BASE_URL_PROPERTY = "online_tv.api_url";
    private static final String DEFAULT_BASE_URL = "http://localhost:8080/";

    /**
     * Nothing is cached, so every caller gets a new ApiInterface; Retrofit requires the base
     * address to end with a slash, so the property value must end with one too.
     */
    public static ApiInterface createAPI() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch views, so they run on the main thread, as Retrofit does on a device.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(ApiInterface.class);
    }
}
