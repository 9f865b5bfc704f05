/*
 * Declares the three order calls as a Retrofit interface and builds one shared implementation the
 * first time it is asked for. Each call is asynchronous. A reply's JSON is parsed into the
 * callback's type and passed to success, while a network or parse error goes to failure.
 */
package cdv.bishan.mobilestation.api;

import cdv.bishan.mobilestation.data.MineOrderDetailedModel;
import cdv.bishan.mobilestation.data.PayModel;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * The shop server's API. Its base URL is the system property api.url.
 */
public class GbApi {
    public interface Api {
        /**
         * uid and order_sn go in the query string, and the reply's data becomes a
         * MineOrderDetailedModel.
         */
        @GET("/order/detail")
        void getOrderDetail(@Query("uid") String uid, @Query("order_sn") String order_sn,
                            Callback<AbsObject<MineOrderDetailedModel>> cb);

        /**
         * The fields go form-encoded in the request body, and an empty remark is still sent, as
         * remark=.
         */
        @FormUrlEncoded
        @POST("/order/operation")
        void orderOperation(@Field("uid") String uid, @Field("order_sn") String order_sn,
                            @Field("operation") String operation, @Field("remark") String remark, Callback<Abs> cb);

        @FormUrlEncoded
        @POST("/order/pay")
        void gotoPay(@Field("uid") String uid, @Field("order_sn") String order_sn, Callback<AbsObject<PayModel>> cb);
    }

    private static Api api;

    /**
     * Synchronized, so concurrent first calls build only one instance. api.url is read once, on
     * that first call, so setting it later does not reach the cached Api. Without it, requests go
     * to port 8080 on the local host.
     */
    public static synchronized Api getGbApi() {
        if (api == null) {
            api = new RestAdapter.Builder()
                    .setEndpoint(System.getProperty("api.url", "http://127.0.0.1:8080"))
                    .build()
                    .create(Api.class);
        }
        return api;
    }
}
