/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), a part of the device
 * that Robolectric leaves empty. The start example and the tests register it as the device would
 * have it. It keeps contacts, raw contacts and data rows in an in-memory SQLite database and answers
 * the queries the app makes: contacts, the data rows by mimetype (and the phones, emails and postals
 * views), and a contact's photo; inserts of raw contacts and data rows store what an import adds.
 */
package deviceparts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

public class ContactsProvider extends ContentProvider {

	private static final String DATA_COLUMNS = "data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT,"
			+ " data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT,"
			+ " data13 TEXT, data14 TEXT, data15 BLOB";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " account_name TEXT, account_type TEXT)");
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
				+ " contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0, " + DATA_COLUMNS + ")");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String table = path.get(0);
		if (table.equals("contacts") && path.size() == 3 && path.get(2).equals("photo")) {
			return db.query("data", projection, "contact_id = ? AND mimetype = ?",
					new String[] { path.get(1), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE }, null, null, null);
		}
		if (table.equals("data") && path.size() == 2) {
			String mimetype = mimetypeOf(path.get(1));
			String[] args = new String[(selectionArgs == null ? 0 : selectionArgs.length) + 1];
			args[0] = mimetype;
			if (selectionArgs != null) {
				System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
			}
			String where = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
			return db.query("data", projection, where, args, null, null, sortOrder);
		}
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	private static String mimetypeOf(String view) {
		if (view.equals("phones")) {
			return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
		}
		if (view.equals("emails")) {
			return ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
		}
		if (view.equals("postals")) {
			return ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
		}
		throw new IllegalArgumentException("unknown data view " + view);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0);
		ContentValues row = new ContentValues(values);
		if (table.equals("raw_contacts")) {
			// Each raw contact gets its own contact with the same id, whereas the real provider
			// can join several raw contacts into one contact.
			long id = db.insert("raw_contacts", "contact_id", row);
			ContentValues update = new ContentValues();
			update.put("contact_id", id);
			db.update("raw_contacts", update, "_id = ?", new String[] { String.valueOf(id) });
			ContentValues contact = new ContentValues();
			contact.put("_id", id);
			db.insert("contacts", null, contact);
			return Uri.withAppendedPath(uri, String.valueOf(id));
		}
		if (table.equals("data")) {
			String contactId = row.getAsString("raw_contact_id");
			row.put("contact_id", contactId);
			long id = db.insert("data", null, row);
			ContentValues contact = new ContentValues();
			String mimetype = row.getAsString("mimetype");
			if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
				contact.put("display_name", displayName(row));
				row.put("data1", contact.getAsString("display_name"));
				db.update("data", row, "_id = ?", new String[] { String.valueOf(id) });
				db.update("contacts", contact, "_id = ?", new String[] { contactId });
			}
			return Uri.withAppendedPath(uri, String.valueOf(id));
		}
		throw new IllegalArgumentException("insert not supported: " + uri);
	}

	/** The display name, or given and family names joined as the provider composes them. */
	private static String displayName(ContentValues row) {
		String display = row.getAsString("data1");
		if (display != null && display.length() > 0) {
			return display;
		}
		String given = row.getAsString("data2");
		String family = row.getAsString("data3");
		return ((given == null ? "" : given) + " " + (family == null ? "" : family)).trim();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updates change nothing and report zero rows here, unlike the real provider, which
		// applies them and returns the count.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes are ignored with zero rows, where the real provider removes the matching rows.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is given for any Uri, while the real provider returns one for its content
		// Uris.
		return null;
	}
}
