// Stand-in for the SimpleSideDrawer library (not served by any registry): a plain right
// drawer, a panel laid over the activity's content at the right, shown and hidden by visibility.
package com.navdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SimpleSideDrawer {

    private final Activity mActivity;
    private final FrameLayout mRightPanel;
    private View mRightBehindView;

    public SimpleSideDrawer(Activity activity) {
        mActivity = activity;
        mRightPanel = new FrameLayout(activity);
        mRightPanel.setBackgroundColor(Color.WHITE);
        mRightPanel.setClickable(true); // touches on the panel don't reach the content below
        mRightPanel.setVisibility(View.GONE);
        int width = activity.getResources().getDisplayMetrics().widthPixels * 3 / 4;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(mRightPanel, new FrameLayout.LayoutParams(width,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
    }

    public View setRightBehindContentView(int layoutRes) {
        mRightPanel.removeAllViews();
        mRightBehindView = mActivity.getLayoutInflater().inflate(layoutRes, mRightPanel, false);
        mRightPanel.addView(mRightBehindView);
        return mRightBehindView;
    }

    public View getRightBehindView() {
        return mRightBehindView;
    }

    public void toggleRightDrawer() {
        if (isClosed()) {
            mRightPanel.setVisibility(View.VISIBLE);
            mRightPanel.bringToFront();
        } else {
            closeRightSide();
        }
    }

    public void closeRightSide() {
        mRightPanel.setVisibility(View.GONE);
    }

    public boolean isClosed() {
        return mRightPanel.getVisibility() != View.VISIBLE;
    }
}
