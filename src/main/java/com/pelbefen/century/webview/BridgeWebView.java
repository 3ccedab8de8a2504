package com.pelbefen.century.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * X5 WebView with a JS bridge. After each page load a small script defines
 * window.WebViewJavascriptBridge (registerHandler, callHandler, init, send) and fires the
 * WebViewJavascriptBridgeReady event. The page queues its messages and loads a yy:// url in a
 * hidden frame; shouldOverrideUrlLoading catches that url and the queue is read back with
 * evaluateJavascript (a page that brings its own copy of the script hands it over in a
 * yy://return/_fetchQueue/ url instead). Native messages reach the page as JSON strings through
 * evaluateJavascript. Messages: {handlerName, data, callbackId} for a call, {responseId,
 * responseData} for an answer.
 */
public class BridgeWebView extends WebView {

    private static final String SCHEME = "yy://";
    private static final String QUEUE_HAS_MESSAGE = SCHEME + "__QUEUE_MESSAGE__/";
    /**
     * Pages that bring their own copy of the bridge script hand the queue over in this url.
     */
    private static final String RETURN_FETCH_QUEUE = SCHEME + "return/_fetchQueue/";
    private static final String CALLBACK_ID_FORMAT = "JAVA_CB_%s_%s";

    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var sendQueue=[],handlers={},callbacks={},uniqueId=1,defaultHandler=null,frame;"
            + "function queue(message){sendQueue.push(message);"
            + "if(!frame){frame=document.createElement('iframe');frame.style.display='none';"
            + "document.documentElement.appendChild(frame);}"
            + "frame.src='" + QUEUE_HAS_MESSAGE + "';}"
            + "function send(handlerName,data,responseCallback){var message={data:data};"
            + "if(handlerName){message.handlerName=handlerName;}"
            + "if(responseCallback){var callbackId='cb_'+(uniqueId++)+'_'+new Date().getTime();"
            + "callbacks[callbackId]=responseCallback;message.callbackId=callbackId;}"
            + "queue(message);}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(handler){defaultHandler=handler;},"
            + "send:function(data,responseCallback){send(null,data,responseCallback);},"
            + "registerHandler:function(handlerName,handler){handlers[handlerName]=handler;},"
            + "callHandler:function(handlerName,data,responseCallback){send(handlerName,data,responseCallback);},"
            + "_fetchQueue:function(){var messages=sendQueue;sendQueue=[];return messages;},"
            + "_handleMessageFromNative:function(messageJSON){var message=JSON.parse(messageJSON);"
            + "if(message.responseId){var callback=callbacks[message.responseId];"
            + "if(callback){callback(message.responseData);delete callbacks[message.responseId];}return;}"
            + "var responseCallback=function(){};"
            + "if(message.callbackId){var callbackId=message.callbackId;"
            + "responseCallback=function(responseData){queue({responseId:callbackId,responseData:responseData});};}"
            + "var handler=message.handlerName?handlers[message.handlerName]:defaultHandler;"
            + "if(handler){handler(message.data,responseCallback);}}};"
            + "var event=document.createEvent('Events');event.initEvent('WebViewJavascriptBridgeReady');"
            + "event.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(event);"
            + "})();";

    /**
     * Lets the owner follow page loads and take over url loading. The bridge's own yy:// urls
     * never reach it.
     */
    public interface OnShouldOverrideUrlLoading {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        boolean onShouldOverrideUrlLoading(WebView view, String url);

        void onPageFinished(WebView view, String url);
    }

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    /**
     * Messages sent while no page has the bridge yet; they go out after the next injection.
     */
    private final List<JSONObject> startupMessages = new ArrayList<>();
    private boolean bridgeReady = false;
    private long uniqueId = 0;
    private OnShouldOverrideUrlLoading onShouldOverrideUrlLoading;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The bridge itself is JavaScript.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient());
    }

    public void setOnShouldOverrideUrlLoading(OnShouldOverrideUrlLoading listener) {
        this.onShouldOverrideUrlLoading = listener;
    }

    /**
     * The page calls the handler with WebViewJavascriptBridge.callHandler(handlerName, ...). A
     * later registration under the same name replaces the earlier one.
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /**
     * Calls the handler the page registered under handlerName. The page's answer, if any, goes to
     * callBack.
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            if (data != null) {
                message.put("data", data);
            }
            if (callBack != null) {
                String callbackId;
                synchronized (responseCallbacks) {
                    callbackId = String.format(CALLBACK_ID_FORMAT, ++uniqueId, System.currentTimeMillis());
                    responseCallbacks.put(callbackId, callBack);
                }
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            return;
        }
        queueMessage(message);
    }

    private void queueMessage(final JSONObject message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    queueMessage(message);
                }
            });
            return;
        }
        if (bridgeReady) {
            dispatchMessage(message);
        } else {
            startupMessages.add(message);
        }
    }

    private void dispatchMessage(JSONObject message) {
        // The message goes as a JSON string, the form every copy of the bridge script reads.
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(message.toString()) + ");", null);
    }

    /**
     * Reads the page's queue and handles each message: an answer to a native call, or a call of a
     * registered handler.
     */
    private void flushMessageQueue() {
        evaluateJavascript("WebViewJavascriptBridge._fetchQueue();", new com.tencent.smtt.sdk.ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                handleMessagesFromJs(value);
            }
        });
    }

    private void handleMessagesFromJs(String value) {
        if (value == null || !value.startsWith("[")) return;
        JSONArray messages;
        try {
            messages = new JSONArray(value);
        } catch (JSONException e) {
            return;
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message != null) {
                handleMessageFromJs(message);
            }
        }
    }

    private void handleMessageFromJs(JSONObject message) {
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            CallBackFunction callBack;
            synchronized (responseCallbacks) {
                callBack = responseCallbacks.remove(responseId);
            }
            if (callBack != null) {
                callBack.onCallBack(dataString(message, "responseData"));
            }
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        CallBackFunction responseFunction;
        if (callbackId != null) {
            responseFunction = new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("responseId", callbackId);
                        if (data != null) {
                            response.put("responseData", data);
                        }
                    } catch (JSONException e) {
                        return;
                    }
                    queueMessage(response);
                }
            };
        } else {
            responseFunction = new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            };
        }
        BridgeHandler handler = messageHandlers.get(message.optString("handlerName", ""));
        if (handler != null) {
            handler.handler(dataString(message, "data"), responseFunction);
        }
    }

    /**
     * Handlers take strings: a string is passed as it is, an object or array as its JSON text.
     */
    private static String dataString(JSONObject message, String key) {
        Object value = message.opt(key);
        if (value == null || value == JSONObject.NULL) return null;
        return value.toString();
    }

    private void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
        bridgeReady = true;
        for (JSONObject message : startupMessages) {
            dispatchMessage(message);
        }
        startupMessages.clear();
    }

    private class BridgeWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith(SCHEME)) {
                if (url.startsWith(QUEUE_HAS_MESSAGE)) {
                    flushMessageQueue();
                } else if (url.startsWith(RETURN_FETCH_QUEUE)) {
                    handleMessagesFromJs(Uri.decode(url.substring(RETURN_FETCH_QUEUE.length())));
                }
                return true;
            }
            if (onShouldOverrideUrlLoading != null) {
                return onShouldOverrideUrlLoading.onShouldOverrideUrlLoading(view, url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The new page has no bridge until it is injected again.
            bridgeReady = false;
            super.onPageStarted(view, url, favicon);
            if (onShouldOverrideUrlLoading != null) {
                onShouldOverrideUrlLoading.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            injectBridge();
            if (onShouldOverrideUrlLoading != null) {
                onShouldOverrideUrlLoading.onPageFinished(view, url);
            }
        }
    }
}
