/*
 * Draws ten tires as five rows of two views: full-width pairs in rows 1, 3 and 5, and smaller
 * inset pairs in rows 2 and 4. setupLayout creates TireView or BleTireView children depending on
 * the view type and binds each child to the tire record at the same index. layoutTires reads
 * children 0 to 9 back from the container and sizes them from the wheel background bitmap's aspect
 * ratio. It then stacks the rows downward with fixed gaps, so the total height depends only on the
 * width and the bitmap, not on the scroll view's height.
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

public class TiresLayout2_4_4 extends TireLayoutBase {
    /**
     * Only setupLayout1 assigns these; layoutTires works from the container's children by index.
     */
    private TireView tireView1, tireView2, tireView3, tireView4, tireView5, tireView6, tireView7, tireView8, tireView9, tireView10;

    /**
     * The base setup runs first; TireViewTypeData produces TireView children and any other type
     * produces BleTireView children.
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
        tireView7 = new TireView(context);
        tireView8 = new TireView(context);
        tireView9 = new TireView(context);
        tireView10 = new TireView(context);

        // Sizes alternate by row: children 0, 1, 4, 5, 8 and 9 are medium and children 2, 3, 6 and
        // 7 are small, which fits the inset slots of rows 2 and 4.
        tireView1.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeMedium);
        tireView2.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeMedium);
        tireView3.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeSmall);
        tireView4.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeSmall);
        tireView5.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeMedium);
        tireView6.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeMedium);
        tireView7.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeSmall);
        tireView8.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeSmall);
        tireView9.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeMedium);
        tireView10.setTireViewSizeTyp(TireViewSizeType.TireViewSizeTypeMedium);

        FrameLayout container = getContainer();
        container.addView(tireView1);
        container.addView(tireView2);
        container.addView(tireView3);
        container.addView(tireView4);
        container.addView(tireView5);
        container.addView(tireView6);
        container.addView(tireView7);
        container.addView(tireView8);
        container.addView(tireView9);
        container.addView(tireView10);

        List<TireInfo> tireInfos = carInfo.getTireInfos();

        // The casts and index pairing hold only if the container had no children before these ten.
        // carInfo must supply at least ten tire records, or get throws IndexOutOfBoundsException.
        int num = container.getChildCount();
        for (int i = 0; i < num; i++) {
            TireView tireView = (TireView) container.getChildAt(i);
            TireInfo tireInfo = tireInfos.get(i);
            tireView.setTireInfo(tireInfo);
        }

        int w = scrollView.getWidth();
        int h = scrollView.getHeight();
        // Before measurement the scroll view is 0 by 0, and every size below would come from that
        // width, so layout waits; a single zero dimension does not stop it.
        if (w == 0 && h == 0) {
            return;
        }
        layoutTires();
    }

    /**
     * Mirrors setupLayout1 with BleTireView children held only in locals, so the fields above stay
     * unset on this path.
     */
    private void setupLayout2() {
        Context context = scrollView.getContext();
        BleTireView tireView1 = new BleTireView(context);
        BleTireView tireView2 = new BleTireView(context);
        BleTireView tireView3 = new BleTireView(context);
        BleTireView tireView4 = new BleTireView(context);
        BleTireView tireView5 = new BleTireView(context);
        BleTireView tireView6 = new BleTireView(context);
        BleTireView tireView7 = new BleTireView(context);
        BleTireView tireView8 = new BleTireView(context);
        BleTireView tireView9 = new BleTireView(context);
        BleTireView tireView10 = new BleTireView(context);

        tireView1.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeMedium);
        tireView2.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeMedium);
        tireView3.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeSmall);
        tireView4.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeSmall);
        tireView5.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeMedium);
        tireView6.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeMedium);
        tireView7.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeSmall);
        tireView8.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeSmall);
        tireView9.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeMedium);
        tireView10.setTireViewSizeType(TireViewSizeType.TireViewSizeTypeMedium);

        FrameLayout container = getContainer();
        container.addView(tireView1);
        container.addView(tireView2);
        container.addView(tireView3);
        container.addView(tireView4);
        container.addView(tireView5);
        container.addView(tireView6);
        container.addView(tireView7);
        container.addView(tireView8);
        container.addView(tireView9);
        container.addView(tireView10);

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
     * Needs all ten children. A missing index gives null from getChildAt, and setLayoutParams on
     * it then throws.
     */
    @Override
    public void layoutTires() {
        super.layoutTires();
        // layout
        FrameLayout container = getContainer();
        View v1 = container.getChildAt(0);
        View v2 = container.getChildAt(1);
        View v3 = container.getChildAt(2);
        View v4 = container.getChildAt(3);
        View v5 = container.getChildAt(4);
        View v6 = container.getChildAt(5);
        View v7 = container.getChildAt(6);
        View v8 = container.getChildAt(7);
        View v9 = container.getChildAt(8);
        View v10 = container.getChildAt(9);
        FrameLayout.LayoutParams lp;

        Context context = scrollView.getContext();
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        int bg_id = resources.getIdentifier("wheel_bg_blue", "mipmap", packageName);
        // If no bitmap is decoded, the method returns and the children fetched above keep their
        // previous params.
        Bitmap bg = BitmapFactory.decodeResource(context.getResources(), bg_id);
        if (bg == null)
            return;
        int w = bg.getWidth();
        int h = bg.getHeight();

        // Outer width is half of the width minus four 5dp margins, and the height keeps the bitmap
        // ratio. Example: width 1080, 5dp = 15px, bitmap 200x100 gives 510 x 255.
        float tire_margin = Dimen.dpToPixel(5);
        float tire_width = (float) ((scrollView.getWidth() - 4 * tire_margin) * 0.5);
        float scale = (float) w / tire_width;
        float tire_height = (float) h / scale;
        // Inset rows lose 40dp per side: with 40dp = 120px the width is (1080 - 240 - 30) / 2 =
        // 405 and the height is 202.5.
        float tire_shorter_margin = Dimen.dpToPixel(40);
        float tire_shorter_width = (float) ((scrollView.getWidth() - 2 * tire_shorter_margin - 2 * tire_margin) * 0.5);
        float tire_shorter_scale = (float) w / tire_shorter_width;
        float tire_shorter_height = (float) h / tire_shorter_scale;
        // The top gap stays at 20dp whatever the scroll view height, unlike a gap stretched to
        // fill leftover space.
        float tire_y_margin = Dimen.dpToPixel(20);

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

        // Row 2 is 40dp below row 1, while later rows are only 10dp apart. lastY adds the int-cast
        // top and height, so with 20dp = 60px row 2 starts at 60 + 255 + 120 = 435.
        lastY = lp.topMargin + lp.height + Dimen.dpToPixel(40);
        // v3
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

        // Continuing the example: row 3 at 435 + 202 + 30 = 667, row 4 at 952, row 5 at 1184.
        lastY = lp.topMargin + lp.height + Dimen.dpToPixel(10);
        // v5
        lp = new FrameLayout.LayoutParams((int) tire_width, (int) tire_height);
        lp.leftMargin = (int) tire_margin;
        lp.topMargin = (int) lastY;
        v5.setLayoutParams(lp);

        // v6
        lastX = lp.leftMargin + lp.width + 2 * tire_margin;
        lp = new FrameLayout.LayoutParams((int) tire_width, (int) tire_height);
        lp.leftMargin = (int) lastX;
        lp.topMargin = (int) lastY;
        v6.setLayoutParams(lp);

        lastY = lp.topMargin + lp.height + Dimen.dpToPixel(10);
        // v7
        lp = new FrameLayout.LayoutParams((int) tire_shorter_width, (int) tire_shorter_height);
        lp.leftMargin = (int) tire_shorter_margin;
        lp.topMargin = (int) lastY;
        v7.setLayoutParams(lp);

        // v8
        lastX = lp.leftMargin + lp.width + 2 * tire_margin;
        lp = new FrameLayout.LayoutParams((int) tire_shorter_width, (int) tire_shorter_height);
        lp.leftMargin = (int) lastX;
        lp.topMargin = (int) lastY;
        v8.setLayoutParams(lp);

        lastY = lp.topMargin + lp.height + Dimen.dpToPixel(10);
        // v9
        lp = new FrameLayout.LayoutParams((int) tire_width, (int) tire_height);
        lp.leftMargin = (int) tire_margin;
        lp.topMargin = (int) lastY;
        // FrameLayout adds child margins when it sizes itself to its content, so this bottom
        // margin leaves 20dp under the last row. In the example the container needs 1184 + 255 +
        // 60 = 1499px.
        lp.bottomMargin = Dimen.dpToPixel(20);
        v9.setLayoutParams(lp);

        // v10
        lastX = lp.leftMargin + lp.width + 2 * tire_margin;
        lp = new FrameLayout.LayoutParams((int) tire_width, (int) tire_height);
        lp.leftMargin = (int) lastX;
        lp.topMargin = (int) lastY;
        lp.bottomMargin = Dimen.dpToPixel(20);
        v10.setLayoutParams(lp);

        // layoutFinished goes only to children that are TireView instances, once every child has
        // params.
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
        if (v7 instanceof TireView)
            ((TireView) v7).layoutFinished();
        if (v8 instanceof TireView)
            ((TireView) v8).layoutFinished();
        if (v9 instanceof TireView)
            ((TireView) v9).layoutFinished();
        if (v10 instanceof TireView)
            ((TireView) v10).layoutFinished();
    }
}
