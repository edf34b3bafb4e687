/*
 * Main screen that shows the forwarding status and opens the other screens. The status line is
 * built from two shared-preference values. ESTADO is written by updateState when
 * CallForwardingListener reports a change, and PROGRAMADO is the scheduled mark written here and
 * by the other screens. onCreate must run before any scheduling, because it fills the static
 * context, status view and AlarmManager fields that ProgramarDesviar reads directly. The cancel
 * button dials ##21# to erase forwarding, drops pending handler work and cancels both scheduled
 * alarms by their request codes.
 */
package dortetix.callforwarding;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity implements View.OnClickListener {

	private Button forwardButton, scheduleButton, cancelButton;
	/**
	 * This field is static so ProgramarDesviar can redraw the status line; setupViews assigns it.
	 */
	public static TextView statusText;
	private TextView linkText;
	public static Context context;
	/**
	 * onCreate gives both fields the same system AlarmManager, and the two alarms are told apart
	 * only by request codes 1 and 2.
	 */
	public static AlarmManager activationAlarm, cancelAlarm;
	public static Handler activationHandler = new Handler();
	public static Handler cancelHandler = new Handler();
	private AdView adView;

	private MyReceiverAlarm receiver;
	private CallForwardingListener forwardingListener;

	private void setupAds() {
		// The banner view is built on the application context and added to the anuncio layout
		// before the ad request starts loading.
		adView = new AdView(this.getApplicationContext());
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);

		LinearLayout layout = findViewById(R.id.anuncio);
		layout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder()
				.build();
		// Start loading the ad in the background.
		adView.loadAd(adRequest);
	}

	private void saveCode(String code) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString("CODE", code).commit();
	}

	private void setupViews() {
		forwardButton = findViewById(R.id.desviar);
		scheduleButton = findViewById(R.id.programardesvio);
		cancelButton = findViewById(R.id.cancelar);
		statusText = findViewById(R.id.estado);
		linkText = findViewById(R.id.enlace);

		forwardButton.setOnClickListener(this);
		scheduleButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		linkText.setOnClickListener(this);
		findViewById(R.id.enlace2).setOnClickListener(this);

		// This must be set before the refreshStatus call below, because refreshStatus reads
		// preferences through the static context.
		context = this;

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE);
		forwardingListener = new CallForwardingListener(MainActivity.this);
		// The listener stays registered until onDestroy switches it to LISTEN_NONE.
		telephonyManager.listen(forwardingListener,
				PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR);

		refreshStatus();
	}

	final void updateState(String status) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString("ESTADO", status).commit();
		refreshStatus();
	}

	private void refreshStatus() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		// ESTADO falls back to the not-activated text when nothing has been stored yet. With an
		// empty PROGRAMADO, the line ends in the status label followed by a trailing space.
		String status = prefs.getString("ESTADO",
				this.getResources().getString(R.string.noactivado));
		String scheduled = prefs.getString("PROGRAMADO", "");
		String translation = this.getResources().getString(R.string.desvio);
		statusText.setText(translation + status + " " + scheduled);
	}

	private void saveScheduled(String scheduled) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		prefs.edit().putString("PROGRAMADO", scheduled).commit();
	}

	/**
	 * FORWARDING DEACTIVATION
	 */
	private void deactivateForwarding() {
		String code = "##21#";
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.fromParts("tel", code, "#"));
		// Request code 1236 makes onActivityResult refresh the status when the dialer returns.
		startActivityForResult(intent, 1236);
		// Delete Scheduled data
		activationHandler.removeCallbacksAndMessages(null);
		// Passing null clears every pending callback and message on each handler, not just one
		// task.
		cancelHandler.removeCallbacksAndMessages(null);
		saveScheduled("");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every returning request, including the 1236 deactivation dial, so the status
		// line is redrawn each time.
		refreshStatus();
	}

	@Override
	public void onClick(View view) {
		Intent i;

		switch (view.getId()) {
		case R.id.desviar:
			// Activate activity for making in-app calls
			i = new Intent(this, Desviar.class);
			startActivity(i);
			break;

		case R.id.programardesvio:

			// Activate activity for making scheduled calls
			i = new Intent(this, ProgramarDesviar.class);
			startActivity(i);

			break;
		case R.id.cancelar:
			deactivateForwarding();
			// Kill the alarms
			Intent intentR = new Intent(MainActivity.context,
					MyReceiverAlarm.class);

			// The cancel intents carry no extras, but PendingIntent matching ignores extras, so
			// request codes 1 and 2 alone select the alarms set by scheduleForwarding.
			PendingIntent pendingIntentR = PendingIntent.getBroadcast(
					MainActivity.context, 1, intentR, 0);
			// Kill the alarm started at activation
			activationAlarm.cancel(pendingIntentR);

			// Kill the alarm started at cancellation
			intentR = new Intent(MainActivity.context, MyReceiverAlarm.class);

			pendingIntentR = PendingIntent.getBroadcast(MainActivity.context,
					2, intentR, 0);

			// Kill the alarm
			cancelAlarm.cancel(pendingIntentR);
			break;

		case R.id.enlace:

			Uri uri;
			// Linkage for call forwarding pro
			uri = Uri
					.parse("https://play.google.com/store/apps/details?id=example.callforwardingpPro");
			i = new Intent(Intent.ACTION_VIEW, uri);
			// The store page opens only if some app can handle the view intent; otherwise
			// startActivity would throw ActivityNotFoundException.
			if (i.resolveActivity(this.getPackageManager()) != null) {
				startActivity(i);

			}
			break;
		case R.id.enlace2:

			Uri uri2;
			// Linkage for sms forwarding
			uri2 = Uri
					.parse("https://play.google.com/store/apps/details?id=example.smsforwarding");
			Intent i2 = new Intent(Intent.ACTION_VIEW, uri2);
			if (i2.resolveActivity(this.getPackageManager()) != null) {
				startActivity(i2);

			}
			break;

		}
	} // onClick()

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		setupViews();
		setupAds();

		// The AlarmManager fields are filled after setupViews because they use the static context
		// that setupViews assigns.
		receiver = new MyReceiverAlarm();
		activationAlarm = (AlarmManager) MainActivity.context
				.getSystemService(Context.ALARM_SERVICE);
		cancelAlarm = (AlarmManager) MainActivity.context
				.getSystemService(Context.ALARM_SERVICE);
	}

	@Override
	protected void onDestroy() {
		// Stop the indicator updates registered in setupViews.
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
				forwardingListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		switch (id) {
		case R.id.action_settings: {
			return true;
		}
		case R.id.action_settings_eu: {

			String code = "##21#";

			// Stores ##21# under the CODE preference key.
			saveCode(code);

			return true;
		}
		case R.id.action_settings_usa: {
			String code = "##21#";

			saveCode(code);

			return true;
		}

		default:
			return super.onOptionsItemSelected(item);
		}

	}
}
