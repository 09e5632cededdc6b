/*
 * Lets the user turn the ongoing weather notification and the daily warning alarm on or off,
 * choose the warning hour and repeat interval, and toggle sound and vibration. onCreateView binds
 * the views and builds the prefs handle, calendar, formatter and repeat labels before setupViews
 * runs, so those fields exist before any listener or click handler uses them. setupViews copies
 * stored values into the widgets and then attaches listeners. Each change is written to AppPrefs.
 * The notification switch also starts WeatherService with a start or stop action, and warning
 * changes cancel and re-schedule through AlarmReceiver at the hour stored under
 * "warning_time_of_day".
 */
package com.dallavan.weather.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavan.core.AdBannerLoader;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.receiver.AlarmReceiver;
import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.util.AppPrefs;
import com.weather.nabilbnh.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class NotificationSettingFragment extends WallpaperFragment {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.switch_notification)
    SwitchCompat switchNotification;
    @BindView(R.id.switch_sound)
    SwitchCompat switchSound;
    @BindView(R.id.switch_vibrate)
    SwitchCompat switchVibrate;
    @BindView(R.id.time_notification)
    TextView timeNotification;
    @BindView(R.id.time_repeat)
    TextView textTimeRepeat;
    @BindView(R.id.switch_warning)
    SwitchCompat switchWarning;

    /**
     * Shared settings store. Each key read here has a default: the warning hour falls back to 7
     * and the repeat interval to 24 hours.
     */
    private AppPrefs prefs;
    /**
     * Used only to format an hour. setupViews and the time picker set HOUR_OF_DAY and then format
     * it, and every other field keeps the values from when it was created.
     */
    private Calendar calendar;
    private SimpleDateFormat timeFormat;
    private String[] repeatLabels;
    /**
     * Position in repeatLabels of the current repeat interval, matching indexToHours: 0 is 4h, 1
     * is 8h, 2 is 12h and 3 is 24h. It starts at 3 and stays there if the stored hours match none
     * of these.
     */
    private int repeatIndex = 3;

    public static NotificationSettingFragment newInstance() {
        return new NotificationSettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_setting, container, false);
        ButterKnife.bind(this, view);
        prefs = AppPrefs.getInstance();
        calendar = Calendar.getInstance();
        // Prints the hour with a literal ":00" and the locale's AM/PM marker, so minutes are never
        // shown. Hour 19 formats as " 7:00 PM" in an English locale, leading space included.
        timeFormat = new SimpleDateFormat(" h':00' a", Locale.getDefault());
        // Its order must match indexToHours and the switch in setupViews, because repeatIndex
        // indexes this array directly.
        repeatLabels = getResources().getStringArray(R.array.time_repeats);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        // The banner is loaded only for non-premium users; otherwise its container is left
        // untouched.
        if (!MyApplication.isPremium) {
            FrameLayout frameLayout = view.findViewById(R.id.fl_ad_banner);
            new AdBannerLoader(getContext(), frameLayout)
                    .setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER)
                    .setAdUnitId(getString(R.string.admob_banner_id))
                    .load();
        }

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        // The checked state is restored before the listener is attached, so loading the stored
        // value does not start or stop the service.
        switchNotification.setChecked(prefs.getBoolean("enable_notification", false));
        switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle sends an explicit intent to WeatherService, and only the action
                // string tells it to start or stop. The choice is saved after the service call.
                Intent notification = new Intent(requireContext(), WeatherService.class);
                if (isChecked) {
                    notification.setAction("action_start_notification");
                } else {
                    notification.setAction("action_stop_notification");
                }
                requireContext().startService(notification);
                prefs.setBoolean("enable_notification", isChecked);
            }
        });

        switchWarning.setChecked(prefs.getBoolean("enable_warning_notification", true));
        switchWarning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning warnings on schedules the alarm and turning them off cancels it, both at
                // the stored hour. The flag is saved only afterwards, so AlarmReceiver is called
                // while the previous flag is still stored.
                if (isChecked) {
                    // Scheduling and cancelling both read "warning_time_of_day", default 7.
                    int alarmHour = prefs.getInt("warning_time_of_day", 7);
                    AlarmReceiver.scheduleAlarm(getContext(), alarmHour);
                } else {
                    int alarmHour = prefs.getInt("warning_time_of_day", 7);
                    AlarmReceiver.cancelAlarm(requireContext(), alarmHour);
                }
                prefs.setBoolean("enable_warning_notification", isChecked);
            }
        });

        // Vibrate and sound only persist their flags; nothing is started or rescheduled.
        switchVibrate.setChecked(prefs.getBoolean("enable_notification_vibrate", true));
        switchVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.setBoolean("enable_notification_vibrate", isChecked);
            }
        });

        switchSound.setChecked(prefs.getBoolean("enable_notification_ringtone", true));
        switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.setBoolean("enable_notification_ringtone", isChecked);
            }
        });

        // Shows the stored warning hour. With the default of 7 the label reads " 7:00 AM" in an
        // English locale.
        calendar.set(Calendar.HOUR_OF_DAY, prefs.getInt("warning_time_of_day", 7));
        timeNotification.setText(timeFormat.format(calendar.getTime()));

        // Maps the stored repeat hours back to a list position, the inverse of indexToHours; for
        // example, 12 gives index 2.
        int hours = prefs.getInt("warning_time_repeat", 24);
        switch (hours) {
            case 4:
                repeatIndex = 0;
                break;
            case 8:
                repeatIndex = 1;
                break;
            case 12:
                repeatIndex = 2;
                break;
            case 24:
                repeatIndex = 3;
                break;
        }

        // repeatIndex is always 0 to 3 here, so the label array must hold at least four entries.
        textTimeRepeat.setText(repeatLabels[repeatIndex]);
    }

    @OnClick(R.id.select_time_notification)
    public void onSelectTimeNotification() {
        TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSelected(int hour) {
                // The change check compares against the saved "warning_time_of_day".
                int alarmHour = prefs.getInt("warning_time_of_day", 7);
                // Picking the hour already stored does nothing. Otherwise the old alarm is
                // cancelled with the old hour, which is read before it is overwritten. The new
                // hour is then saved and shown, and, if warnings are on, scheduled. Moving from 7
                // to 9 cancels at 7 and schedules at 9.
                if (hour != alarmHour) {
                    if (prefs.getBoolean("enable_warning_notification", true)) {
                        AlarmReceiver.cancelAlarm(requireContext(), alarmHour);
                    }
                    prefs.setInt("warning_time_of_day", hour);
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    timeNotification.setText(timeFormat.format(calendar.getTime()));
                    if (prefs.getBoolean("enable_warning_notification", true)) {
                        AlarmReceiver.scheduleAlarm(getContext(), hour);
                    }
                }
            }
        }).show(requireActivity().getSupportFragmentManager(), "DialogSelectTime");
    }

    @OnClick(R.id.select_time_repeat)
    public void onSelectTimeRepeat() {
        // Shows the repeat labels as a single-choice list with the current repeatIndex
        // preselected; Cancel just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialog2);
        builder.setTitle(R.string.time_to_notify_again)
                .setSingleChoiceItems(repeatLabels, repeatIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Re-picking the current entry only dismisses the dialog. A new choice
                        // cancels the alarm at the stored hour, updates repeatIndex and the label,
                        // saves the interval in hours and re-schedules at the same hour. Choosing
                        // the second entry stores 8. The alarm is cancelled before the new
                        // interval is saved and scheduled after it.
                        if (repeatIndex != which) {
                            if (prefs.getBoolean("enable_warning_notification", true)) {
                                int hour = prefs.getInt("warning_time_of_day", 7);
                                AlarmReceiver.cancelAlarm(requireContext(), hour);
                            }
                            repeatIndex = which;
                            textTimeRepeat.setText(repeatLabels[which]);
                            int hours = indexToHours(repeatIndex);
                            prefs.setInt("warning_time_repeat", hours);
                            if (prefs.getBoolean("enable_warning_notification", true)) {
                                int hour = prefs.getInt("warning_time_of_day", 7);
                                AlarmReceiver.scheduleAlarm(getContext(), hour);
                            }
                        }
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Converts a list position to hours: 0 gives 4, 1 gives 8 and 2 gives 12. Any other value,
     * including 3, gives 24.
     */
    private int indexToHours(int index) {
        int hours;
        switch (index) {
            case 0:
                hours = 4;
                break;
            case 1:
                hours = 8;
                break;
            case 2:
                hours = 12;
                break;
            default:
                hours = 24;
        }
        return hours;
    }

    @Override
    public void closeFragment() {
        // getActivity() returns null once the fragment is detached, and the pop is then skipped.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
