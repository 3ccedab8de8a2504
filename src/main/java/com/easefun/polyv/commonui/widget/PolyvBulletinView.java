/*
 * Shows a bulletin that arrives as a socket message on the RxBus, in a WebView inside a
 * FrameLayout. Construction inflates the layout and subscribes to every PolyvSocketMessageVO,
 * passing each one to processSocketMessage, which uses the event name to show or hide the view.
 * Shown content is inserted into the note.html asset template by loadWebView, which reads that
 * template through readAssetText. The subscription ends when the view detaches from its window or
 * when destroy is called, and after that no further bulletins arrive. The close button only hides
 * the view and keeps the stored bulletin.
 */
package com.easefun.polyv.commonui.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.easefun.polyv.cloudclass.model.PolyvSocketMessageVO;
import com.easefun.polyv.cloudclass.model.bulletin.PolyvBulletinVO;
import com.easefun.polyv.commonui.R;
import com.easefun.polyv.foundationsdk.rx.PolyvRxBaseTransformer;
import com.easefun.polyv.foundationsdk.rx.PolyvRxBus;
import com.easefun.polyv.foundationsdk.utils.PolyvGsonUtil;
import com.easefun.polyv.thirdpart.blankj.utilcode.util.LogUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 公告View：监听socket的公告消息，在WebView中显示公告内容。
 */
public class PolyvBulletinView extends FrameLayout {

    private static final int DELAY_SOCKET_MSG = 2000;
    /**
     * Holds the latest bulletin and starts as an empty object, so REMOVE_BULLETIN can clear its
     * content even before any BULLETIN has been parsed.
     */
    private PolyvBulletinVO bulletinVO = new PolyvBulletinVO();
    private TextView mBulletContent;
    private TextView mClose;
    private WebView webView;
    private View container;

    public PolyvBulletinView(Context context) {
        this(context, null);
    }

    public PolyvBulletinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolyvBulletinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialView(context);
    }

    private volatile boolean isDestroy = false;
    private void initialView(Context context) {
        isDestroy = false;
        // Inflation attaches the layout's children to this view, so it must run before the
        // findViewById calls below.
        inflate(context, R.layout.bulletin_view, this);
        webView =findViewById(R.id.webview);
        mClose = findViewById(R.id.close);
        mClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
        // The subscription is made in the constructor, so messages are handled from construction
        // onward, not only while the view is attached.
        messageDispose = PolyvRxBus.get().toObservable(PolyvSocketMessageVO.class)
                .compose(new PolyvRxBaseTransformer<PolyvSocketMessageVO>())
                .subscribe(new Consumer<PolyvSocketMessageVO>() {
                    @Override
                    public void accept(PolyvSocketMessageVO messageVO) throws Exception {
                        String event = messageVO.getEvent();
                        processSocketMessage(messageVO, event);
                    }
                });
    }

    private Disposable messageDispose = null;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // messageDispose can already be null after destroy, and the isDisposed check skips a
        // second dispose.
        if (messageDispose != null && !messageDispose.isDisposed()) {
            messageDispose.dispose();
        }
    }

    private Disposable busDisposable = new CompositeDisposable();

    public void destroy() {
        isDestroy = true;
        // Each disposable is set to null after disposal, so calling destroy again, or a later
        // onDetachedFromWindow, skips it.
        if (messageDispose != null) {
            messageDispose.dispose();
            messageDispose = null;
        }
        if (busDisposable != null) {
            busDisposable.dispose();
            busDisposable = null;
        }
    }

    public void processSocketMessage(PolyvSocketMessageVO socketMsg, String event) {
        final String message = socketMsg.getMessage();
        // Messages without a body or an event name are dropped before they are logged or parsed.
        if (message == null || event == null) {
            return;
        }
        LogUtils.json(message);
        switch (event) {
            case "BULLETIN"://发布公告
                // The parsed message replaces the stored bulletin. A non-empty content loads the
                // WebView and shows the view, and an empty content hides it.
                bulletinVO = PolyvGsonUtil.fromJson(PolyvBulletinVO.class, message);
                System.out.println("TAG    PolyvAnswerView    bulletinVO " + bulletinVO.getContent());
                if (!TextUtils.isEmpty(bulletinVO.getContent())) {
                    loadWebView(bulletinVO.getContent());
                    setVisibility(View.VISIBLE);
                } else {
                    setVisibility(View.GONE);
                }
                break;
            case "REMOVE_BULLETIN"://删除公告
                setVisibility(GONE);
                // The stored object is kept but its content is blanked, so the removed bulletin's
                // text is not held anymore.
                bulletinVO.setContent("");
                break;
            default:
                if (event.contains("TEST_QUESTION")) {

                }
                break;
        }
    }

    /**
     * 设置公告WebView的WebViewClient。
     */
    public void setWebViewClient(WebViewClient webViewClient) {
        this.webView.setWebViewClient(webViewClient);
    }

    /**
     * 把公告内容插入note.html模板的body末尾后加载
     */
    public void loadWebView(String content) {
        String htmlData = readAssetText("note.html", getContext().getAssets());
        // The content goes just before every closing body tag. For example, "<body></body>" with
        // "<p>Hi</p>" becomes "<body><p>Hi</p></body>". If the template has no closing body tag,
        // it is loaded without the content.
        if (htmlData.contains("</body>")) {
            htmlData = htmlData.replace("</body>", content + "</body>");
        }
        // With a null base URL, the HTML string is rendered as UTF-8 text/html.
        this.webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
    }


    /**
     * 从assets目录的HTML文件中生产内容
     *
     * @param fileName :文件名，要带上后缀
     * @return :返回HTML内容
     */
    public static String readAssetText(String fileName, AssetManager assetManager) {
        String result = "";
        InputStream is = null;
        try {
            is = assetManager.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(isr);
        StringBuffer stringBuffer = new StringBuffer();
        String line = null;
        try {
            // readLine removes line terminators and no separator is appended, so lines are joined
            // directly. For example, "a\nb" becomes "ab".
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            // If reading fails, result keeps its initial empty string.
            result = stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
                isr.close();
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
