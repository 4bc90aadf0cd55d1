/*
 * Draws six tires as three rows of two views: a full-width front pair, a smaller inset middle pair
 * and a full-width rear pair. setupLayout creates TireView or BleTireView children depending on
 * the view type and binds each child to the tire record at the same index. layoutTires then reads
 * children 0 to 5 back from the container. It sizes them from the wheel background bitmap, keeping
 * that bitmap's aspect ratio, and positions them with explicit FrameLayout margins.
 */
package com.torrorix.tpms.tireLayouts;

import android.content.Context;
import android.content.res.Resources;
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

public class TiresLayout2_4 extends TireLayoutBase {
    /**
     * Only setupLayout1 assigns these; layoutTires reaches the views through the container's
     * children instead.
     */
    private TireView tireView1, tireView2, tireView3, tireView4, tireView5, tireView6;

    /**
     * The base setup runs before any child is added; TireViewTypeData gets TireView children and
     * every other type gets BleTireView children.
     */
    @Override
    public void setupLayout() {
        super.setupLayout();
        if (tireViewType == TireViewType.TireViewTypeData) {
            setupLayout1();
        } else {
            setupLayout2();
        }
    }

    private void setupLayout1() {
        Context context = scrollView.getContext();
        tireView1 = new TireView(context);
        tireView2 = new TireView(context);
        tireView3 = new TireView(context);
        tireView4 = new TireView(context);
        tireView5 = new TireView(context);
        tireView6 = new TireView(context);

        // Children 0, 1, 4 and 5 are medium and children 2 and 3 are small, matching the narrower
        // middle slots that layoutTires gives them.
        tireView1.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeMedium);
        tireView2.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeMedium);
        tireView3.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeSmall);
        tireView4.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeSmall);
        tireView5.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeMedium);
        tireView6.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeMedium);

        FrameLayout container = getContainer();
        container.addView(tireView1);
        container.addView(tireView2);
        container.addView(tireView3);
        container.addView(tireView4);
        container.addView(tireView5);
        container.addView(tireView6);

        List<TireInfo> tireInfos = carInfo.getTireInfos();

        // num counts every child of the container. The casts and the index pairing therefore hold
        // only if the container was empty before these six were added. The tire list also needs at
        // least num entries, or get throws IndexOutOfBoundsException.
        int num = container.getChildCount();
        for (int i = 0; i < num; i++) {
            TireView tireView = (TireView) container.getChildAt(i);
            TireInfo tireInfo = tireInfos.get(i);
            tireView.setTireInfo(tireInfo);
        }

        int w = scrollView.getWidth();
        int h = scrollView.getHeight();
        // An unmeasured scroll view reports 0 by 0, so placement waits; only both sizes being zero
        // skip it.
        if (w == 0 && h == 0) {
            return;
        }
        layoutTires();
    }

    /**
     * Same steps as setupLayout1, but the BleTireView children live only in locals.
     */
    private void setupLayout2() {
        Context context = scrollView.getContext();
        BleTireView tireView1 = new BleTireView(context);
        BleTireView tireView2 = new BleTireView(context);
        BleTireView tireView3 = new BleTireView(context);
        BleTireView tireView4 = new BleTireView(context);
        BleTireView tireView5 = new BleTireView(context);
        BleTireView tireView6 = new BleTireView(context);

        tireView1.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeMedium);
        tireView2.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeMedium);
        tireView3.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeSmall);
        tireView4.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeSmall);
        tireView5.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeMedium);
        tireView6.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeMedium);

        FrameLayout container = getContainer();
        container.addView(tireView1);
        container.addView(tireView2);
        container.addView(tireView3);
        container.addView(tireView4);
        container.addView(tireView5);
        container.addView(tireView6);

        List<TireInfo> tireInfos = carInfo.getTireInfos();

        int num = container.getChildCount();
        for (int i = 0; i < num; i++) {
            BleTireView tireView = (BleTireView) container.getChildAt(i);
            TireInfo tireInfo = tireInfos.get(i);
            tireView.setTireInfo(tireInfo);
        }

        int w = scrollView.getWidth();
        int h = scrollView.getHeight();
        if (w == 0 && h == 0) {
            return;
        }
        layoutTires();
    }

    /**
     * Expects the six children from setupLayout; getChildAt returns null for a missing index, and
     * setLayoutParams on it would throw.
     */
    @Override
    public void layoutTires() {
        super.layoutTires();
        Context context = scrollView.getContext();
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        // If the named mipmap yields no bitmap, the method returns before any child gets new
        // params.
        int bg_id = resources.getIdentifier("wheel_bg_blue", "mipmap", packageName);
        Bitmap bg = BitmapFactory.decodeResource(context.getResources(), bg_id);
        if (bg == null)
            return;
        int w = bg.getWidth();
        int h = bg.getHeight();

        // Each outer tire gets half of the width that remains after four 5dp margins, and
        // tire_height = h * tire_width / w. Example: width 1080, 5dp = 15px, bitmap 200x100 gives
        // tire_width = (1080 - 60) / 2 = 510 and tire_height = 255.
        float tire_margin = Dimen.dpToPixel(5);
        float tire_width = (float) ((scrollView.getWidth() - 4 * tire_margin) * 0.5);
        float scale = (float) w / tire_width;
        float tire_height = (float) h / scale;
        // Middle tires are inset 40dp per side: with 40dp = 120px, tire_shorter_width = (1080 -
        // 240 - 30) / 2 = 405 and the height is 202.5.
        float tire_shorter_margin = Dimen.dpToPixel(40);
        float tire_shorter_width = (float) ((scrollView.getWidth() - 2 * tire_shorter_margin - 2 * tire_margin) * 0.5);
        float tire_shorter_scale = (float) w / tire_shorter_width;
        float tire_shorter_height = (float) h / tire_shorter_scale;
        float tire_y_margin = Dimen.dpToPixel(20);
        float tire_shorter_y_margin = Dimen.dpToPixel(10);

        // This is the vertical space left over. If it exceeds three default gaps, it is split in
        // thirds to widen the top gap and the gap after row 1. Example: height 1600, 10dp = 30,
        // 20dp = 60 gives 1600 - 510 - 202.5 - 30 = 857.5 > 180, so the gap becomes 285.8.
        float tire_y = scrollView.getHeight() - 2 * tire_height - tire_shorter_height - tire_shorter_y_margin;
        if (tire_y > 3 * tire_y_margin) {
            tire_y_margin = tire_y / 3;
        }
        // layout
        FrameLayout container = getContainer();
        View v1 = container.getChildAt(0);
        View v2 = container.getChildAt(1);
        View v3 = container.getChildAt(2);
        View v4 = container.getChildAt(3);
        View v5 = container.getChildAt(4);
        View v6 = container.getChildAt(5);
        FrameLayout.LayoutParams lp;
        float lastX, lastY;

        // v1
        lp = new FrameLayout.LayoutParams((int) tire_width, (int) tire_height);
        lp.leftMargin = (int) tire_margin;
        lp.topMargin = (int) tire_y_margin;
        v1.setLayoutParams(lp);

        // v2
        lastX = lp.leftMargin + lp.width + 2 * tire_margin;
        lp = new FrameLayout.LayoutParams((int) tire_width, (int) tire_height);
        lp.leftMargin = (int) lastX;
        lp.topMargin = (int) tire_y_margin;
        v2.setLayoutParams(lp);

        // v3
        lastY = lp.topMargin + lp.height + tire_y_margin;
        lp = new FrameLayout.LayoutParams((int) tire_shorter_width, (int) tire_shorter_height);
        lp.leftMargin = (int) tire_shorter_margin;
        lp.topMargin = (int) lastY;
        v3.setLayoutParams(lp);

        // v4
        lastX = lp.leftMargin + lp.width + 2 * tire_margin;
        lp = new FrameLayout.LayoutParams((int) tire_shorter_width, (int) tire_shorter_height);
        lp.leftMargin = (int) lastX;
        lp.topMargin = (int) lastY;
        v4.setLayoutParams(lp);

        // v5
        lastY = lp.topMargin + lp.height + tire_shorter_y_margin;
        lp = new FrameLayout.LayoutParams((int) tire_width, (int) tire_height);
        lp.leftMargin = (int) tire_margin;
        lp.topMargin = (int) lastY;
        v5.setLayoutParams(lp);

        // v6
        lastX = lp.leftMargin + lp.width + tire_shorter_y_margin;
        lp = new FrameLayout.LayoutParams((int) tire_width, (int) tire_height);
        lp.leftMargin = (int) lastX;
        lp.topMargin = (int) lastY;
        v6.setLayoutParams(lp);

        // Only children that are TireView instances are sent layoutFinished, after their params
        // are set.
        if (v1 instanceof TireView)
            ((TireView) v1).layoutFinished();
        if (v2 instanceof TireView)
            ((TireView) v2).layoutFinished();
        if (v3 instanceof TireView)
            ((TireView) v3).layoutFinished();
        if (v4 instanceof TireView)
            ((TireView) v4).layoutFinished();
        if (v5 instanceof TireView)
            ((TireView) v5).layoutFinished();
        if (v6 instanceof TireView)
            ((TireView) v6).layoutFinished();
    }
}
