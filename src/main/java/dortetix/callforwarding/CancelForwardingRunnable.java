package dortetix.callforwarding;

import android.content.Intent;
import android.net.Uri;

/**
 * Dials the deactivation code and clears the scheduled marker in ProgramarDesviar when run.
 */
class CancelForwardingRunnable implements Runnable {

	final ProgramarDesviar activity;

	CancelForwardingRunnable(ProgramarDesviar scheduleActivity) {
		activity = scheduleActivity;
	}

	@Override
	public void run() {

		String forward = "##21#";
		Intent intent = new Intent(Intent.ACTION_CALL);
		// fromParts encodes the scheme-specific part, so the # signs stay in the dialed code
		// rather than starting a URI fragment.
		intent.setData(Uri.fromParts("tel", forward, "#"));
		activity.startActivity(intent);
		activity.saveScheduled("");
	}

}
