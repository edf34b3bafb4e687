/*
 * Receives the two broadcasts that ProgramarDesviar schedules and dials the matching forwarding
 * code. The nombre extra picks the action. For activar, it dials **21* plus the phone extra and #,
 * then sets the PROGRAMADO mark. For cancelar, it dials ##21# and clears PROGRAMADO.
 */
package dortetix.callforwarding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class MyReceiverAlarm extends BroadcastReceiver {

	/**
	 * Overwritten on every broadcast; a cancelar intent carries no phone extra, so getString sets
	 * this field to null.
	 */
	public static String phoneNumber = "";

	private void saveScheduled(String scheduled, Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString("PROGRAMADO", scheduled).commit();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Get the extras passed in by the alarm
		Bundle bundle = intent.getExtras();
		String name = bundle.getString("nombre");
		phoneNumber = bundle.getString("phone");
		String forward;
		Intent intentStartCall;

		if (bundle != null && name.equals("activar")) {
			forward = "**21*" + phoneNumber + "#";
			intentStartCall = new Intent(Intent.ACTION_CALL);
			intentStartCall.setData(Uri.fromParts("tel", forward, "#"));
			// This flag is required because the call screen is started from a receiver context
			// rather than an activity.
			intentStartCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentStartCall);

			saveScheduled(
					context.getResources().getString(R.string.programado),
					context);

		}

		if (bundle != null && name.equals("cancelar")) {
			forward = "##21#";
			intentStartCall = new Intent(Intent.ACTION_CALL);
			intentStartCall.setData(Uri.fromParts("tel", forward, "#"));
			intentStartCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentStartCall);
			saveScheduled("", context);

		}
	}
}
