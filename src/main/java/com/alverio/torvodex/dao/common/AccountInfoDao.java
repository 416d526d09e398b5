/*
 * Maps AccountInfo objects to rows of the ACCOUNT_INFO SQLite table for greenDAO. Column position
 * is the shared contract: the Properties ordinals, the column order in createTable, the 1-based
 * bind indices in bindValues (ordinal + 1) and the cursor reads in readEntity (offset + ordinal)
 * must all line up. Booleans are stored as INTEGER 0 or 1, nullable fields map to TEXT columns
 * that may hold NULL, and primitive fields map to NOT NULL columns. After an insert,
 * updateKeyAfterInsert writes the generated row id back into the entity, so later updates and
 * deletes can find the row by its key.
 */
package com.alverio.torvodex.dao.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table ACCOUNT_INFO.
 */
public class AccountInfoDao extends AbstractDao<AccountInfo, Long> {

	/**
	 * Must match the quoted table name used in the CREATE and DROP statements below.
	 */
	public static final String TABLENAME = "ACCOUNT_INFO";

	/**
	 * Properties of entity AccountInfo.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * The first argument is the column position used by bind and read code; only Id is flagged
		 * as primary key, and it maps to the "_id" column.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
		public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
		public final static Property Phone = new Property(3, String.class, "phone", false, "PHONE");
		public final static Property HeadIconUrl = new Property(4, String.class, "headIconUrl", false, "HEAD_ICON_URL");
		public final static Property IsCurrentAccount = new Property(5, boolean.class, "isCurrentAccount", false, "IS_CURRENT_ACCOUNT");
		public final static Property Sex = new Property(6, int.class, "sex", false, "SEX");
		public final static Property Name = new Property(7, String.class, "name", false, "NAME");
		public final static Property IsFirstLogin = new Property(8, boolean.class, "isFirstLogin", false, "IS_FIRST_LOGIN");
	};

	public AccountInfoDao(DaoConfig config) {
		super(config);
	}

	public AccountInfoDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the SQL begins "CREATE TABLE IF NOT EXISTS 'ACCOUNT_INFO'", so a
		// second call on an existing database does nothing instead of failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'ACCOUNT_INFO' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'ACCOUNT' TEXT," + // 1: account
				"'PASSWORD' TEXT," + // 2: password
				"'PHONE' TEXT," + // 3: phone
				"'HEAD_ICON_URL' TEXT," + // 4: headIconUrl
				"'IS_CURRENT_ACCOUNT' INTEGER NOT NULL ," + // 5: isCurrentAccount
				"'SEX' INTEGER NOT NULL ," + // 6: sex
				"'NAME' TEXT," + // 7: name
				"'IS_FIRST_LOGIN' INTEGER NOT NULL );"); // 8: isFirstLogin
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists false, dropping a table that is not there makes execSQL throw.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACCOUNT_INFO'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, AccountInfo entity) {
		// The statement is reused across entities and null fields are skipped below, so without
		// clearing, an earlier entity's value would stay bound at that index; cleared parameters
		// bind as NULL.
		stmt.clearBindings();

		// A null id leaves parameter 1 as NULL, which lets the AUTOINCREMENT key assign a new id
		// on insert.
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String account = entity.getAccount();
		if (account != null) {
			stmt.bindString(2, account);
		}

		String password = entity.getPassword();
		if (password != null) {
			stmt.bindString(3, password);
		}

		String phone = entity.getPhone();
		if (phone != null) {
			stmt.bindString(4, phone);
		}

		String headIconUrl = entity.getHeadIconUrl();
		if (headIconUrl != null) {
			stmt.bindString(5, headIconUrl);
		}
		// Indices are ordinal + 1, because SQLite parameters start at 1; true binds 1 and false
		// binds 0.
		stmt.bindLong(6, entity.getIsCurrentAccount() ? 1l : 0l);
		// sex is a primitive int and is always bound, matching its NOT NULL column.
		stmt.bindLong(7, entity.getSex());

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(8, name);
		}
		stmt.bindLong(9, entity.getIsFirstLogin() ? 1l : 0l);
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the first column of the row, read at offset + 0; a NULL id comes back as null
		// rather than 0.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public AccountInfo readEntity(Cursor cursor, int offset) {
		// The offset lets the entity be read from a cursor whose columns begin later in the row;
		// each field is read at offset plus its ordinal, and any nonzero boolean column value
		// becomes true.
		AccountInfo entity = new AccountInfo( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // account
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // phone
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // headIconUrl
				cursor.getShort(offset + 5) != 0, // isCurrentAccount
				cursor.getInt(offset + 6), // sex
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // name
				cursor.getShort(offset + 8) != 0 // isFirstLogin
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, AccountInfo entity, int offset) {
		// Refills an existing object in place with the same column-to-field mapping as the
		// constructor form above.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setHeadIconUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setIsCurrentAccount(cursor.getShort(offset + 5) != 0);
		entity.setSex(cursor.getInt(offset + 6));
		entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setIsFirstLogin(cursor.getShort(offset + 8) != 0);
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(AccountInfo entity, long rowId) {
		// Because _id is INTEGER PRIMARY KEY, SQLite's row id is the _id value, so storing it here
		// gives the entity its real key.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(AccountInfo entity) {
		// A null entity yields a null key instead of throwing.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

}
