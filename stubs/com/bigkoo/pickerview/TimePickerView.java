/*
 * Stand-in for the TimePickerView of the com.bigkoo.pickerview library, written for this app from
 * its caller (DatePickerActivity). Only the members the app calls are here.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker in a dialog with a cancel and a submit button. Submit hands the chosen date to
 * the listener and closes the dialog; cancel only closes it.
 *
 * The platform DatePicker picks year, month and day only, which is all the app asks for; the
 * type flags, wheel labels and wheel text size are accepted but the picker has nothing to apply
 * them to.
 */
public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Dialog dialog;

    private TimePickerView(final Builder builder) {
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        final Calendar calendar = builder.date != null
                ? (Calendar) builder.date.clone() : Calendar.getInstance();

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);

        TextView cancelButton = makeButton(context, builder.cancelText, builder.cancelColor, padding);
        TextView submitButton = makeButton(context, builder.submitText, builder.submitColor, padding);
        View spacer = new View(context);
        bar.addView(cancelButton);
        bar.addView(spacer, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submitButton);
        content.addView(bar);

        final DatePicker datePicker = new DatePicker(context);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pickerParams.gravity = Gravity.CENTER_HORIZONTAL;
        content.addView(datePicker, pickerParams);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time of day is kept from the starting date; only the day changes.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                dialog.dismiss();
                if (builder.listener != null) {
                    builder.listener.onTimeSelect(calendar.getTime(), v);
                }
            }
        });
    }

    private static TextView makeButton(Context context, String text, int color, int padding) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(16);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        /**
         * Both button texts start empty here, so a caller that sets none gets blank buttons; the
         * library falls back to its own default labels.
         */
        private String cancelText = "";
        private String submitText = "";
        private int cancelColor = Color.BLACK;
        private int submitColor = Color.BLACK;
        private Calendar date;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Year, month, day, hour, minute, second; see the class comment. */
        public Builder setType(boolean[] type) {
            return this;
        }

        public Builder setCancelText(String text) {
            this.cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            this.submitText = text;
            return this;
        }

        public Builder setCancelColor(int color) {
            this.cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            this.submitColor = color;
            return this;
        }

        /** Wheel labels; see the class comment. */
        public Builder setLabel(String year, String month, String day, String hours, String minutes,
                                String seconds) {
            return this;
        }

        /** Wheel text size; see the class comment. */
        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
