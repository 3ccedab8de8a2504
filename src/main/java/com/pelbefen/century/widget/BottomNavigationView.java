/*
 * A bottom tab bar inflated from layout_navigation_view with five tab views. A click maps the tab
 * to a position, notifies the listener twice in a fixed order, then marks that tab selected and
 * the others unselected. Only four tabs are in the list used for selection: home 0, learn 1, found
 * 2 and mine 3. The live tab gets the click listener but no position, so clicking it reports the
 * current position again.
 */
package com.pelbefen.century.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelbefen.century.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 主页面底部Tab栏
 */
public class BottomNavigationView extends FrameLayout implements View.OnClickListener {
    private TextView mTabHome;
    private TextView mTabFound;
    private TextView mTabLearn;
    private TextView mTabLive;
    private TextView mTabMine;
    /**
     * 当前点击的Tab位置
     */
    private int mCurrentPosition = 0;

    /**
     * 底部Tab控件集合
     */
    private ArrayList<WeakReference<View>> mViewList;

    /**
     * Tab选择监听
     */
    private onTabSelectListener onTabSelectListener;

    public BottomNavigationView(Context context) {
        super(context);
        // The list must exist before init runs, since initView fills it.
        mViewList = new ArrayList<>();
        init(context);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewList = new ArrayList<>();
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_navigation_view, this);
        initView();
    }

    private void initView() {
        mTabHome = findViewById(R.id.home_tab);
        mTabHome.setOnClickListener(this);
        mTabFound = findViewById(R.id.found_tab);
        mTabFound.setOnClickListener(this);
        mTabLearn = findViewById(R.id.learn_tab);
        mTabLearn.setOnClickListener(this);
        mTabLive = findViewById(R.id.live_tab);
        mTabLive.setOnClickListener(this);
        mTabMine = findViewById(R.id.mine_tab);
        mTabMine.setOnClickListener(this);

        // List order sets each tab's index and matches the positions assigned in onClick.
        mViewList.add(new WeakReference<>(mTabHome));
        mViewList.add(new WeakReference<>(mTabLearn));
        mViewList.add(new WeakReference<>(mTabFound));
        mViewList.add(new WeakReference<>(mTabMine));
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.home_tab:{
                mCurrentPosition = 0;
                break;
            }
            case R.id.learn_tab:{
                mCurrentPosition = 1;
                break;
            }
            case R.id.found_tab:{
                mCurrentPosition = 2;
                break;
            }
            case R.id.mine_tab:{
                mCurrentPosition = 3;
                break;
            }
        }
        // A listener must be set before any tab is clicked; onTabSelectedBefore is called before
        // onTabSelected with the same position.
        onTabSelectListener.onTabSelectedBefore(mCurrentPosition);

        onTabSelectListener.onTabSelected(mCurrentPosition);

        setSelectedState(mCurrentPosition);
    }

    public void setCurrentPosition(int position) {
        // Only stores the position; the highlight does not change until setSelectedState is
        // called.
        mCurrentPosition = position;
    }

    public void setSelectedState(int position) {
        // For example, position 2 selects the found tab and clears home, learn and mine; a
        // position outside 0 to 3 clears all four.
        for (int i = 0; i < mViewList.size(); i++) {
            if (i == position) {
                mViewList.get(position).get().setSelected(true);
            } else {
                mViewList.get(i).get().setSelected(false);
            }
        }
    }

    public interface onTabSelectListener {
        void onTabSelectedBefore(int position);

        void onTabSelected(int position);
    }

    public void setOnTabSelectListener(onTabSelectListener listener) {
        this.onTabSelectListener = listener;
    }
}
