/*
 * Turns app requests into Retrofit calls against RestApiEx. Each public method builds a fresh
 * service for the current host, prepares the query, body or parts, and enqueues the call with a
 * handler. The handler receives the target class, the ProtocolType and the call's hashCode as an
 * identifier, and the Call is returned so callers can keep or cancel it. NormalHandler serves
 * getNormal, the getList variants, postNormal, postObject, putNormal and wxrequest, and
 * ResponseHandler serves the other enqueued calls. getExecute and getEnqueue instead hand the call
 * to Http with a caller-supplied callback.
 */
package com.pelbefen.century.net;

import com.google.gson.Gson;
import com.pelbefen.century.constant.Urls;
import com.pelbefen.century.helper.OkHttpUtils;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitHelper {

    /**
     * Builds a new Retrofit on every call, so the host from Urls is read again for each request.
     * Converter order matters: Retrofit uses the first factory that accepts a type. String bodies
     * therefore go through the scalars converter as raw text, and only other types reach Gson.
     */
    private static Retrofit createRetrofit(String host) {
        OkHttpClient httpClient = OkHttpUtils.getHttpclient();

        return new Retrofit.Builder()
                .baseUrl(host)
                .client(httpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())//创建一个用于连接服务器返回json与pojo的链接工厂
                .build();
    }

    private static RestApiEx getService() {
        return createRetrofit(get_host()).create(RestApiEx.class);
    }

    /**
     * Wraps the file as a multipart form part named "file". The uploaded filename is always
     * reported as image.png, whatever the real file is called.
     */
    private static MultipartBody.Part getFilePart(File file) {
        return MultipartBody.Part.createFormData("file", "image.png", RequestBody.create(MultipartBody.FORM, file));
    }

    private static String get_host(){
        return Urls.host_url();
    }

    private static String get_wxhost(){
        return "";
    }

    /**
     * Sends map as the query string of /online. The handler gets call.hashCode() as the call's
     * identifier, and the same Call is returned.
     */
    public static <T> Call<String> get(HashMap<String, String> map, Class<T> clazz, ProtocolType flag) {
        Call<String> call = getService().get(map);
        call.enqueue(new ResponseHandler<>(clazz, flag, call.hashCode()));
        return call;
    }

    /**
     * path is appended unescaped after /online/, so nested segments such as "a/b" pass through as
     * separate path levels.
     */
    public static <T> Call<String> get(String path, HashMap<String, String> map, Class<T> clazz, ProtocolType flag) {
        Call<String> call = getService().get(path, map);
        call.enqueue(new ResponseHandler<>(clazz, flag, call.hashCode()));
        return call;
    }

    /**
     * Sends the same request as the path overload of get, but NormalHandler handles the response.
     * getList, getList2 and getList3 below are identical to this method.
     */
    public static <T> Call<String> getNormal(String path, HashMap<String, String> map, Class<T> clazz, ProtocolType flag) {
        Call<String> call = getService().get(path, map);
        call.enqueue(new NormalHandler<>(clazz, flag, call.hashCode()));
        return call;
    }

    public static <T> Call<String> getList(String path, HashMap<String, String> map, Class<T> clazz, ProtocolType flag) {
        Call<String> call = getService().get(path, map);
        call.enqueue(new NormalHandler<>(clazz, flag, call.hashCode()));
        return call;
    }

    public static <T> Call<String> getList2(String path, HashMap<String, String> map, Class<T> clazz, ProtocolType flag) {
        Call<String> call = getService().get(path, map);
        call.enqueue(new NormalHandler<>(clazz, flag, call.hashCode()));
        return call;
    }

    public static <T> Call<String> getList3(String path, HashMap<String, String> map, Class<T> clazz, ProtocolType flag) {
        Call<String> call = getService().get(path, map);
        call.enqueue(new NormalHandler<>(clazz, flag, call.hashCode()));
        return call;
    }

    /**
     * Builds the /online query call and passes it, unstarted, to Http.executeHandler with
     * callBack. Nothing is enqueued or returned here, so Http decides how and when the request
     * runs.
     */
    public static <T> void getExecute(HashMap<String, String> map, Class<T> clazz, ProtocolType flag, Http.HttpCallBack<T> callBack) {
        Call<String> call = getService().get(map);
        Http.executeHandler(callBack, clazz, call);
    }

    /**
     * Works like getExecute, but returns whatever Call Http.enqueueHandler gives back.
     */
    public static <T> Call<String> getEnqueue(HashMap<String, String> map, Class<T> clazz, ProtocolType flag, Http.HttpCallBack<T> callBack) {
        Call<String> call = getService().get(map);
        return Http.enqueueHandler(callBack, clazz, call);
    }

    /**
     * query goes into the URL, and map is form-encoded into the body of a POST to /online.
     */
    public static <T> Call<String> post(HashMap<String, String> query, HashMap<String, String> map, Class<T> clazz, ProtocolType flag) {
        Call<String> call = getService().post(query, map);
        call.enqueue(new ResponseHandler<>(clazz, flag, call.hashCode()));
        return call;
    }

    /**
     * Gson serialises map to JSON for the body, so nested maps and lists become nested JSON. A
     * null map gives the body text null.
     */
    public static <T> Call<String> post(String act, HashMap<String, Object> map, Class<T> clazz, ProtocolType flag) {
        RestApiEx restApiEx = getService();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new Gson().toJson(map));

        System.out.println("RetrofitHelper  params == " + new Gson().toJson(map));
        Call<String> call = restApiEx.post(act, body);
        call.enqueue(new ResponseHandler<>(clazz, flag, call.hashCode()));
        return call;
    }

    /**
     * str is sent verbatim and must already be JSON. The log line runs it through Gson again, so
     * it appears there as a quoted, escaped string: {"a":1} is logged as "{\"a\":1}".
     */
    public static <T> Call<String> post(String act, String str, Class<T> clazz, ProtocolType flag) {
        RestApiEx restApiEx = getService();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                str);

        System.out.println("RetrofitHelper  params == " + new Gson().toJson(str));
        Call<String> call = restApiEx.post(act, body);
        call.enqueue(new ResponseHandler<>(clazz, flag, call.hashCode()));
        return call;
    }

    public static <T> Call<String> postNormal(String act, HashMap<String, Object> map, Class<T> clazz, ProtocolType flag) {
        RestApiEx restApiEx = getService();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new Gson().toJson(map));

        System.out.println("RetrofitHelper  post2 -> params == " + new Gson().toJson(map));
        Call<String> call = restApiEx.post(act, body);
        call.enqueue(new NormalHandler<>(clazz, flag, call.hashCode()));
        return call;
    }

    /**
     * Accepts any object, which Gson serialises from its fields. Otherwise it behaves the same as
     * postNormal.
     */
    public static <T> Call<String> postObject(String act, Object map, Class<T> clazz, ProtocolType flag) {
        RestApiEx restApiEx = getService();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new Gson().toJson(map));

        System.out.println("RetrofitHelper  post3 -> params == " + new Gson().toJson(map));
        Call<String> call = restApiEx.post(act, body);
        call.enqueue(new NormalHandler<>(clazz, flag, call.hashCode()));
        return call;
    }

    /**
     * The map values are sent as query parameters, not as JSON, despite the Object value type.
     * Retrofit converts each value to text.
     */
    public static <T> Call<String> put(String act, HashMap<String, Object> map, Class<T> clazz, ProtocolType flag) {
        Call<String> call = getService().put(act, map);
        call.enqueue(new ResponseHandler<>(clazz, flag, call.hashCode()));
        return call;
    }

    public static <T> Call<String> putNormal(String act, HashMap<String, Object> map, Class<T> clazz, ProtocolType flag) {
        Call<String> call = getService().put(act, map);
        call.enqueue(new NormalHandler<>(clazz, flag, call.hashCode()));
        return call;
    }

    public static <T> Call<String> delete(String act, Class<T> clazz, ProtocolType flag) {
        Call<String> call = getService().delete(act);
        call.enqueue(new ResponseHandler<>(clazz, flag, call.hashCode()));
        return call;
    }

    /**
     * phone travels as a query parameter while map becomes the JSON body. postWxLogin below does
     * the same, sending str as the code parameter.
     */
    public static <T> Call<String> postLogin(String act, String phone, HashMap<String, Object> map, Class<T> clazz, ProtocolType flag) {
        RestApiEx restApiEx = getService();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new Gson().toJson(map));

        System.out.println("RetrofitHelper  params == " + new Gson().toJson(map));

        Call<String> call = restApiEx.login(act, phone, body);
        call.enqueue(new ResponseHandler<>(clazz, flag, call.hashCode()));
        return call;
    }

    public static <T> Call<String> postWxLogin(String act, String str, HashMap<String, Object> map, Class<T> clazz, ProtocolType flag) {
        RestApiEx restApiEx = getService();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new Gson().toJson(map));

        System.out.println("RetrofitHelper  params == " + new Gson().toJson(map));

        Call<String> call = restApiEx.wxLogin(act, str, body);
        call.enqueue(new ResponseHandler<>(clazz, flag, call.hashCode()));
        return call;
    }

    /**
     * Only WX_ACESSTOKEN and WX_USERINFO map to a request. Any other ProtocolType leaves call
     * null, so nothing is enqueued and null is returned, which callers must check.
     */
    public static <T> Call<String> wxrequest(HashMap<String, String> map, Class<T> clazz, ProtocolType protocolType) {
        RestApiEx service = createRetrofit(get_wxhost()).create(RestApiEx.class);
        Call<String> call = null;

        switch (protocolType) {
            case WX_ACESSTOKEN:
                call = service.wxAccessToken(map);
                break;
            case WX_USERINFO:
                call = service.wxUserInfo(map);
                break;
        }

        if (call != null) {
            call.enqueue(new NormalHandler<>(clazz, protocolType, call.hashCode()));
        }
        return call;

    }

    /**
     * Builds, but does not start, a multipart upload to /upfile.php. It carries a text part
     * "submit" with the value Upload plus the file part, and callers decide whether to enqueue it
     * or pass it to Http.
     */
    private static Call<String> getUploadService(File file) {
        RestApiEx service = getService();
        MultipartBody.Part filePart = getFilePart(file);
        RequestBody description = RequestBody.create(MediaType.parse("text/plain"), "Upload");
        return service.uploadFile(description, filePart);
    }

    public static <T> void getExecute(File file, Class<T> clazz, ProtocolType flag, Http.HttpCallBack<T> callBack) {
        Call<String> call = getUploadService(file);
        Http.executeHandler(callBack, clazz, call);
    }

    public static <T> Call<String> request(File file, final Class<T> clazzData, ProtocolType flag) {
        Call<String> call = getUploadService(file);
        call.enqueue(new ResponseHandler<>(clazzData, flag, call.hashCode()));
        return call;
    }

    /**
     * Sends the same /online query request as get, but ResponseHandler receives two classes,
     * retTypeClass and dataTypeClass, instead of one.
     */
    public static <RetType, DataType> Call<String> request(HashMap<String, String> map, Class<RetType> retTypeClass, Class<DataType> dataTypeClass, ProtocolType protocolType) {
        RestApiEx service = getService();
        Call<String> call = service.get(map);
        call.enqueue(new ResponseHandler<>(retTypeClass, dataTypeClass, protocolType, call.hashCode()));
        return call;
    }
}
