/*
 * Two start-up checks on the phone Phone.start sets up: the home screen shows the default car with
 * four tyre views and the second tab lays out all six rows; and Bluetooth turned off while the app
 * is away makes it ask on resume, after which a RESULT_OK answer with the adapter on brings no
 * please-open-Bluetooth toast.
 */
package com.torrorix.tpms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheDefaultCarAndTheMeTabItsRows() {
        MainActivity activity = Phone.start();

        TextView name = activity.findViewById(R.id.name_tv);
        assertEquals(activity.getString(R.string.my_default_car), name.getText().toString());
        // The scroll view's first child holds one view per tyre.
        ViewGroup tires = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.scroll_view)).getChildAt(0);
        assertEquals(4, tires.getChildCount());

        activity.findViewById(R.id.tab_item2).performClick();
        Phone.idle();
        RecyclerView rows = activity.findViewById(R.id.fragment_container2).findViewById(R.id.recycle_view);
        assertEquals(6, rows.getAdapter().getItemCount());
        // Child count equal to item count: every row is laid out.
        assertEquals(6, rows.getChildCount());
    }

    @Test
    public void bluetoothTurnedOnAtTheAppsPromptIsTakenAsOn() {
        MainActivity activity = Phone.start();
        // BlueOffView animates without end: frames must wait for the clock.
        ShadowChoreographer.setPaused(true);
        // Off before the stop, start and resume cycle, so the app's return finds it off and starts
        // the enable prompt for result.
        BluetoothAdapter.getDefaultAdapter().disable();
        Phone.app.pause().stop();
        Phone.app.start().resume();
        Phone.idle();

        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        // On before the result arrives, as the system leaves it after the user agrees.
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, null);
        assertNotEquals(activity.getString(R.string.please_open_system_bluetooth), ShadowToast.getTextOfLatestToast());
    }
}
