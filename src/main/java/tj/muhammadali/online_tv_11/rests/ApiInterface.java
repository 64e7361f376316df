/*
 * Declares the Retrofit endpoints of the remote service, each returning a Call that the caller
 * must execute or enqueue before a request is sent. Every path carries the api_key query parameter
 * built from API_KEY, and every method sends the same two fixed headers. Login, registration and
 * password change post form fields, while the other calls are GETs whose arguments become query
 * parameters.
 */
package tj.muhammadali.online_tv_11.rests;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import tj.muhammadali.online_tv_11.callbacks.CallbackCategories;
import tj.muhammadali.online_tv_11.callbacks.CallbackChannel;
import tj.muhammadali.online_tv_11.callbacks.CallbackSettings;
import tj.muhammadali.online_tv_11.callbacks.CallbackUser;

public interface ApiInterface {

    /**
     * Interface fields are implicitly static final, so this is a compile-time constant, which
     * annotation values require; it is concatenated into every path below.
     */
    String API_KEY = "YOUR_API_KEY";

    /**
     * In a request, max-age=0 tells caches not to serve a stored response without revalidating it.
     */
    public static final String CACHE = "Cache-Control: max-age=0";
    public static final String AGENT = "Data-Agent: My Stream";

    @Headers({CACHE, AGENT})
    @FormUrlEncoded
    @POST("api/login/?api_key=" + API_KEY)
    Call<CallbackUser> login(
            @Field("username") String username,
            @Field("password") String password,
            @Field("device_type") String device_type
    );

    @Headers({CACHE, AGENT})
    @FormUrlEncoded
    @POST("api/register/?api_key=" + API_KEY)
    Call<CallbackUser> register(
            @Field("username") String username,
            @Field("password") String password,
            @Field("email") String email
    );

    @Headers({CACHE, AGENT})
    @GET("api/getAllCategories/?api_key=" + API_KEY)
    Call<CallbackCategories> getAllCategories();

    /**
     * page and count are appended after api_key. For example, page 2 and count 10 give
     * ...&page=2&count=10.
     */
    @Headers({CACHE, AGENT})
    @GET("api/getRecentChannels/?api_key=" + API_KEY)
    Call<CallbackChannel> getRecentChannels(
            @Query("page") int page,
            @Query("count") int count
    );

    @Headers({CACHE, AGENT})
    @GET("api/getPopularChannels/?api_key=" + API_KEY)
    Call<CallbackChannel> getPopularChannels(
            @Query("page") int page,
            @Query("count") int count
    );

    @Headers({CACHE, AGENT})
    @GET("api/getCategoryDetailsByPage/?api_key=" + API_KEY)
    Call<CallbackChannel> getCategoryDetailsByPage(
            @Query("id") int id,
            @Query("page") int page,
            @Query("count") int count
    );

    @Headers({CACHE, AGENT})
    @GET("api/updateLink1Count/?api_key=" + API_KEY)
    Call<CallbackUser> updateLink1Count(
            @Query("channel_id") int channel_id
    );

    @Headers({CACHE, AGENT})
    @GET("api/updateLink2Count/?api_key=" + API_KEY)
    Call<CallbackUser> updateLink2Count(
            @Query("channel_id") int channel_id
    );

    @Headers({CACHE, AGENT})
    @FormUrlEncoded
    @POST("api/changePassword/?api_key=" + API_KEY)
    Call<CallbackUser> changePassword(
            @Field("username") String username,
            @Field("email") String email,
            @Field("old_password") String old_password,
            @Field("new_password") String new_password
    );

    @Headers({CACHE, AGENT})
    @GET("api/getSearchByChannel/?api_key=" + API_KEY)
    Call<CallbackChannel> getSearchByChannel(
            @Query("search") String search,
            @Query("count") int count
    );

    @Headers({CACHE, AGENT})
    @GET("api/getAppSettings/?api_key=" + API_KEY)
    Call<CallbackSettings> getSettings();

}
