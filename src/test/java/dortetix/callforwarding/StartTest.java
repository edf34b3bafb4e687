/*
 * Starts whatever activity the package's launch intent names and builds it with that same intent,
 * so the test follows the manifest's launcher entry rather than a fixed class. On a fresh start it
 * checks the status line and that the ad container's first child is an AdView.
 */
package dortetix.callforwarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does, from the manifest's launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensMainScreen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("dortetix.callforwarding");
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup().get();

		TextView status = (TextView) main.findViewById(R.id.estado);
		// No indicator is stored yet, so the status reads not activated with an empty schedule
		// part.
		assertEquals(main.getString(R.string.desvio) + main.getString(R.string.noactivado) + " ",
				status.getText().toString());
		LinearLayout ad = (LinearLayout) main.findViewById(R.id.anuncio);
		assertTrue(ad.getChildAt(0) instanceof AdView);
	}
}
