/*
 * Declares the Retrofit endpoint contract, and Retrofit builds the implementation from the
 * annotations. Every method returns a Call<String>, so the raw response text is left for callers
 * to convert. Requests share the /online root, except the file upload and the two /sns lookups.
 */
package com.pelbefen.century.net;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface RestApiEx {

    @GET("/online")
    Call<String> get(@QueryMap Map<String, String> map);

    /**
     * encoded = true keeps slashes in path unescaped, so path "user/info" resolves to
     * /online/user/info instead of /online/user%2Finfo.
     */
    @GET("/online/{path}")
    Call<String> get(@Path(value = "path", encoded = true) String path,
                     @QueryMap Map<String, String> map);

    @Multipart
    @POST("/upfile.php")
    Call<String> uploadFile(@Part("submit") RequestBody description,
                            @Part MultipartBody.Part file);


    @FormUrlEncoded
    @POST("/online")
    Call<String> post(@QueryMap Map<String, String> query, @FieldMap Map<String, String> map);

    /**
     * The body is sent as given and the fixed header declares it JSON, so callers must supply JSON
     * text.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/online/{act}")
    Call<String> post(@Path(value = "act", encoded = true) String act, @Body RequestBody json);

    @Headers({"Content-Type: application/json"})
    @POST("/online/{act}")
    Call<String> login(@Path(value = "act", encoded = true) String act,
                       @Query("phone") String phone, @Body RequestBody json);

    @Headers({"Content-Type: application/json"})
    @POST("/online/{act}")
    Call<String> wxLogin(@Path(value = "act", encoded = true) String act,
                         @Query("code") String code, @Body RequestBody json);

    /**
     * Unlike the POST variants, values travel as query parameters, each turned into text, and no
     * body is sent.
     */
    @PUT("/online/{act}")
    Call<String> put(@Path(value = "act", encoded = true) String act, @QueryMap Map<String, Object> map);


    @DELETE("/online/{act}")
    Call<String> delete(@Path(value = "act", encoded = true) String act);

    @GET("/sns/oauth2/access_token")
    Call<String> wxAccessToken(@QueryMap Map<String, String> map);

    @GET("/sns/userinfo")
    Call<String> wxUserInfo(@QueryMap Map<String, String> map);
}
