/*
 * Turns the string reply of a Retrofit call into events posted on the event bus. A reply whose
 * JSON "result" field is 1 is turned by reflection into the return type, stamped with the request
 * hash code and protocol, and posted. Any other outcome becomes a RetTypes.Error built by
 * postError.
 */
package com.pelbefen.century.net;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelbefen.century.helper.AppState;
import com.pelbefen.century.utils.EventBusUtil;

import retrofit2.Call;
import retrofit2.Response;

public class IntegralHandler<RetType, DataType> extends ResponseHandler<RetType, DataType> {
    /**
     * The hashCode is copied into every posted result and error, so subscribers can match a reply
     * to their request.
     */
    public IntegralHandler(Class<RetType> retType, ProtocolType curProtocal, int hashCode) {
        super(retType, curProtocal, hashCode);
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // Unsuccessful HTTP replies post an error event carrying the HTTP status and return here.
        if (!response.isSuccessful()) {
            postError(mHashCode, response, null);
            return;
        }
        RetType obj;
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(response.body(), JsonObject.class);
        if (jsonObject == null) {
            postError(mHashCode, null, new Exception("数据异常"));
            return;
        }
        int result = gson.fromJson(jsonObject.get("result"), int.class);
        if (result == 1) {
            try {
                // Without a data type, the whole JSON maps onto the return type, with a
                // default-constructed instance as fallback; with one, the JSON is parsed as the
                // data type and handed to put_data.
                if (mDataType == null) {
                    obj = gson.fromJson(jsonObject, mRetType);
                    if (obj == null) {
                        obj = mRetType.newInstance();
                    }
                } else {
                    obj = mRetType.newInstance();
                    DataType data = gson.fromJson(jsonObject, mDataType);
                    mRetType.getMethod("put_data", mDataType).invoke(obj, data);
                }

                // A return type lacking putValue(int, ProtocolType) or a public no-arg constructor
                // ends in the catch, giving an error with code -1 instead of a result.
                mRetType.getMethod("putValue", new Class[]{int.class, ProtocolType.class}).invoke(obj, new Object[]{mHashCode, mCurProtocal});
                EventBusUtil.post(obj);

            } catch (Exception e) {
                postError(mHashCode, null, e);
            }
        } else {
            postError(mHashCode, response, null);
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable e) {
        super.onFailure(call, e);
    }

    /**
     * A null response gives code -1 and a fixed message, so the passed exception does not change
     * the posted error.
     */
    private void postError(int hashCode, Response<String> response, Throwable e) {
        RetTypes.Error error = new RetTypes.Error();
        error.setHashCode(hashCode);
        try {
            if (response != null) {
                if (!response.isSuccessful()) {
                    error.setCode(response.code());
                    error.setErrorMsg(response.message());
                } else {
                    Gson gson = new Gson();
                    JsonObject jsonObject = gson.fromJson(response.body(), JsonObject.class);
                    // Here HTTP succeeded but result was not 1, so the body's own result and
                    // message become the error.
                    int result = gson.fromJson(jsonObject.get("result"), int.class);
                    String msg = gson.fromJson(jsonObject.get("message"), String.class);
                    error.setCode(result);
                    error.setErrorMsg(msg);
                }
            } else {
                error.setCode(-1);
                error.setErrorMsg("网络错误!");
            }
            // The UnLogin event is posted before the error itself.
            if (error.getCode() == 10014) {//10014未登录或已过期
                AppState.Account.setLogin(false);
                EventBusUtil.post(new UIEvent.UnLogin("未登录或已过期"));
            }
            EventBusUtil.post(error);
        } catch (Exception e1) {
            error.setCode(-1);
            error.setErrorMsg("网络错误!");
            EventBusUtil.post(error);
        }
    }
}
