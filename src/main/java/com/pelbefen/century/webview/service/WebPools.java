/*
 * Keeps a small pool of BridgeWebView instances so a page can take a ready view instead of
 * building one. Views are created on a MutableContextWrapper of the application. acquireWebView
 * hands one out with the caller's context swapped in, and recycle detaches a view and points it
 * back at the application context before storing it. The pool is a static stack behind a single
 * instance and holds at most two views; preload adds one when the current thread's queue goes
 * idle.
 */
package com.pelbefen.century.webview.service;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.pelbefen.century.app.AppApplication;
import com.pelbefen.century.webview.BridgeWebView;

import java.util.Stack;

public class WebPools {
    //缓存的WebView个数
    private static final int CACHED_WEBVIEW_MAX_NUM = 2;
    /**
     * Pooled views, taken last-in-first-out. The stack is capped at CACHED_WEBVIEW_MAX_NUM by
     * preload and recycle.
     */
    private static final Stack<BridgeWebView> mCachedWebViewStack;

    static {
        mCachedWebViewStack = new Stack<>();
    }

    private WebPools() {

    }

    public static WebPools getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 预加载缓存BridgeWebView
     */
    public void preload() {
        // The idle handler runs once, when the calling thread's message queue next has nothing to
        // do, so the view is built without delaying pending work; the calling thread needs a
        // Looper.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // Each preload call adds at most one view, and none when two are already pooled.
                if (mCachedWebViewStack.size() < CACHED_WEBVIEW_MAX_NUM) {
                    mCachedWebViewStack.push(createWebView());
                    System.out.println("TAG    preload  ->> queueIdle");
                }
                //只执行一次，执行后移除该handler
                return false;
            }
        });
    }

    /**
     *
     * 新建一个对象
     *
     * @return BridgeWebView
     */
    private BridgeWebView createWebView() {
        //使用MutableContextWrapper来重用WebView
        BridgeWebView mBridgeWebView = new BridgeWebView(new MutableContextWrapper(AppApplication.app));
        System.out.println("TAG    createWebView ->  mBridgeWebView -->>"+mBridgeWebView);
        return mBridgeWebView;
    }

    //获取一个BridgeWebView
    public BridgeWebView acquireWebView(Context context) {
        BridgeWebView mBridgeWebView;
        if (mCachedWebViewStack != null && !mCachedWebViewStack.isEmpty()) {
            mBridgeWebView = mCachedWebViewStack.pop();
            System.out.println("TAG    acquireWebView ->  mBridgeWebView -->> "+mBridgeWebView);
            // The cast relies on the view having been built on a MutableContextWrapper, as
            // createWebView and the preload services do.
            MutableContextWrapper mMutableContextWrapper = (MutableContextWrapper) mBridgeWebView.getContext();
            //之所以使用 setBaseContext，就是因为之前使用过context，为了避免内存泄露，所以需要用新的Context替换
            mMutableContextWrapper.setBaseContext(context);
        } else {
            System.out.println("TAG    acquireWebView ->  mBridgeWebView -->> NULL");
            //池子中没有预载的对象,主动创建一个使用
            mBridgeWebView = createWebView();
            MutableContextWrapper mMutableContextWrapper = (MutableContextWrapper) mBridgeWebView.getContext();
            mMutableContextWrapper.setBaseContext(context);
        }
        return mBridgeWebView;
    }

    /**
     * Puts a BridgeWebView (made on a MutableContextWrapper) back into the pool: it leaves its
     * parent and goes back to the application context. Beyond CACHED_WEBVIEW_MAX_NUM it is
     * destroyed instead.
     */
    public void recycle(BridgeWebView webView) {
        if (webView == null) {
            return;
        }
        // Detaching first lets the pooled view be added to a new parent later, since a view that
        // still has a parent cannot be added again.
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        if (webView.getContext() instanceof MutableContextWrapper) {
            MutableContextWrapper contextWrapper = (MutableContextWrapper) webView.getContext();
            // Dropping the caller's context keeps the pooled view from holding on to it.
            contextWrapper.setBaseContext(contextWrapper.getApplicationContext());
        }
        // Example: with two views pooled, a third recycled view is destroyed rather than kept.
        if (mCachedWebViewStack.size() < CACHED_WEBVIEW_MAX_NUM) {
            mCachedWebViewStack.push(webView);
        } else {
            webView.destroy();
        }
    }

    /**
     * INSTANCE is built when getInstance first touches Holder, and class initialisation makes it a
     * single instance.
     */
    private static class Holder {
        private static final WebPools INSTANCE = new WebPools();
    }

}
