package com.torrorix.tpms.tireLayouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;

import com.torrorix.tpms.customViews.customViews.BleTireView;
import com.torrorix.tpms.customViews.customViews.TireView;
import com.torrorix.tpms.dataModels.TireInfo;
import com.torrorix.tpms.enums.TireViewSizeType;
import com.torrorix.tpms.enums.TireViewType;
import com.torrorix.tpms.tools.Dimen;

import java.util.List;

/**
 * Lays out four medium tires in two rows of two, front row on top. Children 0 to 3 go left to
 * right, then top to bottom.
 */
public class TiresLayout2_2 extends TireLayoutBase {

    /**
     * Set only by setupLayout1. setupLayout2 uses local variables of the same names instead.
     */
    private TireView tireView1;
    private TireView tireView2;
    private TireView tireView3;
    private TireView tireView4;

    @Override
    public void setupLayout() {
        super.setupLayout();

        // TireViewTypeData builds TireView children. Every other type builds BleTireView children.
        if (this.tireViewType == TireViewType.TireViewTypeData)
        {
            setupLayout1();
        }
        else
        {
            setupLayout2();
        }
    }

    /**
     * Child i shows getTireInfos().get(i), so the list needs at least four entries.
     */
    private void setupLayout1()
    {
        Context context = scrollView.getContext();
        tireView1 = new TireView(context);
        tireView2 = new TireView(context);
        tireView3 = new TireView(context);
        tireView4 = new TireView(context);

        tireView1.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeMedium);
        tireView2.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeMedium);
        tireView3.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeMedium);
        tireView4.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeMedium);

        // The add order fixes the child indexes that layoutTires positions: 0 and 1 are the front
        // row, 2 and 3 the rear row.
        FrameLayout container = getContainer();
        container.addView(tireView1);
        container.addView(tireView2);
        container.addView(tireView3);
        container.addView(tireView4);

        List<TireInfo> infos = carInfo.getTireInfos();
        // The loop covers every child of the container. The container holds only these four
        // because the manager clears the previous layout first.
        int count = container.getChildCount();
        for (int i = 0 ; i < count ; i++)
        {
            TireView tireView = (TireView) container.getChildAt(i);
            // Infos beyond the fourth are ignored.
            TireInfo info = infos.get(i);
            tireView.setTireInfo(info);
        }

        int width = scrollView.getWidth();
        int height = scrollView.getHeight();
        // Sizing waits until the scroll view has been measured.
        if (width == 0 && height == 0)
        {
            // Return only when both sides are 0. The children then keep their default size until
            // layoutTires runs.
            return;
        }

        layoutTires();
    }

    /**
     * This is the BleTireView counterpart of setupLayout1, with the same index order.
     */
    private void setupLayout2()
    {
        Context context = scrollView.getContext();
        BleTireView tireView1 = new BleTireView(context);
        BleTireView tireView2 = new BleTireView(context);
        BleTireView tireView3 = new BleTireView(context);
        BleTireView tireView4 = new BleTireView(context);

        tireView1.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeMedium);
        tireView2.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeMedium);
        tireView3.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeMedium);
        tireView4.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeMedium);

        FrameLayout container = getContainer();
        // The same add order as setupLayout1, so indexes 0 to 3 mean the same tire positions.
        container.addView(tireView1);
        container.addView(tireView2);
        container.addView(tireView3);
        container.addView(tireView4);

        List<TireInfo> infos = carInfo.getTireInfos();
        int count = container.getChildCount();
        for (int i = 0 ; i < count ; i++)
        {
            BleTireView tireView = (BleTireView) container.getChildAt(i);
            TireInfo info = infos.get(i);
            tireView.setTireInfo(info);
        }

        int width = scrollView.getWidth();
        int height = scrollView.getHeight();
        // This is the same measurement check as in setupLayout1.
        if (width == 0 && height == 0)
        {
            return;
        }

        layoutTires();
    }

    /**
     * If the wheel bitmap cannot be decoded, this returns early and no child is sized or notified.
     */
    @Override
    public void layoutTires() {
        super.layoutTires();

        Context context = scrollView.getContext();
        // Looked up by name at run time. A missing resource gives id 0, and decodeResource then
        // returns null, which is handled below.
        int resId = context.getResources().getIdentifier("wheel_bg_blue", "mipmap",
                context.getPackageName());

        Bitmap wheelBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (wheelBitmap == null)
        {
            return;
        }

        // Only the bitmap's aspect ratio is used. Its pixel size never reaches the views.
        int width = wheelBitmap.getWidth();
        int height = wheelBitmap.getHeight();
        float topSpace = Dimen.dpToPixel(5);
        // Each row holds two tires, with one topSpace at each edge and two between them.
        float smallTireWidth = (float)((scrollView.getWidth() - topSpace * 4) * 0.5);
        // Example: a 1080 px wide view with topSpace 15 px gives (1080 - 60) * 0.5 = 510. A
        // 300x200 bitmap then gives 200 / (300 / 510) = 340.
        float smallTireHeight = height / (width / (smallTireWidth * 1.0f));

        float defaultPadding = Dimen.dpToPixel(30);
        // Example: height 1600 minus two 340 px rows leaves 920. That is above 3 * 90, so each gap
        // becomes 306. When the spare height is small or negative, the 30 dp gaps stay and the
        // rows can reach past the view's height.
        float remainHeight = scrollView.getHeight() - smallTireHeight * 2;
        // When the spare height exceeds three default gaps, it is split into three: above the
        // front row, between the rows, and below the rear row.
        if (remainHeight > defaultPadding * 3)
        {
            defaultPadding = remainHeight / 3;
        }

        FrameLayout container = getContainer();
        // All four children must exist. Run this only after setupLayout has added them.
        View childView1 = container.getChildAt(0);
        View childView2 = container.getChildAt(1);
        View childView3 = container.getChildAt(2);
        View childView4 = container.getChildAt(3);

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int)smallTireWidth, (int)smallTireHeight);
        params1.leftMargin = (int)topSpace;
        params1.topMargin = (int)defaultPadding;
        childView1.setLayoutParams(params1);

        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int)smallTireWidth, (int)smallTireHeight);
        // The right tire in each row sits past the left tire plus two topSpace units.
        params2.leftMargin = (int)(params1.leftMargin + params1.width + topSpace * 2);
        // Same top as the left tire, so the row is level.
        params2.topMargin = params1.topMargin;
        childView2.setLayoutParams(params2);

        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams((int)smallTireWidth, (int)smallTireHeight);
        // Example: 15 + 510 + 15 * 2 = 555, so the right tire ends at 1065, leaving 15 px at the
        // right edge.
        params3.leftMargin = params1.leftMargin;
        // The rear row starts one gap below the front row.
        params3.topMargin = (int)(params1.topMargin + params1.height + defaultPadding);
        childView3.setLayoutParams(params3);

        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams((int)smallTireWidth, (int)smallTireHeight);
        params4.leftMargin = (int)(params3.leftMargin + params3.width + topSpace * 2);
        params4.topMargin = params3.topMargin;
        childView4.setLayoutParams(params4);

        // Only TireView children are notified. BleTireView children just receive their params.
        if (childView1 instanceof TireView)
        {
            ((TireView)childView1).layoutFinished();
        }

        if (childView2 instanceof TireView)
        {
            ((TireView)childView2).layoutFinished();
        }

        if (childView3 instanceof TireView)
        {
            ((TireView)childView3).layoutFinished();
        }

        if (childView4 instanceof TireView)
        {
            ((TireView)childView4).layoutFinished();
        }
    }
}
