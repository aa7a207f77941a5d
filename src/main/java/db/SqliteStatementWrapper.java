/*
 * Wraps a compiled SQLiteStatement and forwards calls to it: execute runs it, l returns the row
 * count from executeUpdateDelete, and d0 returns the row ID from executeInsert.
 */
package db;

import android.database.sqlite.SQLiteStatement;

import androidx.room.a1_2;

import n4.h_2;

public final class SqliteStatementWrapper extends a1_2 implements h_2 {
	public final SQLiteStatement statement;

	public SqliteStatementWrapper(SQLiteStatement statement) {
		super(statement);
		this.statement = statement;
	}

	@Override
	public final void execute() {
		statement.execute();
	}

	@Override
	public final int l() {
		return statement.executeUpdateDelete();
	}

	@Override
	public final long d0() {
		return statement.executeInsert();
	}
}
