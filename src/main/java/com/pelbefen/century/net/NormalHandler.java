package com.pelbefen.century.net;

import com.google.gson.Gson;
import com.pelbefen.century.utils.EventBusUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Parses the whole reply {"result":..,"message":..,"data":..} into RetType and posts it whatever
 * "result" is; the subscriber reads result, message and data itself. Only a failed request or an
 * unreadable body posts a RetTypes.Error.
 */
public class NormalHandler<RetType> implements Callback<String> {
    private final Class<RetType> mRetType;
    private final ProtocolType mCurProtocal;
    private final int mHashCode;

    public NormalHandler(Class<RetType> retType, ProtocolType curProtocal, int hashCode) {
        mRetType = retType;
        mCurProtocal = curProtocal;
        mHashCode = hashCode;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        if (!response.isSuccessful()) {
            EventBusUtil.post(ResponseHandler.error(mHashCode, response.code(), response.message()));
            return;
        }
        try {
            RetType obj = new Gson().fromJson(response.body(), mRetType);
            if (obj == null) {
                EventBusUtil.post(ResponseHandler.error(mHashCode, -1, "数据异常"));
                return;
            }
            if (obj instanceof Result) {
                ((Result) obj).putValue(mHashCode, mCurProtocal);
            }
            EventBusUtil.post(obj);
        } catch (Exception e) {
            EventBusUtil.post(ResponseHandler.error(mHashCode, -1, "数据异常"));
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable e) {
        EventBusUtil.post(ResponseHandler.error(mHashCode, -1, "网络错误!"));
    }
}
