package com.pelbefen.century.net;

import com.google.gson.Gson;

import retrofit2.Call;

/**
 * Base of every reply model. The handler stamps it with the hash code of the call that asked for
 * it, so a subscriber can tell its own reply from the replies of other screens.
 */
public class Result {
    // transient: neither is part of the reply, and toJsonString() leaves them out.
    private transient int hashCode;
    private transient ProtocolType protocolType;

    /**
     * Called by the handlers (by reflection in IntegralHandler) before the model is posted.
     */
    public void putValue(int hashCode, ProtocolType protocolType) {
        this.hashCode = hashCode;
        this.protocolType = protocolType;
    }

    /**
     * True when this reply answers the given call; a null call (already answered) never matches.
     */
    public boolean needHandle(Call<?> call) {
        return call != null && call.hashCode() == hashCode;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
