/*
 * Opens the app's SQLite database through ORMLite and creates both tables the first time the file
 * is made. It hands out one DAO per table, each built on its first request and reused afterwards.
 */
package com.branevel.haitao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's database: the cart and the recent search keywords.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "haitao.db";
	private static final int DATABASE_VERSION = 1;

	private Dao<BusketTable, Integer> mBusketTableDao = null;
	private Dao<SearchKeywordTable, Integer> mKeywordTableDao = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, BusketTable.class);
			TableUtils.createTable(connectionSource, SearchKeywordTable.class);
		} catch (SQLException e) {
			// onCreate cannot declare SQLException, so a failed table creation is rethrown
			// unchecked; opening the database then fails instead of leaving it without its tables.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	/**
	 * Lazy and unsynchronised: the first call builds the DAO, and later calls on this helper
	 * return the same object.
	 */
	public Dao<BusketTable, Integer> getBusketTableDao() throws SQLException {
		if (mBusketTableDao == null)
			mBusketTableDao = getDao(BusketTable.class);
		return mBusketTableDao;
	}

	public Dao<SearchKeywordTable, Integer> getKeywordTableDao() throws SQLException {
		if (mKeywordTableDao == null)
			mKeywordTableDao = getDao(SearchKeywordTable.class);
		return mKeywordTableDao;
	}
}
