/*
 * Builds a two-tire screen with a big tire view above a larger one, bound to the first two
 * TireInfo entries. setupLayout adds TireView or BleTireView children to the container according
 * to tireViewType, binds child i to tire i, and calls layoutTires once the scroll view has a size.
 * layoutTires gives each child a width set by fixed side margins and a height from the
 * wheel_bg_blue bitmap's aspect ratio, then stacks them vertically with equal gaps.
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

public class TiresLayout2 extends TireLayoutBase {

    /**
     * Set only by setupLayout1; layoutTires addresses the children by container index instead.
     */
    private TireView tireView1;
    private TireView tireView2;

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

        tireView1.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeBig);
        tireView2.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeBigger);

        FrameLayout container = getContainer();
        container.addView(tireView1);
        container.addView(tireView2);

        List<TireInfo> infos = carInfo.getTireInfos();
        // Children are counted from the container, so the tire list must hold at least that many
        // entries or get throws, and every child must be a TireView for the cast.
        int count = container.getChildCount();
        for (int i = 0 ; i < count ; i++)
        {
            TireView tireView = (TireView) container.getChildAt(i);
            TireInfo info = infos.get(i);
            tireView.setTireInfo(info);
        }

        int width = scrollView.getWidth();
        int height = scrollView.getHeight();
        // Both sides zero means the view is not measured yet; layoutTires has to run later to
        // place the views.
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

        tireView1.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeBig);
        tireView2.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeBigger);

        FrameLayout container = getContainer();
        container.addView(tireView1);
        container.addView(tireView2);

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
        // If the bitmap cannot be decoded, the method returns with the children left unplaced.
        if (wheelBitmap == null)
        {
            return;
        }

        int width = wheelBitmap.getWidth();
        int height = wheelBitmap.getHeight();
        float sideSpace = Dimen.dpToPixel(60);
        float tireWidth = scrollView.getWidth() - sideSpace * 2;
        float tireHeight = height / (width / (tireWidth * 1.0f));
        float sideSpace2 = Dimen.dpToPixel(40);
        float tireWidth2 = scrollView.getWidth() - sideSpace2 * 2;
        // The lower tire keeps the bitmap ratio with narrower margins; at width 1080, with margins
        // of 180 and 120 and a 400x200 bitmap, the tires are 720x360 and 840x420.
        float tireHeight2 = height / (width / (tireWidth2 * 1.0f));
        float defaultPadding = Dimen.dpToPixel(30);
        // Gaps above, between and below the tires share the spare height once it exceeds three
        // minimum gaps; height 1500 leaves 720, so each gap is 240 and the lower tire starts at
        // 240 + 360 + 240 = 840.
        float remainHeight = scrollView.getHeight() - tireHeight - tireHeight2;
        if (remainHeight > defaultPadding * 3)
        {
            defaultPadding = remainHeight / 3;
        }

        FrameLayout container = getContainer();
        View childView1 = container.getChildAt(0);
        View childView2 = container.getChildAt(1);

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int)tireWidth, (int)tireHeight);
        params1.leftMargin = (int)sideSpace;
        params1.topMargin = (int)defaultPadding;
        childView1.setLayoutParams(params1);


        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int)tireWidth2, (int)tireHeight2);
        // Both left margins equal their side space, so each tire is centred horizontally.
        params2.leftMargin = (int)sideSpace2;
        params2.topMargin = (int)(params1.topMargin + params1.height + defaultPadding);
        childView2.setLayoutParams(params2);


        // Only TireView children receive layoutFinished.
        if (childView1 instanceof TireView)
        {
            ((TireView)childView1).layoutFinished();
        }

        if (childView2 instanceof TireView)
        {
            ((TireView)childView2).layoutFinished();
        }
    }
}
