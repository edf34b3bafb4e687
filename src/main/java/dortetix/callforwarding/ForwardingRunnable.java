/*
 * Task that turns on forwarding to the number typed in a ProgramarDesviar screen by dialing
 * **21*number#, then sets that screen's scheduled mark.
 */
package dortetix.callforwarding;

import android.content.Intent;
import android.net.Uri;

class ForwardingRunnable implements Runnable {

	final ProgramarDesviar activity;

	ForwardingRunnable(ProgramarDesviar scheduleActivity) {
		activity = scheduleActivity;
	}

	@Override
	public void run() {

		String number = activity.forwardNumber.getText().toString();
		// Numbers of two characters or fewer are ignored: nothing is dialed and nothing is saved.
		if (number.length() > 2) {
			String forward = "**21*" + number + "#";
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.fromParts("tel", forward, "#"));
			activity.startActivity(intent);
			activity.saveScheduled(activity.getResources().getString(R.string.programado));
		}
	}

}
