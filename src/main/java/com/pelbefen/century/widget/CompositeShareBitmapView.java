/*
 * A share frame view inflated from layout_share_composite_bitmap that fills itself from a
 * ShareInfo in one of two layouts. When the info has a resource background image, it shows that
 * image as a poster with the second QR code slot. Otherwise it shows the template layout with
 * title, subtitle, cover, media label, tip text, days since registration and the stored user's
 * nickname. setQrCodeBitmap puts the code in whichever slot the last bindShareData chose, so
 * binding must come first for a poster to get its code in the right slot.
 */
package com.pelbefen.century.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelbefen.century.R;
import com.pelbefen.century.helper.AndroidKit;
import com.pelbefen.century.image.ImageUtil;
import com.pelbefen.century.model.ShareInfo;
import com.pelbefen.century.net.RetTypes;
import com.pelbefen.century.utils.TimeUtil;

/**
 * 作用:分享图片合成自定义"相框"
 */
public class CompositeShareBitmapView extends FrameLayout {
    private View view;
    private TextView shareChapterTitle;
    private TextView shareContent;
    private ImageView shareCourseImage;
    private ImageView userLogo;
    private TextView userName;
    private ImageView shareQrCode;
    private ImageView shareQrCode2;
    private TextView tip;
    private TextView learnTime;
    private ImageView labelImage;
    private RelativeLayout rlTopContent;
    /**
     * Set by bindShareData and read by setQrCodeBitmap to pick the QR slot.
     */
    private String resBgImage;
    private ImageView resImage;
    private FrameLayout flRoot;
    private LinearLayout rlBottomLayout;

    public CompositeShareBitmapView(Context context) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.layout_share_composite_bitmap, this);
        initView();
    }

    public CompositeShareBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = LayoutInflater.from(context).inflate(R.layout.layout_share_composite_bitmap, this);
        initView();
    }

    private void initView() {
        shareChapterTitle = view.findViewById(R.id.share_title);
        shareContent = view.findViewById(R.id.share_course_content);
        shareCourseImage = view.findViewById(R.id.share_course_image);
        userLogo = view.findViewById(R.id.share_content_image);
        userName = view.findViewById(R.id.share_by);
        shareQrCode = view.findViewById(R.id.share_ercode);
        tip = view.findViewById(R.id.tips);
        learnTime = view.findViewById(R.id.share_learn_time);
        labelImage = view.findViewById(R.id.label_image);
        rlTopContent = view.findViewById(R.id.rl_top);
        resImage = view.findViewById(R.id.res_bg);
        flRoot = view.findViewById(R.id.poster_root);
        rlBottomLayout = view.findViewById(R.id.rl_bottom);
        shareQrCode2 = view.findViewById(R.id.share_ercode2);
    }

    public void bindShareData(ShareInfo courseBean, int shareType) {
        // A null info leaves every view and resBgImage as they were.
        if (courseBean == null) return;

        //海报分享优化在这里判断
        resBgImage = courseBean.getResBackgroundImage();
        // A non-empty background image value selects the poster layout.
        if (!TextUtils.isEmpty(resBgImage)) {//证明是海报形式
            rlTopContent.setVisibility(View.GONE);
            resImage.setVisibility(View.VISIBLE);
            // Removes the template background that the other branch sets, so a reused view does
            // not keep it.
            setBackgroundDrawable(flRoot, null);
            rlBottomLayout.setVisibility(View.GONE);
            shareQrCode2.setVisibility(VISIBLE);
            ImageUtil.setImage(getContext(), null, null, resImage,
                    resBgImage, 1.f / 32, R.drawable.ic_default_audio);

        } else {//老版本图文模板
            // This branch undoes each visibility and background change the poster branch makes, so
            // one view can be rebound with either kind of info.
            rlTopContent.setVisibility(View.VISIBLE);
            resImage.setVisibility(View.GONE);
            rlBottomLayout.setVisibility(View.VISIBLE);
            shareQrCode2.setVisibility(View.GONE);
            setBackgroundDrawable(flRoot, getResources().getDrawable(R.drawable.ic_bg_share));

            // Falls back to the child chapter title when the subtitle is empty.
            if (!TextUtils.isEmpty(courseBean.getSubTitle())) {
                shareContent.setText(courseBean.getSubTitle());
            } else {
                shareContent.setText(courseBean.getChildChapterTitle());
            }

            shareChapterTitle.setText(courseBean.getTitle());
            ImageUtil.setImage(getContext(), null, null, shareCourseImage,
                    courseBean.getCover(), 1.f / 32, R.drawable.ic_default_audio);

            // Share way 1 gets the audio label; any other value, including 0, gets the video
            // label.
            if (courseBean.getShareWay() == 1) {
                labelImage.setImageResource(R.drawable.ic_audio_listen);
            } else {
                labelImage.setImageResource(R.drawable.ic_video_play);
            }


            // When shareType is 0, a fixed prompt is shown. Otherwise the share_tip2 string is filled
            // in with the left count.
            if (shareType == 0) {
                tip.setText("长按扫码，一起学习");

            } else {
                tip.setText(String.format(getContext().getResources().getString(R.string.share_tip2), courseBean.getLeftNum()));
            }

            String json = AndroidKit.getStringPreference("user_info", "");


            String registerTime = AndroidKit.getStringPreference("register_time", "");
            // With no stored register time, the learn-time view keeps whatever text it already
            // had.
            if (!TextUtils.isEmpty(registerTime)) {
                String time = "已在知呀学习" + TimeUtil.daysSinceInclusive(registerTime) + "天";
                SpannableStringBuilder builder = new SpannableStringBuilder(time);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.3333334f);
                // Example: for 12 days the text is the six-character prefix, then 12, then one
                // closing character, so the span from index 6 to length - 1 enlarges only the
                // digits 12 by a third.
                builder.setSpan(sizeSpan, 6, time.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                learnTime.setText(builder);
            }


            if (!TextUtils.isEmpty(json)) {

                // Gson maps the stored user_info JSON onto LoginModel; malformed JSON makes
                // fromJson throw rather than return null.
                RetTypes.User.LoginModel loginModel = new Gson().fromJson(json, RetTypes.User.LoginModel.class);

                // fromJson can still return null, for example when the stored string is the JSON
                // literal null.
                if (loginModel != null) {
                    userName.setText("我是" + loginModel.getNickName());
                }
            }

        }
    }


    public void setQrCodeBitmap(Bitmap bitmap) {

        // Chooses the slot from the layout picked by the last bindShareData: the poster's second
        // slot or the template slot.
        if (!TextUtils.isEmpty(resBgImage)) {//海报
            System.out.println("TAG  setQrCodeBitmap  shareQrCode2");
            shareQrCode2.setImageBitmap(bitmap);
        } else {
            System.out.println("TAG  setQrCodeBitmap  shareQrCode");
            shareQrCode.setImageBitmap(bitmap);
        }


    }


    private void setBackgroundDrawable(View v, Drawable d) {
        // setBackground exists from JELLY_BEAN on; older devices use the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

}
