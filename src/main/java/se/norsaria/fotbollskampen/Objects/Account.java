package se.norsaria.fotbollskampen.Objects;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The signed-in user's profile, as the server's profile call answers it and as it is kept in the
 * local database.
 */
@DatabaseTable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Account {

	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private String username;

	@DatabaseField
	private String display_name;

	@DatabaseField
	private String avatar;

	@DatabaseField
	private int team;

	@DatabaseField
	@JsonProperty("is_premium")
	private boolean premium;

	private ArrayList<FKBackground> backgrounds = new ArrayList<FKBackground>();

	/**
	 * Stores the account and the backgrounds it came with, replacing earlier copies.
	 */
	public static void save(Account acc, Dao<Account, Long> accountDao, Dao<FKBackground, Long> backgroundDao) throws SQLException {
		accountDao.createOrUpdate(acc);
		for (FKBackground background : acc.getBackgrounds()) {
			backgroundDao.createOrUpdate(background);
		}
	}

	public static Player convertToPlayer(Account acc) {
		Player p = new Player();
		p.setId(acc.getId());
		p.setDisplay_name(acc.getDisplay_name());
		p.setAvatar(acc.getAvatar());
		return p;
	}

	public int getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getTeam() {
		return team;
	}

	public boolean is_premium() {
		return premium;
	}

	public ArrayList<FKBackground> getBackgrounds() {
		return backgrounds;
	}
}
