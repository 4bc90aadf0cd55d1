/*
 * Builds a three-tire screen with one large tire view on top and a row of two medium ones below,
 * bound to the car's tire list in index order. setupLayout picks TireView or BleTireView children
 * from tireViewType, adds them to the container, gives child i the i-th TireInfo, and calls
 * layoutTires once the scroll view has a size. layoutTires sizes each child from the wheel_bg_blue
 * bitmap's aspect ratio and places it with FrameLayout margins. Child order is what ties the two
 * steps together: index 0 is the big tire, and indices 1 and 2 form the lower row.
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

public class TiresLayout1_2 extends TireLayoutBase {

    /**
     * Set only on the data path; the other path keeps its views in locals, and layoutTires reaches
     * both kinds through the container.
     */
    private TireView tireView1;
    private TireView tireView2;
    private TireView tireView3;


    @Override
    public void setupLayout() {
        super.setupLayout();

        // Any other value, including null, takes the BleTireView path.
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

        tireView1.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeBig);
        tireView2.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeMedium);
        tireView3.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeMedium);

        FrameLayout container = getContainer();
        container.addView(tireView1);
        container.addView(tireView2);
        container.addView(tireView3);

        // The loop bound comes from the container, not the list, so the list needs at least that
        // many entries or get throws IndexOutOfBoundsException; the cast assumes every child is a
        // TireView.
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
        // An unmeasured scroll view reports 0x0, which would make the tire widths negative, so
        // placement is skipped until layoutTires is called again; the skip happens only when both
        // sides are zero.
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

        tireView1.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeBig);
        tireView2.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeMedium);
        tireView3.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeMedium);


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
        // decodeResource returns null when the image cannot be decoded; the method then leaves
        // every child's layout params as they were.
        if (wheelBitmap == null)
        {
            return;
        }

        int width = wheelBitmap.getWidth();
        int height = wheelBitmap.getHeight();
        float sideSpace = Dimen.dpToPixel(60);
        float tireWidth = scrollView.getWidth() - sideSpace * 2;
        // height / (width / tireWidth) is height * tireWidth / width, which keeps the bitmap's
        // aspect ratio; a 400x200 bitmap, width 1080 and dpToPixel(60) = 180 give tireWidth 720
        // and tireHeight 360.
        float tireHeight = height / (width / (tireWidth * 1.0f));
        float topSpace = Dimen.dpToPixel(5);
        // Margins of topSpace on each side and 2 * topSpace between the pair; with width 1080 and
        // topSpace 15, each is (1080 - 60) / 2 = 510 px.
        float smallTireWidth = (float)((scrollView.getWidth() - topSpace * 4) * 0.5);
        float smallTireHeight = height / (width / (smallTireWidth * 1.0f));

        float defaultPadding = Dimen.dpToPixel(30);
        // Three gaps of defaultPadding: above the big tire, between the rows, and below. It grows
        // past dpToPixel(30) only when the leftover exceeds three gaps; with height 1500 and tires
        // of 360 and 255, 885 is left, so each gap becomes 295.
        float remainHeight = scrollView.getHeight() - smallTireHeight - tireHeight;
        if (remainHeight > defaultPadding * 3)
        {
            defaultPadding = remainHeight / 3;
        }

        FrameLayout container = getContainer();
        View childView1 = container.getChildAt(0);
        View childView2 = container.getChildAt(1);
        View childView3 = container.getChildAt(2);

        // Centres the big tire, which equals sideSpace up to truncation.
        int left = (int)((scrollView.getWidth() - tireWidth) * 0.5);

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int)tireWidth, (int)tireHeight);
        params1.leftMargin = left;
        params1.topMargin = (int)defaultPadding;
        childView1.setLayoutParams(params1);


        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int)smallTireWidth, (int)smallTireHeight);
        params2.leftMargin = (int)topSpace;
        params2.topMargin = (int)(params1.topMargin + params1.height + defaultPadding);
        childView2.setLayoutParams(params2);

        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams((int)smallTireWidth, (int)smallTireHeight);
        // Second slot starts after the first plus a 2 * topSpace gap: 15 + 510 + 30 = 555 in the
        // example.
        params3.leftMargin = (int)(params2.leftMargin + params2.width + topSpace * 2);
        params3.topMargin = params2.topMargin;
        childView3.setLayoutParams(params3);

        // Only children that are TireView instances get layoutFinished, and only after their
        // params are set.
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
