package com.pelbefen.century.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelbefen.century.helper.AppState;
import com.pelbefen.century.utils.EventBusUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles replies of the form {"result":1,"message":"..","data":..}. result 1 posts a RetType
 * instance on the event bus, anything else posts a RetTypes.Error tagged with the same hash code.
 * A "data" object is itself the model; any other data (list, number, text, none) leaves the model
 * to read "data" from the whole reply. With a DataType, "data" is parsed into it and handed to the
 * model's put_data(DataType).
 */
public class ResponseHandler<RetType, DataType> implements Callback<String> {
    protected Class<RetType> mRetType;
    protected Class<DataType> mDataType;
    protected ProtocolType mCurProtocal;
    protected int mHashCode;

    public ResponseHandler(Class<RetType> retType, ProtocolType curProtocal, int hashCode) {
        this(retType, null, curProtocal, hashCode);
    }

    public ResponseHandler(Class<RetType> retType, Class<DataType> dataType, ProtocolType curProtocal, int hashCode) {
        mRetType = retType;
        mDataType = dataType;
        mCurProtocal = curProtocal;
        mHashCode = hashCode;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        if (!response.isSuccessful()) {
            EventBusUtil.post(error(mHashCode, response.code(), response.message()));
            return;
        }
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(response.body(), JsonObject.class);
            if (jsonObject == null) {
                EventBusUtil.post(error(mHashCode, -1, "数据异常"));
                return;
            }
            int result = resultOf(jsonObject);
            if (result != 1) {
                EventBusUtil.post(error(mHashCode, result, messageOf(jsonObject)));
                return;
            }
            RetType obj;
            if (mDataType == null) {
                obj = fromEnvelope(gson, jsonObject, mRetType);
            } else {
                obj = gson.fromJson("{}", mRetType);
                DataType data = gson.fromJson(jsonObject.get("data"), mDataType);
                mRetType.getMethod("put_data", mDataType).invoke(obj, data);
            }
            if (obj instanceof Result) {
                ((Result) obj).putValue(mHashCode, mCurProtocal);
            }
            EventBusUtil.post(obj);
        } catch (Exception e) {
            EventBusUtil.post(error(mHashCode, -1, "数据异常"));
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable e) {
        EventBusUtil.post(error(mHashCode, -1, "网络错误!"));
    }

    /**
     * The model of a successful reply: the "data" object, or the whole reply when data is not an
     * object.
     */
    static <T> T fromEnvelope(Gson gson, JsonObject jsonObject, Class<T> clazz) {
        JsonElement data = jsonObject.get("data");
        if (data != null && data.isJsonObject()) {
            return gson.fromJson(data, clazz);
        }
        return gson.fromJson(jsonObject, clazz);
    }

    static int resultOf(JsonObject jsonObject) {
        JsonElement result = jsonObject.get("result");
        return result == null || result.isJsonNull() ? -1 : result.getAsInt();
    }

    static String messageOf(JsonObject jsonObject) {
        JsonElement message = jsonObject.get("message");
        return message == null || message.isJsonNull() ? "" : message.getAsString();
    }

    /**
     * Builds the error event; code 10014 (not logged in or expired) first clears the login flag
     * and posts UIEvent.UnLogin.
     */
    static RetTypes.Error error(int hashCode, int code, String msg) {
        RetTypes.Error error = new RetTypes.Error();
        error.setHashCode(hashCode);
        error.setCode(code);
        error.setErrorMsg(msg);
        if (code == 10014) {//10014未登录或已过期
            AppState.Account.setLogin(false);
            EventBusUtil.post(new UIEvent.UnLogin("未登录或已过期"));
        }
        return error;
    }
}
