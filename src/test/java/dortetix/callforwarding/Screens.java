package dortetix.callforwarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.robolectric.Robolectric;

import java.util.Calendar;

/**
 * Test helper: opens screens through the buttons that start them and fills the schedule form.
 */
final class Screens {

	private Screens() {
	}

	/**
	 * Clicks the button and starts the activity that its intent names, with that intent.
	 */
	static <T extends Activity> T open(Activity from, int button, Class<T> type) {
		from.findViewById(button).performClick();
		// Peeking and then clearing keeps this navigation out of later getNextStartedActivity
		// checks.
		Intent started = shadowOf(from).peekNextStartedActivity();
		shadowOf(from).clearNextStartedActivities();
		// This fails early if the button opens a different screen.
		assertEquals(type.getName(), started.getComponent().getClassName());
		// The screen is built from the started intent, so any extras the caller added reach it.
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/**
	 * Opens ProgramarDesviar from the main screen, fills it in and presses its schedule button.
	 */
	static ProgramarDesviar schedule(MainActivity main, String number, Calendar start,
			Calendar end) {
		ProgramarDesviar screen = open(main, R.id.programardesvio, ProgramarDesviar.class);
		((TextView) screen.findViewById(R.id.numero_desviado)).setText(number);
		set(screen, R.id.dateini, R.id.timeini, start);
		set(screen, R.id.datefin, R.id.timefin, end);
		// The schedule button shares its id with the main screen's button that opens this screen.
		screen.findViewById(R.id.programardesvio).performClick();
		return screen;
	}

	private static void set(Activity screen, int date, int time, Calendar when) {
		((DatePicker) screen.findViewById(date)).updateDate(when.get(Calendar.YEAR),
				when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		TimePicker picker = (TimePicker) screen.findViewById(time);
		picker.setCurrentHour(when.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(when.get(Calendar.MINUTE));
	}

	/**
	 * The same day and time as now plus the given days and minutes, whole minutes.
	 */
	static Calendar later(int days, int minutes) {
		Calendar when = Calendar.getInstance();
		// Adding days rolls over into the next month or year as needed.
		when.add(Calendar.DAY_OF_MONTH, days);
		when.add(Calendar.MINUTE, minutes);
		// Seconds and milliseconds are zeroed because the pickers hold only whole minutes.
		when.set(Calendar.SECOND, 0);
		when.set(Calendar.MILLISECOND, 0);
		return when;
	}
}
