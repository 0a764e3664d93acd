package it.ac19.db;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;


public class AC19CursorAdapter extends SimpleCursorAdapter {

	private String _idColumn;
	public AC19CursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, String idColumnId) {
		super(context, layout, c, from, to);
		this.setIdColumn(idColumnId);
	}

	@Override
	public long getItemId(int position) {
		  // Moves the cursor to the row at position and reads its id column; getColumnIndex
		  // returns -1 when the column is absent.
		  getCursor().moveToPosition(position);
		  return getCursor().getLong(getCursor().getColumnIndex(getIdColumn()));
	}

	/**
	 * Falls back to "_id" when no column was set; a configured name is trimmed, so " code "
	 * matches "code".
	 */
	public String getIdColumn() {
		return this._idColumn==null?"_id":this._idColumn.trim();
	}

	public void setIdColumn(String s) {
		this._idColumn = s;
	}


}
