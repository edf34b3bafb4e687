/*
 * Runs Desviar and ProgramarDesviar under Robolectric. Each is opened through its button on a live
 * MainActivity by Screens.open, and the test checks the intents it starts, the toasts it shows and
 * the text left in its number field. A forward call counts as pending until receiveResult hands
 * back RESULT_OK. The pick test first registers FakeContacts on the contacts authority, so the
 * contact URI returned from the picker is looked up in fixed rows.
 */
package dortetix.callforwarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Forwarding now from Desviar, and picking a contact on both screens that offer it.
 */
@RunWith(RobolectricTestRunner.class)
public class DesviarTest {

	@Test
	public void forwardNowDialsCodeClosesAndRemembersNumber() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Desviar screen = Screens.open(main, R.id.desviar, Desviar.class);
		TextView number = (TextView) screen.findViewById(R.id.numero_a_desviar);

		// A two-digit number must be refused before anything is dialed: the nocontacto toast shows
		// and no activity is started for result.
		number.setText("12");
		screen.findViewById(R.id.boton_desviar).performClick();
		assertEquals(screen.getString(R.string.nocontacto), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivityForResult());

		number.setText("600123456");
		screen.findViewById(R.id.boton_desviar).performClick();
		IntentForResult call = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CALL, call.intent.getAction());
		assertEquals(1235, call.requestCode);
		assertEquals("**21*600123456#", call.intent.getData().getSchemeSpecificPart());
		// Checking finishing both before and after receiveResult ties the close to the RESULT_OK
		// answer from the call, not to the click.
		assertFalse(screen.isFinishing());
		shadowOf(screen).receiveResult(call.intent, Activity.RESULT_OK, null);
		assertTrue(screen.isFinishing());

		// A new Desviar opened from the same main screen shows the last forwarded number, so that
		// number has to outlive the first screen.
		Desviar again = Screens.open(main, R.id.desviar, Desviar.class);
		assertEquals("600123456",
				((TextView) again.findViewById(R.id.numero_a_desviar)).getText().toString());
	}

	@Test
	public void contactPickFillsFirstPhoneOrWarns() {
		// Registered before any screen opens, so every contacts query made during the picks is
		// answered by FakeContacts.
		Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		pick(Screens.open(main, R.id.desviar, Desviar.class), R.id.contactos,
				R.id.numero_a_desviar);
		pick(Screens.open(main, R.id.programardesvio, ProgramarDesviar.class),
				R.id.boton_contactos, R.id.numero_desviado);
	}

	private void pick(Activity screen, int button, int field) {
		TextView number = (TextView) screen.findViewById(field);
		// Clears toasts from earlier screens in this test, so the closing nocontacto check can
		// only pass on a warning raised by these picks.
		ShadowToast.reset();
		// Contact 1 goes first, so the field holds 600111222, the first of its two numbers;
		// contact 2 must then leave that text as it is.
		for (long contact : new long[] { 1, 2 }) {
			screen.findViewById(button).performClick();
			IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			assertEquals(Contacts.CONTENT_URI, pick.intent.getData());
			shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
					.setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, contact)));
			// Contact 2 has no phone: the warning shows and the field keeps contact 1's number.
			assertEquals("600111222", number.getText().toString());
		}
		assertEquals(screen.getString(R.string.nocontacto), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The phone's contacts: contact 1 with two phone numbers, contact 2 with none.
	 */
	public static class FakeContacts extends ContentProvider {

		/**
		 * A phone query gets a NUMBER cursor with rows only for the selection Phone.CONTACT_ID + "
		 * = ?" with argument "1", and an empty cursor otherwise. Any other URI is read as a
		 * contact lookup, so a URI ending in 2 gives the row 2, Contact 2, 0.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String sortOrder) {
			if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
				MatrixCursor phones = new MatrixCursor(new String[] { Phone.NUMBER });
				if (selection.equals(Phone.CONTACT_ID + " = ?") && args[0].equals("1")) {
					phones.addRow(new Object[] { "600111222" });
					phones.addRow(new Object[] { "600333444" });
				}
				return phones;
			}
			String id = uri.getLastPathSegment();
			MatrixCursor contact = new MatrixCursor(new String[] { Contacts._ID,
					Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER });
			contact.addRow(new Object[] { id, "Contact " + id, id.equals("1") ? 1 : 0 });
			return contact;
		}

		/**
		 * Returning true marks the provider as loaded; the write and type methods below do nothing
		 * because the tests only query.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
