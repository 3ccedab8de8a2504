/*
 * Wraps an Activity so it can build Umeng share media and hand out one listener that toasts how
 * each share ended. The three setLinkContent overloads differ only in how the thumbnail UMImage is
 * made, and all of them go through web() to fill the UMWeb. Media that need the Activity must be
 * built before release() is called.
 */
package com.pelbefen.century.manager;

import android.app.Activity;
import android.graphics.Bitmap;

import com.pelbefen.century.exts.ToastEx;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;

/**
 * Builds the media of a share (image, web link, video) for ShareAction and reports how the share
 * went. Call release() when the screen goes away.
 */
public class UShareManager {

    /**
     * Context for every UMImage built here. After release() it is null, so image and link builders
     * then pass null into UMImage.
     */
    private Activity mActivity;

    /**
     * One instance is shared by every share started with getShareListener(). onStart shows
     * nothing; a result, an error or a cancel each shows its own toast.
     */
    private final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastEx.show("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastEx.show("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastEx.show("分享取消");
        }
    };

    public UShareManager(Activity activity) {
        mActivity = activity;
    }

    public UMShareListener getShareListener() {
        return shareListener;
    }

    public UMImage setShareImage(Bitmap bitmap) {
        return new UMImage(mActivity, bitmap);
    }

    /**
     * A web page with a thumbnail from a URL.
     */
    public UMWeb setLinkContent(String link, String title, String description, String thumbUrl) {
        return web(link, title, description, new UMImage(mActivity, thumbUrl));
    }

    /**
     * A web page with a drawable resource as thumbnail.
     */
    public UMWeb setLinkContent(String link, String title, String description, int thumbRes) {
        return web(link, title, description, new UMImage(mActivity, thumbRes));
    }

    /**
     * Same as the other overloads, but the thumbnail comes from an in-memory Bitmap.
     */
    public UMWeb setLinkContent(String link, String title, String description, Bitmap thumb) {
        return web(link, title, description, new UMImage(mActivity, thumb));
    }

    /**
     * Needs no Activity, so this still works after release().
     */
    public UMVideo setShareUVideo(String url) {
        return new UMVideo(url);
    }

    public void release() {
        mActivity = null;
    }

    /**
     * Shared by the three link overloads. The thumbnail is already built by the caller, so only
     * the title, description and thumb are set here.
     */
    private UMWeb web(String link, String title, String description, UMImage thumb) {
        UMWeb web = new UMWeb(link);
        web.setTitle(title);
        web.setDescription(description);
        web.setThumb(thumb);
        return web;
    }
}
