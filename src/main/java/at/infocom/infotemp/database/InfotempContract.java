/*
 * Names the SQLite table and columns for unsent records per user; BaseColumns supplies the _ID key
 * column.
 */
package at.infocom.infotemp.database;

import android.provider.BaseColumns;

public class InfotempContract {

	public static abstract class UnSendRecord implements BaseColumns {
		public static final String TABLE_NAME = "unsent_record";
		public static final String COLUMN_NAME_USER_ID = "user_id";
		public static final String COLUMN_NAME_ENTRY = "record";
	}
}
