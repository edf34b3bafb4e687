/*
 * Tests ProgramarDesviar end to end. Screens.schedule fills in and submits the form from a live
 * main screen. The test then reads the alarms held by the shadow of MainActivity.activationAlarm,
 * fires them and idles the main looper so the broadcast work runs. Results are read from the
 * application, where the alarm-started calls land, and from the PROGRAMADO preference.
 */
package dortetix.callforwarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Scheduling forwarding in ProgramarDesviar and the alarms that MyReceiverAlarm answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramarDesviarTest {

	@Test
	public void scheduleSetsAlarmsThatForwardThenCancel() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Calendar start = Screens.later(1, 0);
		ProgramarDesviar screen = Screens.schedule(main, "600123456", start, Screens.later(1, 90));
		assertTrue(screen.isFinishing());
		String scheduled = main.getString(R.string.programado);
		// Scheduling dials nothing yet, so the status still says not activated, with the
		// programado text after the space.
		assertEquals(main.getString(R.string.desvio) + main.getString(R.string.noactivado) + " "
				+ scheduled, MainActivity.statusText.getText().toString());

		ShadowAlarmManager alarms = shadowOf(MainActivity.activationAlarm);
		// One alarm manager shadow holds both the forward and the cancel alarm.
		assertEquals(2, alarms.getScheduledAlarms().size());
		ScheduledAlarm forward = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, forward.type);
		// The start keeps the current second, so it lies within the picked minute.
		long offset = forward.triggerAtTime - start.getTimeInMillis();
		// If the test runs at 10:15:42, the start is 10:15:00 tomorrow and the trigger is
		// 10:15:42, an offset of 42000 ms inside the 0 to 60999 window.
		assertTrue(offset >= 0 && offset < 61000);

		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		alarms.fireAlarm(forward);
		// Firing only sends the broadcast; idling the main looper runs the receiver, so the call
		// has started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("**21*600123456#", call.getData().getSchemeSpecificPart());
		// Starting an activity from outside an activity needs FLAG_ACTIVITY_NEW_TASK, so the flag
		// is checked on both calls.
		assertTrue((call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The schedule marker survives the forward call and is cleared only when the end alarm
		// fires.
		assertEquals(scheduled, prefs.getString("PROGRAMADO", ""));

		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		call = shadowOf(app).getNextStartedActivity();
		assertEquals("##21#", call.getData().getSchemeSpecificPart());
		assertTrue((call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("", prefs.getString("PROGRAMADO", null));
	}

	@Test
	public void invalidScheduleWarnsAndSetsNoAlarm() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Each case is submitted from a newly opened screen with a valid number, so only the times
		// can cause the refusal.
		Calendar[][] cases = {
				{ Screens.later(1, 60), Screens.later(1, 0) }, // end before start
				{ Screens.later(0, -60), Screens.later(1, 0) }, // start in the past
		};
		for (Calendar[] times : cases) {
			assertRefused(Screens.schedule(main, "600123456", times[0], times[1]));
		}
		assertRefused(Screens.schedule(main, "12", Screens.later(1, 0), Screens.later(1, 60)));
		// None of the refused submissions may leave an alarm behind.
		assertTrue(shadowOf(MainActivity.activationAlarm).getScheduledAlarms().isEmpty());
	}

	private void assertRefused(ProgramarDesviar screen) {
		assertFalse(screen.isFinishing());
		assertEquals(screen.getString(R.string.noesposible), ShadowToast.getTextOfLatestToast());
		// Reset so the next case cannot pass on this case's toast.
		ShadowToast.reset();
	}

	@Test
	public void reopeningRestoresScheduleThatRemoveDrops() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Calendar start = Screens.later(2, 0);
		Calendar end = Screens.later(3, 30);
		Screens.schedule(main, "600123456", start, end);

		// Reopening after a schedule must fill in the number and both pickers from the stored
		// schedule.
		ProgramarDesviar screen = Screens.open(main, R.id.programardesvio,
				ProgramarDesviar.class);
		assertEquals("600123456",
				((TextView) screen.findViewById(R.id.numero_desviado)).getText().toString());
		assertPicked(screen, R.id.dateini, R.id.timeini, start);
		assertPicked(screen, R.id.datefin, R.id.timefin, end);

		screen.findViewById(R.id.remove).performClick();
		assertTrue(shadowOf(MainActivity.activationAlarm).getScheduledAlarms().isEmpty());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(screen)
				.getString("PROGRAMADO", null));
	}

	/**
	 * Compares down to the minute, since the pickers hold no seconds; Calendar and DatePicker both
	 * count months from zero, so months compare directly.
	 */
	private void assertPicked(ProgramarDesviar screen, int date, int time, Calendar when) {
		DatePicker day = (DatePicker) screen.findViewById(date);
		TimePicker clock = (TimePicker) screen.findViewById(time);
		assertEquals(when.get(Calendar.YEAR), day.getYear());
		assertEquals(when.get(Calendar.MONTH), day.getMonth());
		assertEquals(when.get(Calendar.DAY_OF_MONTH), day.getDayOfMonth());
		assertEquals(when.get(Calendar.HOUR_OF_DAY), (int) clock.getCurrentHour());
		assertEquals(when.get(Calendar.MINUTE), (int) clock.getCurrentMinute());
	}
}
