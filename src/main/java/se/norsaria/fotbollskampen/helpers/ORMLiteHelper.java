/*
 * Opens fk.db through ORMLite and creates one table per class in TABLES when the file is first
 * made. Any version change drops every table and rebuilds them empty, so stored rows do not
 * survive an upgrade.
 */
package se.norsaria.fotbollskampen.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import se.norsaria.fotbollskampen.Objects.Account;
import se.norsaria.fotbollskampen.Objects.FKBackground;
import se.norsaria.fotbollskampen.Objects.Level;
import se.norsaria.fotbollskampen.Objects.Player;
import se.norsaria.fotbollskampen.Objects.Team;

/**
 * The app's own database (fk.db): accounts, backgrounds, teams, levels and players.
 */
public class ORMLiteHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "fk.db";
	/**
	 * Raising this number makes onUpgrade run, which deletes all stored rows.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final Class<?>[] TABLES = {Account.class, FKBackground.class, Team.class, Level.class, Player.class};

	public ORMLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			// A table that cannot be created stops the opening of the database instead of leaving
			// a partial schema.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// Passing true ignores errors, so a table that does not exist yet does not stop
				// the loop before onCreate.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}
}
