/*
 * Defines schema version 29 for the ACCOUNT_INFO table, with static helpers to create and drop it
 * and SQLiteOpenHelper subclasses that call them. A database opened by one of those helpers is
 * wrapped in a DaoMaster, which registers AccountInfoDao. Each newSession call then hands that
 * shared config map to a new DaoSession.
 */
package com.alverio.torvodex.dao.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
	/**
	 * SQLiteOpenHelper compares this number with the one stored in the database file, and a higher
	 * value here leads to onUpgrade.
	 */
	public static final int SCHEMA_VERSION = 29;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		AccountInfoDao.createTable(db, ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		AccountInfoDao.dropTable(db, ifExists);
	}

	/**
	 * Left abstract because it has no onUpgrade; each subclass chooses how to migrate.
	 */
	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// false is used because onCreate runs only for a new database, where the table cannot
			// exist yet.
			createAllTables(db, false);

		}
	}

	/** WARNING: Drops all tables on upgrade! */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			// Every upgrade discards all rows; IF EXISTS keeps the drop from failing when the
			// table is missing.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		// Registration builds the AccountInfoDao config that each session later clones.
		registerDaoClass(AccountInfoDao.class);
	}

	@Override
	public DaoSession newSession() {
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

}
