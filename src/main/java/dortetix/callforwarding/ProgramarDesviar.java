/*
 * Screen for scheduling call forwarding between a start and an end date and time.
 * scheduleForwarding converts the pickers into epoch milliseconds and checks that the start is not
 * in the past and the end is not before it. It then sets two wake-up alarms, with request codes 1
 * and 2, on MainActivity's AlarmManager fields, and MyReceiverAlarm turns these into the enable
 * and disable dials. The chosen times, dates and number are saved to shared preferences, and
 * setupViews reloads them while a schedule is marked. The remove button cancels both alarms and
 * clears the mark.
 */
package dortetix.callforwarding;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

public class ProgramarDesviar extends Activity implements View.OnClickListener {

	/**
	 * Date pickers count months from 0, the same base that Calendar.MONTH and DatePicker.init use,
	 * so month values are passed and stored unchanged.
	 */
	DatePicker startDate, endDate;
	TimePicker startTime, endTime;
	Button scheduleButton, removeButton, contactsButton;
	TextView forwardNumber;

	/**
	 * Not posted anywhere here; the remove button removes their callbacks and cancels the alarms.
	 */
	private Runnable activateTask = new ForwardingRunnable(this);
	private Runnable cancelTask = new CancelForwardingRunnable(this);

	private void setupViews() {
		forwardNumber = findViewById(R.id.numero_desviado);
		contactsButton = findViewById(R.id.boton_contactos);
		contactsButton.setOnClickListener(this);

		startDate = findViewById(R.id.dateini);
		endDate = findViewById(R.id.datefin);
		startTime = findViewById(R.id.timeini);
		endTime = findViewById(R.id.timefin);
		scheduleButton = findViewById(R.id.programardesvio);

		startDate.setOnClickListener(this);
		endDate.setOnClickListener(this);
		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		scheduleButton.setOnClickListener(this);

		removeButton = findViewById(R.id.remove);
		removeButton.setOnClickListener(this);

		// The 24-hour view lets picker hours map directly to Calendar.HOUR_OF_DAY in
		// scheduleForwarding.
		startTime.setIs24HourView(true);
		endTime.setIs24HourView(true);

		Calendar now = Calendar.getInstance();

		// Both pickers start at the current hour unless a saved schedule overrides them below.
		startTime.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
		endTime.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));

		// Load previous setup
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		String scheduled = prefs.getString("PROGRAMADO", "");
		// A saved schedule is restored only when the PROGRAMADO mark is longer than two
		// characters, and a cleared mark fails this check.
		if (scheduled.length() > 2) {

			startTime.setCurrentHour(prefs.getInt("HINI", 0));
			startTime.setCurrentMinute(prefs.getInt("MINI", 0));
			endTime.setCurrentHour(prefs.getInt("HFIN", 0));
			endTime.setCurrentMinute(prefs.getInt("MFIN", 0));
			// Calling init with a null listener sets the year, 0-based month and day without
			// triggering change callbacks.
			startDate.init(prefs.getInt("HA\u00d1O-I", 0),
					prefs.getInt("DMES-I", 0), prefs.getInt("HDIA-I", 0), null);
			endDate.init(prefs.getInt("HA\u00d1O-F", 0), prefs.getInt("DMES-F", 0),
					prefs.getInt("HDIA-F", 0), null);
			forwardNumber.setText(prefs.getString("PROGRAMADOTELEFONO", ""));
		}
	}

	/**
	 * Package-visible so that ForwardingRunnable can set the scheduled mark.
	 */
	final void saveScheduled(String scheduled) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		prefs.edit().putString("PROGRAMADO", scheduled).commit();
	}

	private void pickContact() {
		Intent i = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		// 1234 is the only request code that this screen's onActivityResult handles.
		startActivityForResult(i, 1234);
	}

	private void saveScheduledNumber(String scheduled) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		prefs.edit().putString("PROGRAMADOTELEFONO", scheduled).commit();
	}

	private void scheduleForwarding() {

		long now, activation, cancel;
		Calendar current = Calendar.getInstance();

		// The Calendar keeps now's seconds and milliseconds, because only the day, month, year,
		// hour and minute are replaced, so both target times inherit them.
		now = current.getTimeInMillis();

		// Get activation time
		current.set(Calendar.DAY_OF_MONTH, startDate.getDayOfMonth());
		current.set(Calendar.MONTH, startDate.getMonth());
		current.set(Calendar.YEAR, startDate.getYear());

		current.set(Calendar.HOUR_OF_DAY, startTime.getCurrentHour());
		current.set(Calendar.MINUTE, startTime.getCurrentMinute());
		// Example: at 10:00:30.500, a start of 10:05 on the same day gives an activation of
		// 10:05:30.500, which is 300000 ms after now.
		activation = current.getTimeInMillis();

		// Get cancel time
		current.set(Calendar.DAY_OF_MONTH, endDate.getDayOfMonth());
		current.set(Calendar.MONTH, endDate.getMonth());
		current.set(Calendar.YEAR, endDate.getYear());

		current.set(Calendar.HOUR_OF_DAY, endTime.getCurrentHour());
		current.set(Calendar.MINUTE, endTime.getCurrentMinute());
		cancel = current.getTimeInMillis();

		// A start in the current minute passes, because the shared seconds make activation equal
		// to now. An end equal to the start also passes. Anything else that fails shows the
		// not-possible toast.
		if (cancel >= activation && now <= activation
				&& forwardNumber.getText().length() >= 3) {

			// Activate alarm for activation
			Context context = this.getApplicationContext();
			Intent myIntent = new Intent(context, MyReceiverAlarm.class);
			myIntent.putExtra("nombre", "activar");
			myIntent.putExtra("phone", forwardNumber.getText().toString());

			// Each alarm uses its own request code so that the second one
			// does not replace the first.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					1, myIntent, 0);

			// The delay is re-anchored to the clock read just now, so the alarm fires futureTime
			// after this moment; in the example above, that is 300000 ms later.
			long currentMillis = System.currentTimeMillis();
			long futureTime = activation - now;
			long alarmMillis = currentMillis + futureTime;

			MainActivity.activationAlarm.set(AlarmManager.RTC_WAKEUP,
					alarmMillis, pendingIntent);

			// Activate cancelling alarm
			Intent myIntent2 = new Intent(context, MyReceiverAlarm.class);
			// No phone extra is added here, because the receiver's cancel branch dials ##21#
			// without a number.
			myIntent2.putExtra("nombre", "cancelar");

			PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context,
					2, myIntent2, 0);

			currentMillis = System.currentTimeMillis();
			futureTime = cancel - now;
			alarmMillis = currentMillis + futureTime;

			MainActivity.cancelAlarm.set(AlarmManager.RTC_WAKEUP,
					alarmMillis, pendingIntent2);

			// Mark the forwarding as scheduled
			saveScheduled(this.getResources().getString(R.string.programado));

			// Each value is committed on its own, and setupViews reads these keys back into the
			// pickers.
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);

			prefs.edit().putInt("HINI", startTime.getCurrentHour()).commit();
			prefs.edit().putInt("MINI", startTime.getCurrentMinute()).commit();
			prefs.edit().putInt("DMES-I", startDate.getMonth()).commit();
			prefs.edit().putInt("HDIA-I", startDate.getDayOfMonth()).commit();
			prefs.edit().putInt("HA\u00d1O-I", startDate.getYear()).commit();

			prefs.edit().putInt("HFIN", endTime.getCurrentHour()).commit();
			prefs.edit().putInt("MFIN", endTime.getCurrentMinute()).commit();
			prefs.edit().putInt("DMES-F", endDate.getMonth()).commit();
			prefs.edit().putInt("HDIA-F", endDate.getDayOfMonth()).commit();
			prefs.edit().putInt("HA\u00d1O-F", endDate.getYear()).commit();

			// Stores the number under PROGRAMADOTELEFONO, separate from Desviar's TELEFONO key.
			saveScheduledNumber(forwardNumber.getText().toString());

			// Refresh the main status and finish
			String status = prefs.getString("ESTADO", this.getResources()
					.getString(R.string.noactivado));
			String scheduled = prefs.getString("PROGRAMADO", "");
			// Repeats MainActivity's status-line format because its refreshStatus is private. It
			// writes through the static statusText, which requires MainActivity to have been
			// created first.
			MainActivity.statusText.setText(this.getResources().getString(
					R.string.desvio)
					+ status + " " + scheduled);
			finish();
		} else {

			Toast.makeText(this, this.getResources().getString(R.string.noesposible),
					Toast.LENGTH_SHORT).show();

		}
	} // scheduleForwarding()

	// This method is called when the sending activity has finished, with the
	// result it supplied.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Check which request we're responding to
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1234:
			if (resultCode == Activity.RESULT_OK) {
				// Same contact lookup as in Desviar: the first phone row of the picked contact
				// fills the number field.
				Uri contactData = data.getData();
				@SuppressWarnings("deprecation")
				Cursor c = managedQuery(contactData, null, null, null, null);
				if (c.moveToFirst()) {

					if (c.getInt(c
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
						String id = c
								.getString(c
										.getColumnIndex(ContactsContract.Contacts._ID));

						Cursor phones = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = ?", new String[] { id }, null);
						phones.moveToFirst();
						String cNumber = phones
								.getString(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

						forwardNumber.setText(cNumber);

						phones.close();

					} else {
						Toast.makeText(this,
								this.getResources().getString(R.string.nocontacto),
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			break;

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.programardesvio:
			scheduleForwarding();
			break;
		case R.id.boton_contactos:
			pickContact();
			break;

		// The bare intents below match the scheduled ones because PendingIntent matching ignores
		// extras. Clearing PROGRAMADO afterwards stops setupViews from restoring this schedule.
		case R.id.remove:
			MainActivity.activationHandler.removeCallbacksAndMessages(null);
			MainActivity.cancelHandler.removeCallbacks(cancelTask);
			// Cancel both alarms with the request codes that scheduleForwarding used.
			Context context = this.getApplicationContext();
			MainActivity.activationAlarm.cancel(PendingIntent.getBroadcast(context,
					1, new Intent(context, MyReceiverAlarm.class), 0));
			MainActivity.cancelAlarm.cancel(PendingIntent.getBroadcast(context,
					2, new Intent(context, MyReceiverAlarm.class), 0));
			saveScheduled("");
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_programar_desviar);

		setupViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
