/*
 * Relays the network's call-forwarding indicator to MainActivity: each change becomes an activated
 * or not-activated label that updateState stores and then redraws on the status line.
 */
package dortetix.callforwarding;

import android.telephony.PhoneStateListener;
import android.util.Log;

class CallForwardingListener extends PhoneStateListener {

	final MainActivity activity;

	CallForwardingListener(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void onCallForwardingIndicatorChanged(boolean cfi) {
		Log.d("TAG", "onCallForwardingIndicatorChanged  CFI =" + cfi);
		if (cfi) {
			activity.updateState(activity.getResources().getString(
					R.string.activado));
		}
		else
			activity.updateState(activity.getResources().getString(
					R.string.noactivado));
		super.onCallForwardingIndicatorChanged(cfi);
	}

}
