package com.torrorix.tpms;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheDefaultCarAndTheMeTabItsRows() {
        MainActivity activity = Phone.start();

        TextView name = activity.findViewById(R.id.name_tv);
        assertEquals(activity.getString(R.string.my_default_car), name.getText().toString());
        ViewGroup tires = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.scroll_view)).getChildAt(0);
        assertEquals(4, tires.getChildCount());

        activity.findViewById(R.id.tab_item2).performClick();
        Phone.idle();
        RecyclerView rows = activity.findViewById(R.id.fragment_container2).findViewById(R.id.recycle_view);
        assertEquals(6, rows.getAdapter().getItemCount());
        assertEquals(6, rows.getChildCount());
    }
}
