/*
 * Exercises MainActivity under Robolectric: the forwarding indicator pushed through its telephony
 * listener, the cancel button's call and cleanup, the two store links and the region menu. Default
 * shared preferences carry over between the activity instances that one test creates, and the
 * indicator and schedule checks rely on that.
 */
package dortetix.callforwarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The main screen's indicator, cancel button, store links and region menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static String status() {
		return MainActivity.statusText.getText().toString();
	}

	/**
	 * Returns the listener MainActivity registered with the shadow telephony manager during setup;
	 * calling it plays the network reporting a change.
	 */
	private static PhoneStateListener network(MainActivity main) {
		return shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE))
				.getListener();
	}

	@Test
	public void indicatorIsSavedAndShown() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		String prefix = main.getString(R.string.desvio);
		network(main).onCallForwardingIndicatorChanged(true);
		// The status is the desvio prefix, the state and one trailing space with nothing after it,
		// because no schedule is stored.
		assertEquals(prefix + main.getString(R.string.activado) + " ", status());

		// A second activity shows activated without any callback, so the first one's indicator was
		// saved and is read back on start.
		main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(prefix + main.getString(R.string.activado) + " ", status());
		network(main).onCallForwardingIndicatorChanged(false);
		assertEquals(prefix + main.getString(R.string.noactivado) + " ", status());
	}

	@Test
	public void cancelDialsCodeAndDropsSchedule() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Scheduling first gives cancel an alarm and a PROGRAMADO value to clear.
		Screens.schedule(main, "600123456", Screens.later(1, 0), Screens.later(1, 60));

		main.findViewById(R.id.cancelar).performClick();
		IntentForResult call = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CALL, call.intent.getAction());
		assertEquals(1236, call.requestCode);
		assertEquals("##21#", call.intent.getData().getSchemeSpecificPart());
		// PROGRAMADO is left as an empty string rather than removed, so a null default still reads
		// back as "".
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(main)
				.getString("PROGRAMADO", null));
		assertTrue(shadowOf(MainActivity.cancelAlarm).getScheduledAlarms().isEmpty());

		// The status turns to not activated only once the call reports RESULT_OK.
		shadowOf(main).receiveResult(call.intent, Activity.RESULT_OK, null);
		assertEquals(main.getString(R.string.desvio) + main.getString(R.string.noactivado) + " ",
				status());
	}

	@Test
	public void eachLinkOpensOnlyItsPage() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.enlace).performClick();
		// While no activity can open https pages, the link starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());

		ComponentName store = new ComponentName("example.store", "example.store.Store");
		IntentFilter pages = new IntentFilter(Intent.ACTION_VIEW);
		pages.addCategory(Intent.CATEGORY_DEFAULT);
		pages.addDataScheme("https");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(store, pages);

		assertOpens(main, R.id.enlace, "example.callforwardingpPro");
		assertOpens(main, R.id.enlace2, "example.smsforwarding");
	}

	/**
	 * The closing null check makes sure one click starts exactly one page.
	 */
	private void assertOpens(MainActivity main, int link, String app) {
		main.findViewById(link).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(app, page.getData().getQueryParameter("id"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void regionMenuStoresDeactivationCode() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		for (int region : new int[] { R.id.action_settings_eu, R.id.action_settings_usa }) {
			// Clearing first means any CODE found must come from this click; both regions store
			// the same code.
			PreferenceManager.getDefaultSharedPreferences(main).edit().clear().commit();
			assertTrue(shadowOf(main).clickMenuItem(region));
			assertEquals("##21#", PreferenceManager.getDefaultSharedPreferences(main)
					.getString("CODE", null));
		}
	}
}
