/*
 * Screen for turning on unconditional call forwarding right away. The user types a number or picks
 * a contact, and activateForwarding dials the GSM code **21*number# through the phone app. The
 * last accepted number is kept in shared preferences under TELEFONO and shown again when the
 * screen opens. Contact picks come back to onActivityResult with request code 1234, and the dial
 * comes back with 1235, which closes the screen.
 */
package dortetix.callforwarding;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Desviar extends Activity implements View.OnClickListener {

	private Button forwardButton, contactsButton;
	private TextView numberText;

	private void setupViews() {
		forwardButton = findViewById(R.id.boton_desviar);
		numberText = findViewById(R.id.numero_a_desviar);
		contactsButton = findViewById(R.id.contactos);

		forwardButton.setOnClickListener(this);
		contactsButton.setOnClickListener(this);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Prefills the field with the number saved by the last accepted activateForwarding call,
		// or an empty string if none was saved.
		numberText.setText(prefs.getString("TELEFONO", ""));
	}

	private void pickContact() {
		Intent i = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		// Request code 1234 sends the picked contact back to the matching case in
		// onActivityResult.
		startActivityForResult(i, 1234);
	}

	void activateForwarding() {
		CharSequence num = numberText.getText();

		String number = num.toString();
		// At least three characters are needed: "12" shows the no-contact toast, while "123" dials
		// **21*123#.
		if (number.length() > 2) {
			String forward = "**21*" + number + "#";
			Intent intent = new Intent(Intent.ACTION_CALL);
			// fromParts encodes the scheme-specific part, so the # characters stay in the dialed
			// string instead of starting a URI fragment.
			intent.setData(Uri.fromParts("tel", forward, "#"));
			startActivityForResult(intent, 1235);

			// Save the phone number being forwarded
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			// The number is stored only on the accepted path, so a rejected short entry never
			// replaces the saved one.
			prefs.edit().putString("TELEFONO", number).commit();

		} else {
			Toast.makeText(this,
					this.getResources().getString(R.string.nocontacto),
					Toast.LENGTH_SHORT).show();
		}

	}

	// This method is called when the sending activity has finished, with the
	// result it supplied.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Check which request we're responding to
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1234:
			if (resultCode == Activity.RESULT_OK) {

				Uri contactData = data.getData();
				@SuppressWarnings("deprecation")
				Cursor c = managedQuery(contactData, null, null, null, null);
				// The picked contact URI yields one row, and its HAS_PHONE_NUMBER flag decides
				// whether the phone table is searched.
				if (c.moveToFirst()) {

					if (c.getInt(c
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
						String id = c
								.getString(c
										.getColumnIndex(ContactsContract.Contacts._ID));

						// Looks up the phone rows for that contact id; if the contact has several
						// numbers, only the first row's number is used.
						Cursor phones = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = ?", new String[] { id }, null);
						phones.moveToFirst();
						String cNumber = phones
								.getString(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

						Log.i("Number", cNumber);
						numberText.setText(cNumber);

						phones.close();

					} else {
						Toast.makeText(this,
								this.getResources().getString(R.string.nocontacto),
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			break;

		// Request code 1235 returns when the forwarding call started by activateForwarding ends,
		// so the screen is closed at that point.
		case 1235:
			// Remove activity, not needed anymore
			finish();
			break;
			
		case 1236:
			// Close this activity
			finish();
			Log.d("uncall", "yes");
			break;
		} // switch
	} // onActivityResult()

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.contactos:
			pickContact();
			break;
		case R.id.boton_desviar:
			activateForwarding();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desviar);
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
