/*
 * STAND-IN, not the real thing: Robolectric, the host here, has no contacts provider. This one
 * answers queries on ContactsContract.CommonDataKinds.Phone.CONTENT_URI with the display name and
 * number of the rows it is given. The start and the tests register it under ContactsContract.AUTHORITY.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

public class ContactsProviderStub extends ContentProvider {

	private final List<Object[]> rows = new ArrayList<>();

	/** Adds a phone contact, as the phone's book would hold it. */
	public ContactsProviderStub add(String name, String number) {
		rows.add(new Object[] { name, number });
		return this;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
		for (Object[] row : rows) {
			cursor.addRow(row);
		}
		return cursor;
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
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
