/*
 * Runs a Retrofit String call either blocking or queued, and both paths end in handle(). handle()
 * reuses ResponseHandler's static helpers to read the result envelope and build errors. The call's
 * hashCode tags every Error and Result model, so a callback can match replies the same way
 * event-bus subscribers do. Unlike ResponseHandler, there is no DataType path, and the protocol is
 * always NONE_NONE.
 */
package com.pelbefen.century.net;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Delivers a reply to a callback instead of the event bus. The reply is read as ResponseHandler
 * reads it: result 1 gives the model, anything else an error.
 */
public class Http {

    /**
     * Each call ends in onSuccess or onFailure. A failure carries -1, the HTTP status or the
     * server's result as its code.
     */
    public interface HttpCallBack<T> {
        void onSuccess(T t);

        void onFailure(RetTypes.Error error);
    }

    /**
     * Runs the call on the current thread; the callback is called before this returns.
     */
    public static <T> void executeHandler(HttpCallBack<T> callBack, Class<T> clazz, Call<String> call) {
        Response<String> response;
        try {
            // Blocks until the reply arrives, so this path must not run on Android's main thread.
            response = call.execute();
        } catch (Exception e) {
            callBack.onFailure(ResponseHandler.error(call.hashCode(), -1, "网络错误!"));
            return;
        }
        handle(callBack, clazz, response, call.hashCode());
    }

    /**
     * Returns the same call, so the caller can keep it for cancelling or for needHandle().
     */
    public static <T> Call<String> enqueueHandler(final HttpCallBack<T> callBack, final Class<T> clazz, Call<String> call) {
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                handle(callBack, clazz, response, call.hashCode());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callBack.onFailure(ResponseHandler.error(call.hashCode(), -1, "网络错误!"));
            }
        });
        return call;
    }

    /**
     * Example: HTTP 500 gives an Error with code 500. If the server's result is 10014, error()
     * also clears the login flag and posts UnLogin.
     */
    private static <T> void handle(HttpCallBack<T> callBack, Class<T> clazz, Response<String> response, int hashCode) {
        if (!response.isSuccessful()) {
            callBack.onFailure(ResponseHandler.error(hashCode, response.code(), response.message()));
            return;
        }
        T obj;
        try {
            Gson gson = new Gson();
            // An empty body makes Gson return null, so resultOf() then throws, and the catch
            // reports "数据异常".
            JsonObject jsonObject = gson.fromJson(response.body(), JsonObject.class);
            // A missing result key gives -1. For example {"message":"x"} fails with code -1 and
            // message "x".
            int result = ResponseHandler.resultOf(jsonObject);
            if (result != 1) {
                callBack.onFailure(ResponseHandler.error(hashCode, result, ResponseHandler.messageOf(jsonObject)));
                return;
            }
            // {"result":1,"data":{"id":5}} parses {"id":5}. A list in data parses the whole reply
            // instead.
            obj = ResponseHandler.fromEnvelope(gson, jsonObject, clazz);
        } catch (Exception e) {
            callBack.onFailure(ResponseHandler.error(hashCode, -1, "数据异常"));
            return;
        }
        // Http takes no ProtocolType, so models are stamped NONE_NONE.
        if (obj instanceof Result) {
            ((Result) obj).putValue(hashCode, ProtocolType.NONE_NONE);
        }
        callBack.onSuccess(obj);
    }
}
