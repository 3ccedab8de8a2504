/*
 * Builds a share card for a sign-in. Both constructors inflate the layout into this FrameLayout,
 * and initView caches the child views and reads the saved avatar URL once. Later, bindShareData
 * fills the card: it reads the saved real name and register time from preferences, sets the given
 * bitmap as the background, loads the avatar, and gives the name, day-count and tip texts one
 * color. When the background bitmap is null, nothing is filled in.
 */
package com.pelbefen.century.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbefen.century.R;
import com.pelbefen.century.helper.AndroidKit;
import com.pelbefen.century.image.ImageUtil;
import com.pelbefen.century.utils.TimeUtil;

public class SignShareBitmapView extends FrameLayout {
    private View view;
    private FrameLayout flRoot;
    private TextView userNameView;
    private TextView learnTime;
    private TextView tipView;
    private HYImageView userLogoView;
    private ImageView qRCodeLogoView;
    private String avatarUrl;

    public SignShareBitmapView(Context context) {
        super(context);
        // Because this view is passed as the root, the layout is attached to it and inflate
        // returns this view, so view and this are the same object.
        view = LayoutInflater.from(context).inflate(R.layout.layout_share_sign_bitmap, this);
        initView();

    }

    public SignShareBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = LayoutInflater.from(context).inflate(R.layout.layout_share_sign_bitmap, this);
        initView();


    }

    private void initView() {
        // The avatar URL is read only here, so an avatar saved after construction does not appear
        // in later bindShareData calls.
        avatarUrl = AndroidKit.getStringPreference("user_avatar", "");
        userNameView = view.findViewById(R.id.user_name);
        learnTime = view.findViewById(R.id.share_learn_time);
        tipView = view.findViewById(R.id.tips);
        userLogoView = view.findViewById(R.id.user_image);
        qRCodeLogoView = view.findViewById(R.id.share_ercode);
        flRoot = view.findViewById(R.id.root);
    }


    /**
     * 绑定数据
     */
    public void bindShareData(Bitmap bitmap, Bitmap qrCodeBitmap, String textColor, int dayCount) {
        String real_name = AndroidKit.getStringPreference("real_name", "");
        if (null != bitmap) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // setBackground exists only from API 16; older devices fall back to the deprecated
                // setBackgroundDrawable.
                flRoot.setBackground(new BitmapDrawable(bitmap));
            } else {
                flRoot.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
            ImageUtil.setImage(getContext(), null, null, userLogoView,
                    avatarUrl, R.drawable.ic_default_man);
            // When no real name is stored, the empty default leaves only the prefix.
            userNameView.setText("我是" + real_name);

            if (!TextUtils.isEmpty(textColor)) {
                // Color.parseColor takes forms such as #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException for anything else.
                userNameView.setTextColor(Color.parseColor(textColor));
            } else {
                userNameView.setTextColor(Color.parseColor("#ffffff"));
                // textColor becomes white here so the day-count and tip texts below match the
                // name.
                textColor = "#ffffff";
            }

            String registerTime = AndroidKit.getStringPreference("register_time", "");
            // Without a stored register time, the day-count text keeps its layout content and
            // color.
            if (!TextUtils.isEmpty(registerTime)) {
                long days = TimeUtil.daysSinceInclusive(registerTime);
                String tips = String.format(getResources().getString(R.string.share_tip5), days);
                SpannableStringBuilder builder = new SpannableStringBuilder(tips);
                // The span runs from index 8 to just before the last character; for a 14-character
                // tip that is indices 8 through 12, enlarged 1.7647059 times and made bold by the
                // next line.
                builder.setSpan(new RelativeSizeSpan(1.7647059f), 8, tips.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new StyleSpan(Typeface.BOLD), 8, tips.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                learnTime.setText(builder);
                learnTime.setTextColor(Color.parseColor(textColor));
            }

            tipView.setTextColor(Color.parseColor(textColor));
            qRCodeLogoView.setImageBitmap(qrCodeBitmap);

        }
    }




}
