// Small working replacement for Umeng share's ShareAction, which no registry serves: hands the
// share on to WeChat through an Intent, the way the app's own direct WeChat sharing does (images as
// a stream to WeChat's share screens, links as text), and reports to the UMShareListener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final Activity activity;
    private BaseMediaObject media;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    /** A UMImage, UMWeb, UMVideo or UMMin. */
    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri image = media instanceof UMImage ? ((UMImage) media).toContentUri() : null;
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if (media != null && !TextUtils.isEmpty(media.toUrl())) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, media.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, joinText(media.getTitle(), media.getDescription(), media.toUrl()));
        } else {
            if (listener != null) {
                listener.onError(platform, new IllegalArgumentException("nothing to share"));
            }
            return;
        }
        if (platform == SHARE_MEDIA.WEIXIN) {
            // WeChat's own share screens are opened here instead of the WeChat SDK send request
            // that Umeng uses, so a link arrives as text, not as a link card.
            intent.setComponent(new ComponentName(WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareImgUI"));
        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            intent.setComponent(new ComponentName(WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        } else {
            intent = Intent.createChooser(intent, null);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
            return;
        }
        // onResult fires as soon as the Intent starts, and onCancel never fires, unlike Umeng,
        // which reports what WeChat sends back.
        if (listener != null) {
            listener.onResult(platform);
        }
    }

    private static String joinText(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        return text.toString();
    }
}
