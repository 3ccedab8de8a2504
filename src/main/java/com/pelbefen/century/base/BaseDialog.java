package com.pelbefen.century.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelbefen.century.helper.ViewHelper;
import com.pelbefen.century.utils.EventBusUtil;

import retrofit2.Call;

/**
 * Base of the app's dialogs. Subclasses give the layout, the tag and initView; the window is a
 * transparent sheet of the full width less inset() on each side, windowHeight() high, placed by
 * gravity(). mHelper and mCall play the same part as in BaseFragment.
 */
public abstract class BaseDialog extends DialogFragment {

    protected ViewHelper mHelper;
    protected Call<String> mCall;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    /**
     * A new view is inflated on every show, and initView runs before the subclass's
     * onViewCreated, so the views it assigns are there by then.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        mHelper = new ViewHelper(view, this);
        initView();
        // Read after initView, because some dialogs decide it from their arguments there.
        setCancelable(cancelAble());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = requireDialog().getWindow();
        int inset = inset();
        window.setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), inset, 0, inset, 0));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, windowHeight());
        window.setGravity(gravity());
    }

    public abstract int getLayoutId();

    public abstract String getDialogTag();

    public abstract void initView();

    public int gravity() {
        return Gravity.CENTER;
    }

    /**
     * A height in pixels, or MATCH_PARENT / WRAP_CONTENT.
     */
    public int windowHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Space kept free on the left and on the right of the window, in pixels; 30dp by default.
     */
    public int inset() {
        return (int) (30 * getResources().getDisplayMetrics().density);
    }

    /**
     * False keeps the dialog open on back and on taps outside it.
     */
    public boolean cancelAble() {
        return true;
    }

    /**
     * Shows the dialog over the activity.
     */
    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), getDialogTag());
    }

    /**
     * Shows the dialog as a child of the fragment, which the dialog can reach as its parentFragment.
     */
    public void show(Fragment fragment) {
        show(fragment.getChildFragmentManager(), getDialogTag());
    }

    /**
     * True from show until dismiss.
     */
    public boolean isShow() {
        return isAdded();
    }

    public void register_bus() {
        EventBusUtil.register(this);
    }

    @Override
    public void onDestroy() {
        EventBusUtil.unregister(this);
        super.onDestroy();
    }
}
