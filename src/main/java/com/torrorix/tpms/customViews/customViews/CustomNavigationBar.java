/*
 * Provides a reusable top navigation bar with a title, a left back item, a right image item, a
 * right text item and a bottom divider line, placed below a spacer sized to the status bar.
 * initViews inflates the layout once and registers this view as the click listener. onClick then
 * routes taps to CustomNavigationBarListener, where the right image and right text items both
 * arrive as rightButtonClick. Setters change text, icons, sizes and visibility after construction.
 * The title and hiddenBarLine fields mirror what was last set through setTitle and
 * setHiddenBarLine.
 */
package com.torrorix.tpms.customViews.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torrorix.tpms.R;
import com.torrorix.tpms.tools.Dimen;

public class CustomNavigationBar extends FrameLayout implements View.OnClickListener {

    public void setTitle(String title) {
        this.title = title;
        mTitleTextView.setText(title);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a
     * missing '#' before hex digits. In that case the title text has already been set.
     */
    public void setTitle(String title, String tintColor) {
        this.title = title;
        mTitleTextView.setText(title);
        mTitleTextView.setTextColor(Color.parseColor(tintColor));
    }

    public String getTitle() {
        return this.title;
    }

    private ImageView mLeftImageView;
    private ImageView mRightImageView;

    private TextView mTitleTextView;
    private TextView mRightTextView;

    private View mLeftItem;
    private View mRightItem;
    private View mRightTextItem;
    private View mBarLine;
    private View rootView;
    public NaviBarStyle barStyle;

    public enum NaviBarStyle {
        NaviBarStyleDefault,
        NaviBarStyleLight,
        NaviBarStyleTransparent,
    }

    /**
     * Keeps the public field in step with the line's visibility. Writing the field directly does
     * not change the view.
     */
    public void setHiddenBarLine(boolean hiddenBarLine) {
        this.hiddenBarLine = hiddenBarLine;
        if (hiddenBarLine) {
            mBarLine.setVisibility(View.GONE);
        } else {
            mBarLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Read-only mirror of the last setHiddenBarLine call; defaults to false.
     */
    public boolean hiddenBarLine;

    /**
     * May stay null, in which case clicks are ignored.
     */
    public CustomNavigationBarListener mListener;
    public String title;
    public interface CustomNavigationBarListener {
        void leftButtonClick(View v);
        void rightButtonClick(View v);
    }

    public CustomNavigationBar(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public CustomNavigationBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CustomNavigationBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Kept as a field so setBarStyle can change its background later.
        rootView = View.inflate(context, R.layout.view_custom_navigation, null);
        addView(rootView);

        View statusBarView = rootView.findViewById(R.id.status_bar);

        // The cast requires the spacer's parent in the layout to be a ConstraintLayout.
        int statusBarHeight = Dimen.getStatusBarHeight(context);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)statusBarView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBarView.setLayoutParams(layoutParams);

        mTitleTextView = rootView.findViewById(R.id.navi_title);

        mLeftItem = rootView.findViewById(R.id.navi_left_item);
        mLeftItem.setOnClickListener(this);

        mRightItem = rootView.findViewById(R.id.navi_right_item);
        mRightItem.setOnClickListener(this);

        mBarLine = rootView.findViewById(R.id.bar_line);

        mLeftImageView = rootView.findViewById(R.id.navi_left_image_view);
        mRightImageView = rootView.findViewById(R.id.navi_right_image_view);

        mRightTextItem = rootView.findViewById(R.id.navi_right_text_item);
        mRightTextView = rootView.findViewById(R.id.navi_right_text_view);

        // The text item is registered here and re-registered or cleared by setRightTextItemEnable.
        mRightTextItem.setOnClickListener(this);
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setLeftBarItemVisible(int visible) {
        mLeftItem.setVisibility(visible);
    }

    /**
     * NaviBarStyleDefault changes nothing. The other styles only add changes and never undo those
     * of an earlier style, so switching back from Transparent keeps the hidden line and clear
     * background.
     */
    public void setBarStyle(NaviBarStyle barStyle) {
        this.barStyle = barStyle;
        if (barStyle == NaviBarStyle.NaviBarStyleLight) {
            // Tints the back icon white, which suits a dark bar.
            mLeftImageView.setColorFilter(getContext().getColor(R.color.white));
            mLeftImageView.setImageResource(R.mipmap.navi_back);
        } else if (barStyle == NaviBarStyle.NaviBarStyleTransparent) {
            mLeftImageView.setImageResource(R.mipmap.navi_back);
            setHiddenBarLine(true);
            rootView.setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * Sizes the view to the bitmap's own pixel size, for example a 48x48 px decode gives a 48x48
     * px view, and then reveals the right item. The FrameLayout cast requires the image view's
     * parent to be a FrameLayout.
     */
    public void setRightImageResId(int resid) {
        Bitmap bitmap=BitmapFactory.decodeResource(getContext().getResources(),resid);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        mRightImageView.setImageBitmap(bitmap);
        FrameLayout.LayoutParams layoutParams;
        layoutParams = (FrameLayout.LayoutParams) mRightImageView.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        mRightImageView.setLayoutParams(layoutParams);
        mRightItem.setVisibility(View.VISIBLE);
    }

    /**
     * Sizes are in pixels and override the image's own size.
     */
    public void setRightImageResId(int resid,int width,int height) {
        mRightImageView.setImageResource(resid);
        FrameLayout.LayoutParams layoutParams;
        layoutParams = (FrameLayout.LayoutParams) mRightImageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mRightImageView.setLayoutParams(layoutParams);
        mRightItem.setVisibility(View.VISIBLE);
    }

    /**
     * Same as the sized overload, but it also tints the image with colorFilter.
     */
    public void setRightImageResId(int resid,int width,int height,int colorFilter) {
        Bitmap bitmap=BitmapFactory.decodeResource(getContext().getResources(),resid);
        mRightImageView.setImageBitmap(bitmap);
        FrameLayout.LayoutParams layoutParams;
        layoutParams = (FrameLayout.LayoutParams) mRightImageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mRightImageView.setColorFilter(colorFilter);
        mRightImageView.setLayoutParams(layoutParams);
        mRightItem.setVisibility(View.VISIBLE);
    }

    /**
     * Showing the text item does not hide the right image item; both can be visible.
     */
    public void setRightItemText(String text) {
        mRightTextView.setText(text);
        mRightTextItem.setVisibility(View.VISIBLE);
    }

    public void setRightTextColor(int color) {
        mRightTextView.setTextColor(color);
    }

    /**
     * Overwrites any color from setRightTextColor. When disabled, the click listener is removed,
     * so taps on the text item no longer reach mListener.
     */
    public void setRightTextItemEnable(boolean isEnable) {
        if (isEnable) {
            mRightTextView.setTextColor(getContext().getColor(R.color.main_color));
            mRightTextItem.setOnClickListener(this);
        } else {
            mRightTextView.setTextColor(getContext().getColor(R.color.common_light_dark_color));
            mRightTextItem.setOnClickListener(null);
        }
    }

    public TextView getRightTextView() {
        return mRightTextView;
    }

    /**
     * Width and height are in pixels and need a FrameLayout parent for the cast.
     */
    public void setLeftImageResId(int resid, int width, int height) {
        mLeftImageView.setImageResource(resid);
        FrameLayout.LayoutParams layoutParams;
        layoutParams = (FrameLayout.LayoutParams) mLeftImageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mLeftImageView.setLayoutParams(layoutParams);
    }

    public void setLeftImageResId(int resid) {
        mLeftImageView.setImageResource(resid);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Taps on the right image item and the right text item both map to
        // rightButtonClick, so the listener cannot tell them apart except through v.
        if (v.getId() == R.id.navi_left_item) {
            if (mListener != null) {
                mListener.leftButtonClick(v);
            }
        } else if (v.getId() == R.id.navi_right_item) {
            if (mListener != null) {
                mListener.rightButtonClick(v);
            }
        } else if (v.getId() == R.id.navi_right_text_item) {
            if (mListener != null) {
                mListener.rightButtonClick(v);
            }
        }
    }
}
