/*
 * A horizontal segmented picker: it lays out one fixed-width label per string, each followed by a
 * 1 dp separator, and draws one label as selected. Callers pass the strings through setItems and
 * the chosen one through setCurrentUnit, in either order, since each remembers its input and
 * setItems reapplies the stored unit. The bar handles its own touches: it maps the x position to a
 * label index, highlights the pressed label and, on a lift over that same label, selects it and
 * tells the listener.
 */
package com.torrorix.tpms.customViews.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorix.tpms.R;
import com.torrorix.tpms.interfaces.SegmentBarListener;
import com.torrorix.tpms.tools.Dimen;

import java.util.ArrayList;
import java.util.List;

public class UnitSegmentBar extends LinearLayout implements View.OnTouchListener{
    private List<String> items;
    /**
     * Parallel to items: entry i is the label for items.get(i); the separator views are not in
     * this list.
     */
    private List<TextView> textViews = new ArrayList<>();
    private int itemWidth = Dimen.dpToPixel(50);
    /**
     * Index drawn with the highlight; an abandoned press leaves this label's colours alone.
     */
    private int selectedIndex;
    /**
     * Label index under the last ACTION_DOWN, compared with the index at ACTION_UP to decide
     * whether a tap happened; it is -1 or past the end when the press missed every label.
     */
    private int touchIndex;
    public SegmentBarListener listener;
    /**
     * Kept even when it matches no item, so a later setItems can still select it.
     */
    private String currentUnit;


    public UnitSegmentBar(Context context) {
        super(context);
        initViews();
    }

    public UnitSegmentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UnitSegmentBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        this.setOnTouchListener(this);
    }

    /**
     * Replaces every child view, so labels and separators from earlier calls are dropped and the
     * highlight is rebuilt from currentUnit.
     */
    public void setItems(List<String> objects) {
        items = objects;
        removeAllViews();
        textViews.clear();
        Context context = this.getContext();

        int lineWidth = Dimen.dpToPixel(1);

        for (int i = 0; i < items.size(); ++i) {
            String obj = items.get(i);
            TextView label = new TextView(context);
            label.setTextSize(12);
            label.setGravity(Gravity.CENTER);
            label.setText(obj);
            // Every label gets the same width whatever its text length; indexOfTextViewAtPoint
            // depends on this.
            LayoutParams layoutParams = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
            label.setLayoutParams(layoutParams);
            this.addView(label);

            textViews.add(label);

            View line = new View(context);
            line.setBackgroundColor(context.getColor(R.color.highlight_color));
            LayoutParams lineParams = new LayoutParams(lineWidth, LayoutParams.MATCH_PARENT);
            line.setLayoutParams(lineParams);
            this.addView(line);
        }
        // A unit set before the items is shown once its label exists.
        setCurrentUnit(currentUnit);
    }

    /**
     * Returns the first position whose string equals unit, or -1 when no items are set or none
     * match; a null unit therefore yields -1.
     */
    private int indexOfUnit(String unit) {
        if (this.items == null) {
            return -1;
        }
        int index = -1;
        for(int i = 0; i < this.items.size(); ++i) {
            if (this.items.get(i).equals(unit)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void setCurrentUnit(String unit) {
        currentUnit = unit;
        int index = indexOfUnit(currentUnit);
        // An unknown unit leaves the previous selection drawn as it was.
        if (index != -1) {
            setSelectedIndex(index);
        }
    }

    /**
     * Stores the index before the null check, so a selection made with no items is remembered but
     * not drawn; an index outside the labels leaves every label plain.
     */
    private void setSelectedIndex(int index) {
        selectedIndex = index;
        if (this.items == null) {
            return;
        }
        int count = textViews.size();
        for(int i = 0; i < count; ++i) {
            TextView textView = textViews.get(i);
            if (i == index){    //是选中的item的话
                textView.setBackgroundColor(getContext().getColor(R.color.highlight_color));
                textView.setTextColor(getContext().getColor(R.color.black));
            } else {
                textView.setBackgroundColor(getContext().getColor(R.color.transparent));
                textView.setTextColor(getContext().getColor(R.color.white));
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int eventaction = event.getAction();
        float x = event.getX();
        float y = event.getY();

        if (eventaction == MotionEvent.ACTION_DOWN){
            touchIndex = indexOfTextViewAtPoint(x,y);
            // textViews is empty until setItems, so a touch before it changes nothing.
            if (touchIndex >=0 && touchIndex < textViews.size()){
                TextView label = textViews.get(touchIndex);
                label.setBackgroundColor(getContext().getColor(R.color.highlight_color));
                label.setTextColor(getContext().getColor(R.color.black));
            }

        } else if (eventaction == MotionEvent.ACTION_CANCEL){
            // The selected label keeps its highlight.
            if (touchIndex >=0 && touchIndex < textViews.size() && touchIndex != selectedIndex) {
                TextView label = textViews.get(touchIndex);
                label.setBackgroundColor(getContext().getColor(R.color.transparent));
                label.setTextColor(getContext().getColor(R.color.white));
            }
        }

        // Selects only when the lift lands on the same label as the press; otherwise the pressed
        // label is reset to plain colours, unless it is the selected one.
        if (eventaction == MotionEvent.ACTION_UP){
            int currentIndex = indexOfTextViewAtPoint(x,y);
            if (currentIndex != touchIndex){
                if (touchIndex >=0 && touchIndex < textViews.size() && touchIndex != selectedIndex) {
                    TextView label = textViews.get(touchIndex);
                    label.setBackgroundColor(getContext().getColor(R.color.transparent));
                    label.setTextColor(getContext().getColor(R.color.white));
                }
            } else if (currentIndex >=0 && currentIndex < textViews.size()) {
                didSelectedAtIndex(currentIndex);
            }
        }

        return true;
    }

    // Each label is followed by its 1 dp separator, which counts with the label before it.
    private int indexOfTextViewAtPoint(float x, float y) {
        // With itemWidth 50 dp at density 2 (100 px), x = 250 gives index 2, the label that starts
        // at 204 px after two labels and their 2 px separators. Negative x gives -1.
        return (int)Math.floor(x / (itemWidth + Dimen.dpToPixel(1)));
    }

    /**
     * Recolours first, then notifies the listener if one is set, so the listener sees the new
     * selection drawn.
     */
    private void didSelectedAtIndex(int index) {
        setSelectedIndex(index);
        if (this.listener != null) {
            this.listener.didSelectedAtIndex(this, index);
        }
    }
}
