/*
 * Builds a three-tire screen with two medium tire views on top and one large tire view centred
 * below, bound to the car's tire list in index order. setupLayout fills the container with
 * TireView or BleTireView children according to tireViewType, gives child i the i-th TireInfo, and
 * calls layoutTires once the scroll view has a size. layoutTires scales every child to the
 * wheel_bg_blue bitmap's aspect ratio and places it with margins. Indices 0 and 1 are the top row
 * and index 2 is the big lower tire, so TireInfo order decides which tire appears where.
 */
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

public class TiresLayout2_1 extends TireLayoutBase {

    /**
     * Set only by setupLayout1; the BLE path uses locals of the same names, and layoutTires reads
     * children back by index.
     */
    private TireView tireView1;
    private TireView tireView2;
    private TireView tireView3;

    @Override
    public void setupLayout() {
        super.setupLayout();

        if (this.tireViewType == TireViewType.TireViewTypeData)
        {
            setupLayout1();
        }
        else
        {
            setupLayout2();
        }
    }

    private void setupLayout1()
    {
        Context context = scrollView.getContext();
        tireView1 = new TireView(context);
        tireView2 = new TireView(context);
        tireView3 = new TireView(context);

        // The two medium sizes come first to match the two top slots; the big size goes to index
        // 2, which layoutTires places below.
        tireView1.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeMedium);
        tireView2.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeMedium);
        tireView3.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeBig);

        FrameLayout container = getContainer();
        container.addView(tireView1);
        container.addView(tireView2);
        container.addView(tireView3);

        // The loop runs over the container's child count, so fewer TireInfo entries than children
        // makes get throw, and a non-TireView child makes the cast fail.
        List<TireInfo> infos = carInfo.getTireInfos();
        int count = container.getChildCount();
        for (int i = 0 ; i < count ; i++)
        {
            TireView tireView = (TireView) container.getChildAt(i);
            TireInfo info = infos.get(i);
            tireView.setTireInfo(info);
        }

        int width = scrollView.getWidth();
        int height = scrollView.getHeight();
        // A 0x0 scroll view has not been measured, and the margins computed from it would be
        // negative, so placement waits for a later layoutTires call.
        if (width == 0 && height == 0)
        {
            return;
        }

        layoutTires();
    }

    private void setupLayout2()
    {
        Context context = scrollView.getContext();
        BleTireView tireView1 = new BleTireView(context);
        BleTireView tireView2 = new BleTireView(context);
        BleTireView tireView3 = new BleTireView(context);

        tireView1.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeMedium);
        tireView2.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeMedium);
        tireView3.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeBig);

        FrameLayout container = getContainer();
        container.addView(tireView1);
        container.addView(tireView2);
        container.addView(tireView3);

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
        if (width == 0 && height == 0)
        {
            return;
        }

        layoutTires();
    }

    @Override
    public void layoutTires() {
        super.layoutTires();

        Context context = scrollView.getContext();
        int resId = context.getResources().getIdentifier("wheel_bg_blue", "mipmap",
                context.getPackageName());

        Bitmap wheelBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        // decodeResource gives null for an image it cannot decode; the method then returns and
        // sets no layout params.
        if (wheelBitmap == null)
        {
            return;
        }

        int width = wheelBitmap.getWidth();
        int height = wheelBitmap.getHeight();
        float sideSpace = Dimen.dpToPixel(60);
        float tireWidth = scrollView.getWidth() - sideSpace * 2;
        // Keeps the bitmap ratio: height * tireWidth / width, e.g. 200 * 720 / 400 = 360 for a
        // 400x200 bitmap when width is 1080 and dpToPixel(60) is 180.
        float tireHeight = height / (width / (tireWidth * 1.0f));
        float topSpace = Dimen.dpToPixel(5);
        // Two tires with topSpace at each outer edge and 2 * topSpace between them; (1080 - 4 *
        // 15) / 2 = 510.
        float smallTireWidth = (float)((scrollView.getWidth() - topSpace * 4) * 0.5);
        float smallTireHeight = height / (width / (smallTireWidth * 1.0f));

        float defaultPadding = Dimen.dpToPixel(30);
        // Spare height is split into three equal gaps (top, between rows, bottom) only when it
        // exceeds three minimum gaps; height 1500 leaves 885, so each gap is 295.
        float remainHeight = scrollView.getHeight() - smallTireHeight - tireHeight;
        if (remainHeight > defaultPadding * 3)
        {
            defaultPadding = remainHeight / 3;
        }

        FrameLayout container = getContainer();
        View childView1 = container.getChildAt(0);
        View childView2 = container.getChildAt(1);
        View childView3 = container.getChildAt(2);

        // Child 0 takes the left slot of the top row, which starts at the first gap.
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int)smallTireWidth, (int)smallTireHeight);
        params2.leftMargin = (int)topSpace;
        params2.topMargin = (int)defaultPadding;
        childView1.setLayoutParams(params2);

        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams((int)smallTireWidth, (int)smallTireHeight);
        // The right slot follows the left one plus 2 * topSpace: 15 + 510 + 30 = 555.
        params3.leftMargin = (int)(params2.leftMargin + params2.width + topSpace * 2);
        params3.topMargin = params2.topMargin;
        childView2.setLayoutParams(params3);

        int left = (int)((scrollView.getWidth() - tireWidth) * 0.5);

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int)tireWidth, (int)tireHeight);
        params1.leftMargin = left;
        // The big tire sits one gap below the top row: 295 + 255 + 295 = 845 in the example.
        params1.topMargin = (int)(params2.topMargin + params2.height + defaultPadding);
        childView3.setLayoutParams(params1);

        // layoutFinished is called only on children that are TireView instances, after all three
        // are placed.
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
    }
}
