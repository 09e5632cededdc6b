/*
 * Tests the daily warning alarm. On the notification settings screen, the hour picker, the repeat
 * list and the on/off switch must each leave exactly one alarm in AlarmManager. That alarm fires
 * at minute 0 of the chosen hour and repeats at the chosen interval. A second test calls
 * AlarmReceiver directly to show the alarm is the next occurrence of its hour, within the coming
 * 24 hours.
 */
package com.dallavan.weather.ui;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.weather.AppTestBase;
import com.dallavan.weather.receiver.AlarmReceiver;
import com.weather.nabilbnh.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WarningAlarmSettingTest extends AppTestBase {
    private static final long HOUR = 60 * 60 * 1000L;

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The one alarm set is the next hour:00 of that hour, repeating every repeatHours. */
    private void assertOneAlarm(int hour, int repeatHours) {
        // Exactly one alarm must exist, so each change has to replace the old alarm rather than
        // add a second one.
        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // The trigger must lie in the future but no more than a day ahead, which makes it the next
        // time the clock reads that hour.
        long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= 24 * HOUR);
        assertEquals(repeatHours * HOUR, alarm.getIntervalMs());
    }

    /**
     * Opens the hour picker and presses up once per step when steps is positive, or down once per
     * step when it is negative, then confirms. Each pump lets the dialog and the rescheduling run.
     */
    private void pickHour(View screen, int steps) {
        screen.findViewById(R.id.select_time_notification).performClick();
        pump(() -> true);
        Dialog picker = ShadowDialog.getLatestDialog();
        for (int i = 0; i < Math.abs(steps); i++) {
            picker.findViewById(steps > 0 ? R.id.btn_up : R.id.btn_down).performClick();
        }
        picker.findViewById(R.id.btn_yes).performClick();
        pump(() -> true);
    }

    @Test
    public void hourRepeatAndSwitchRescheduleTheOneWarningAlarm() {
        pastFirstLaunch();
        MainActivity activity = launch().get();
        activity.findViewById(R.id.nav_notification).performClick();
        pump(() -> true);
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.layout_main).getView();
        // Before any change, the default is 7:00, repeating every 24 hours.
        assertOneAlarm(7, 24);

        pickHour(screen, 2);
        assertOneAlarm(9, 24);
        // The label pads single-digit hours with a leading space and uses a 12-hour AM/PM form.
        assertEquals(" 9:00 AM", ((TextView) screen.findViewById(R.id.time_notification)).getText().toString());
        pickHour(screen, -2);
        assertOneAlarm(7, 24);
        // Starting again from 7, three steps up lands on 10.
        pickHour(screen, 3);
        assertOneAlarm(10, 24);

        screen.findViewById(R.id.select_time_repeat).performClick();
        ListView repeats = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // List item 1 must give an 8-hour repeat while keeping the chosen hour.
        shadowOf(repeats).performItemClick(1);
        pump(() -> true);
        assertOneAlarm(10, 8);

        // Turning the switch off cancels the alarm; turning it back on restores the same hour and
        // the 8-hour repeat.
        screen.findViewById(R.id.switch_warning).performClick();
        assertEquals(0, alarms().size());
        screen.findViewById(R.id.switch_warning).performClick();
        assertOneAlarm(10, 8);
    }

    @Test
    public void alarmIsTheNextOccurrenceOfItsHour() {
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // For the current hour, the :00 moment has normally already passed, so the alarm must land
        // on the next day but still within 24 hours.
        AlarmReceiver.scheduleAlarm(app, now);
        assertOneAlarm(now, 24);
        // Cancelling first keeps the next schedule as the only alarm. The % 24 wraps hour 23 round
        // to 0.
        AlarmReceiver.cancelAlarm(app, now);
        AlarmReceiver.scheduleAlarm(app, (now + 1) % 24);
        assertOneAlarm((now + 1) % 24, 24);
    }
}
