/*
 * Lets the user step an hour of the day up or down and reports the chosen hour, 0 to 23, to the
 * listener given to newInstance. The start hour comes from the "warning_time_of_day" preference,
 * or 7 when it is unset. One Calendar, shared by the button lambdas, holds the current choice
 * while the dialog is open.
 */
package com.dallavan.weather.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dallavan.weather.util.AppPrefs;
import com.weather.nabilbnh.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimePickerDialog extends DialogFragment {

    /**
     * May be null; the confirm button checks it before calling it.
     */
    private OnTimeSetListener listener;

    public static TimePickerDialog newInstance(OnTimeSetListener listener) {
        TimePickerDialog timePickerDialog = new TimePickerDialog();
        timePickerDialog.listener = listener;

        return timePickerDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_time, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setView(dialogView);

        TextView timeText = dialogView.findViewById(R.id.txt_time);
        // Starts at the current date and time, and only the hour is replaced. The minutes are left
        // as they are, but the format below never shows them.
        final Calendar calendar = Calendar.getInstance();

        int timeOfDay = AppPrefs.getInstance()
                .getInt("warning_time_of_day", 7);
        calendar.set(Calendar.HOUR_OF_DAY, timeOfDay);

        // The quoted ':00' stands in for the minutes, so hour 7 shows as "7:00 AM" in an English
        // locale.
        final SimpleDateFormat timeFormat = new SimpleDateFormat("h':00' a", Locale.getDefault());
        timeText.setText(timeFormat.format(calendar.getTime()));

        dialogView.findViewById(R.id.btn_up).setOnClickListener(v -> {
            // Adding to HOUR rolls into the next or previous day, so HOUR_OF_DAY wraps: 11 PM plus
            // one becomes 12 AM, which is reported as 0.
            calendar.add(Calendar.HOUR, 1);
            timeText.setText(timeFormat.format(calendar.getTime()));
        });
        dialogView.findViewById(R.id.btn_down).setOnClickListener(v -> {
            calendar.add(Calendar.HOUR, -1);
            timeText.setText(timeFormat.format(calendar.getTime()));
        });

        dialogView.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            if (listener != null) {
                // Reports the 24-hour value, not the 12-hour value shown on screen.
                listener.onTimeSelected(calendar.get(Calendar.HOUR_OF_DAY));
            }
            dismiss();
        });
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());

        return builder.create();
    }

    interface OnTimeSetListener {
        void onTimeSelected(int hourOfDay);
    }

}
