/*
 * Robolectric tests of adding, editing, deleting and picking cars across the car list, edit form,
 * type picker, home, binding and swap screens. Robolectric only records an activity started for a
 * result, so each one is built by hand from the captured intent, and its result is handed back
 * with receiveResult. tap sends a touch down and up because rows here react to touches;
 * pickInPopup drives the top bar's car popup; addCar runs the whole add flow. The database and
 * SettingManager carry state between screens within a test, which is how an edit on one screen
 * reaches the others.
 */
package com.torrorix.tpms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.customViews.popupmenus.PopupMenuView;
import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.dataModels.TireInfo;
import com.torrorix.tpms.dbHelper.MyCarsDBHelper;
import com.torrorix.tpms.managers.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageCarsTest {

    @Test
    public void addedCarsShowTheirOwnTyresWhenPickedOnHome() {
        MainActivity home = Phone.start();
        // With only the default car, popup position 1 opens the car list screen, as the next
        // assert checks.
        pickInPopup(home, 1);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MyCarsActivity.class.getName(), started.getComponent().getClassName());
        MyCarsActivity cars = Robolectric.buildActivity(MyCarsActivity.class, started).setup().get();
        Phone.idle();

        addCar(cars, 5, "Big truck");
        addCar(cars, 1, "Scooter");
        // The list has three rows: the default car plus the two added.
        assertEquals(3, ((RecyclerView) cars.findViewById(R.id.recycle_view)).getChildCount());

        pickInPopup(home, 1);
        // In the popup, the cars now follow insertion order: position 1 is the truck and position
        // 2 the scooter.
        assertEquals("Big truck", name(home));
        // Grid index 5 gave a six-tyre type; the names follow getTireInfos order.
        assertEquals(List.of("Front left", "Front right", "Rear left inner", "Rear right inner",
                "Rear left outer", "Rear right outer"), tyreNames(home));
        pickInPopup(home, 2);
        assertEquals("Scooter", name(home));
        assertEquals(List.of("Front", "Rear"), tyreNames(home));
    }

    @Test
    public void editRulesAndTheScreensThatFollowEditsAndDeletes() {
        MainActivity home = Phone.start();
        MyCarsActivity cars = Robolectric.buildActivity(MyCarsActivity.class).setup().get();
        Phone.idle();

        // The only car: its type is fixed, an empty name is refused, and it cannot be deleted.
        AddCarActivity edit = openRow(cars, 0);
        RecyclerView form = edit.findViewById(R.id.recycle_view);
        // Form row 0 is the type. For this car, tapping it starts no picker and shows an alert
        // instead.
        tap(form.getChildAt(0));
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
        assertEquals(edit.getString(R.string.can_not_change_car_type), alertMessage());
        tap(form.getChildAt(2));
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.edit_text)).setText("");
        nameDialog.findViewById(R.id.btn_agreed).performClick();
        // An empty name keeps the name dialog open.
        assertTrue(nameDialog.isShowing());
        tap(form.getChildAt(3).findViewById(R.id.delete_btn));
        // Confirming the delete of the only car is refused with an alert; the form stays open and
        // one car remains.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agreed).performClick();
        Phone.idle();
        assertEquals(edit.getString(R.string.can_not_delete_only_one_car), alertMessage());
        assertFalse(edit.isFinishing());
        assertEquals(1, MyCarsDBHelper.defaultDBHelper().getCount());

        // A new car with no name is not saved.
        cars.findViewById(R.id.navi_right_item).performClick();
        AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class,
                shadowOf(cars).getNextStartedActivityForResult().intent).setup().get();
        Phone.idle();
        // Row 3 holds the buttons. OK with no name shows a toast and saves nothing.
        tap(((RecyclerView) add.findViewById(R.id.recycle_view)).getChildAt(3).findViewById(R.id.ok_btn));
        assertEquals(add.getString(R.string.input_car_name), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(1, MyCarsDBHelper.defaultDBHelper().getCount());

        addCar(cars, 1, "Scooter");
        // Picking the scooter on home makes it current before the binding and swap screens are
        // built, so all three screens show it.
        pickInPopup(home, 1);
        BindDeviceActivity bind = Robolectric.buildActivity(BindDeviceActivity.class).setup().get();
        ExChangeActivity exchange = Robolectric.buildActivity(ExChangeActivity.class).setup().get();
        Phone.idle();

        edit = openRow(cars, 1);
        form = edit.findViewById(R.id.recycle_view);
        tap(form.getChildAt(2));
        nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.edit_text)).setText("Red scooter");
        nameDialog.findViewById(R.id.btn_agreed).performClick();
        tap(form.getChildAt(3).findViewById(R.id.save_btn));
        // Saving finishes the form. Once the result is returned, every open screen shows the new
        // name.
        returnResult(cars, edit);
        assertEquals("Red scooter", name(home));
        assertEquals("Red scooter", name(bind));
        assertEquals("Red scooter", name(exchange));

        edit = openRow(cars, 1);
        tap(((RecyclerView) edit.findViewById(R.id.recycle_view)).getChildAt(3).findViewById(R.id.delete_btn));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agreed).performClick();
        // Deleting the current car leaves one row, sets the current id back to the default car's
        // id, and shows its name and four tyres on every screen.
        returnResult(cars, edit);
        assertEquals(1, ((RecyclerView) cars.findViewById(R.id.recycle_view)).getChildCount());
        assertEquals("123456abc", SettingManager.getInstance().getCurrentCarId());
        for (Activity screen : new Activity[]{home, bind, exchange}) {
            assertEquals(home.getString(R.string.my_default_car), name(screen));
            assertEquals(4, tyreViews(screen).getChildCount());
        }
    }

    @Test
    public void aCarPickedOnTheBindingScreenAndThenDeletedLeavesTheScreensOnTheFirstCar() {
        MainActivity home = Phone.start();
        MyCarsActivity cars = Robolectric.buildActivity(MyCarsActivity.class).setup().get();
        Phone.idle();
        // The swap screen, then the app's next start, meet the stored id of the deleted car.
        for (int round = 0; round < 2; round++) {
            addCar(cars, 1, "Scooter");
            ActivityController<BindDeviceActivity> bind = Robolectric.buildActivity(BindDeviceActivity.class).setup();
            Phone.idle();
            // The binding screen stores the scooter as current and is closed before the car is
            // deleted.
            pickInPopup(bind.get(), 1);
            bind.pause().stop().destroy();
            AddCarActivity edit = openRow(cars, 1);
            tap(((RecyclerView) edit.findViewById(R.id.recycle_view)).getChildAt(3).findViewById(R.id.delete_btn));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_agreed).performClick();
            returnResult(cars, edit);

            Activity screen = round == 0 ? Robolectric.buildActivity(ExChangeActivity.class).setup().get() : Phone.start();
            assertEquals(home.getString(R.string.my_default_car), name(screen));
            assertEquals("123456abc", SettingManager.getInstance().getCurrentCarId());
        }
    }

    /**
     * Each type's tyres, in the order of tires_config, sit where their names say in the type's
     * layout: left or right of the middle, inner ones set in from the edge, front tyres in the top
     * row, middle rows above rear ones.
     */
    @Test
    public void everyCarTypeNamesItsTyresWhereItsLayoutPutsThem() {
        MainActivity home = Phone.start();
        // Types 2 to 7 are added after the default car, so popup position type - 1 picks each
        // type, with the default car at position 0 as type 1.
        for (int type = 2; type <= 7; type++) {
            CarInfo car = new CarInfo();
            car.carId = "type" + type;
            car.name = "Type " + type;
            car.carType = type;
            MyCarsDBHelper.defaultDBHelper().insert(car);
        }
        for (int type = 1; type <= 7; type++) {
            pickInPopup(home, type - 1);
            List<TireInfo> tyres = currentCar().getTireInfos();
            ViewGroup views = tyreViews(home);
            assertEquals("type " + type, tyres.size(), views.getChildCount());
            int middle = views.getWidth() / 2;
            // firstRow is the top row's y; leftEdge and rightEdge are the outermost card edges
            // over all cards.
            int firstRow = Integer.MAX_VALUE;
            int leftEdge = Integer.MAX_VALUE;
            int rightEdge = 0;
            for (int i = 0; i < views.getChildCount(); i++) {
                firstRow = Math.min(firstRow, views.getChildAt(i).getTop());
                leftEdge = Math.min(leftEdge, views.getChildAt(i).getLeft());
                rightEdge = Math.max(rightEdge, views.getChildAt(i).getRight());
            }
            int lowestMiddle = -1;
            int highestRear = Integer.MAX_VALUE;
            for (int i = 0; i < tyres.size(); i++) {
                String name = tyres.get(i).position_name;
                View view = views.getChildAt(i);
                int centre = view.getLeft() + view.getWidth() / 2;
                String where = "type " + type + " " + name;
                boolean inner = name.contains("inner");
                if (name.contains("left")) {
                    assertTrue(where, centre < middle);
                    // An inner left card starts right of the leftmost edge; an outer one sits on
                    // it.
                    assertEquals(where, inner, view.getLeft() > leftEdge);
                } else if (name.contains("right")) {
                    assertTrue(where, centre > middle);
                    assertEquals(where, inner, view.getRight() < rightEdge);
                } else {
                    // A tyre with no side in its name must be centred; the tolerance of 1 allows
                    // for the integer halving.
                    assertTrue(where, Math.abs(centre - middle) <= 1);
                }
                boolean front = name.startsWith("Front");
                // Front tyres, and only they, sit in the top row and have isFront set to 1.
                assertEquals(where, front, view.getTop() == firstRow);
                assertEquals(where, front ? 1 : 0, tyres.get(i).isFront);
                if (name.startsWith("Middle")) {
                    lowestMiddle = Math.max(lowestMiddle, view.getTop());
                } else if (name.startsWith("Rear")) {
                    highestRear = Math.min(highestRear, view.getTop());
                }
            }
            // Every Middle card is above every Rear card. With no middle tyres, lowestMiddle stays
            // -1 and the check holds.
            assertTrue("type " + type, lowestMiddle < highestRear);
        }
    }

    /** Rows and buttons here act on a finger down and up inside them, not on a click. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Down and up hit the same centre point, with the up 50 ms after the down.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets whatever the touch posted run before the caller asserts.
        Phone.idle();
    }

    /** Taps the car button of the screen's top bar, then the popup row at that position. */
    static void pickInPopup(Activity screen, int position) {
        screen.findViewById(R.id.car_btn).performClick();
        Phone.idle();
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        // The popup is taken to be the last view added to the window's decor view, and the next
        // line checks that.
        View popup = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(popup instanceof PopupMenuView);
        RecyclerView rows = popup.findViewById(R.id.recycle_view);
        // Scrolling first makes the row's view holder exist; findViewHolderForAdapterPosition
        // gives null for rows not laid out.
        rows.scrollToPosition(position);
        Phone.idle();
        tap(rows.findViewHolderForAdapterPosition(position).itemView);
    }

    /** The add button, the type picked from the grid, the name typed in the dialog, then OK. */
    private static void addCar(MyCarsActivity cars, int typeIndex, String name) {
        cars.findViewById(R.id.navi_right_item).performClick();
        Intent addIntent = shadowOf(cars).getNextStartedActivityForResult().intent;
        AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class, addIntent).setup().get();
        Phone.idle();
        RecyclerView form = add.findViewById(R.id.recycle_view);
        // Row 0 of the form opens the car type picker for a result.
        tap(form.getChildAt(0));
        Intent pickIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        CarPickerActivity picker = Robolectric.buildActivity(CarPickerActivity.class, pickIntent).setup().get();
        Phone.idle();
        ((RecyclerView) picker.findViewById(R.id.recycle_view)).getChildAt(typeIndex).performClick();
        // The picker's result is passed back to the form, which sets the type.
        shadowOf(add).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Phone.idle();
        tap(form.getChildAt(2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(name);
        dialog.findViewById(R.id.btn_agreed).performClick();
        // The name comes from the dialog, and OK saves the car and finishes the form.
        tap(form.getChildAt(3).findViewById(R.id.ok_btn));
        returnResult(cars, add);
    }

    private static AddCarActivity openRow(MyCarsActivity cars, int row) {
        // Tapping a list row opens the edit form for that car for a result.
        tap(((RecyclerView) cars.findViewById(R.id.recycle_view)).getChildAt(row));
        Intent intent = shadowOf(cars).getNextStartedActivityForResult().intent;
        AddCarActivity edit = Robolectric.buildActivity(AddCarActivity.class, intent).setup().get();
        Phone.idle();
        return edit;
    }

    private static void returnResult(MyCarsActivity cars, AddCarActivity add) {
        // The form must have finished, so its result code and intent are final before they are
        // handed back.
        assertTrue(add.isFinishing());
        shadowOf(cars).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        Phone.idle();
    }

    private static String alertMessage() {
        Dialog alert = ShadowDialog.getLatestDialog();
        // The message is read before OK closes the alert, so that a later alert is the latest
        // dialog.
        String message = ((TextView) alert.findViewById(R.id.dialo_content)).getText().toString();
        alert.findViewById(R.id.btn_agreed).performClick();
        return message;
    }

    private static String name(Activity screen) {
        return ((TextView) screen.findViewById(R.id.name_tv)).getText().toString();
    }

    private static ViewGroup tyreViews(Activity screen) {
        return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.scroll_view)).getChildAt(0);
    }

    private static CarInfo currentCar() {
        // The current car is loaded from the database by the id stored in SettingManager.
        return MyCarsDBHelper.defaultDBHelper().getCarByCarId(SettingManager.getInstance().getCurrentCarId());
    }

    /** The current car's tyre names, one per tyre view on the home screen. */
    private static List<String> tyreNames(MainActivity home) {
        List<String> names = new ArrayList<>();
        for (TireInfo tyre : currentCar().getTireInfos()) {
            names.add(tyre.position_name);
        }
        // The check ties the names to the home screen: one tyre view per name.
        assertEquals(names.size(), tyreViews(home).getChildCount());
        return names;
    }
}
