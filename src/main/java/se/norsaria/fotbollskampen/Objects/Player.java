package se.norsaria.fotbollskampen.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Another player as the server lists it (friends, opponents, leaderboard rows), also kept in the
 * local database. Serializable so that it can travel as an extra or fragment argument.
 */
@DatabaseTable
@JsonIgnoreProperties(ignoreUnknown = true)
public class Player implements Serializable {

	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private String display_name;

	@DatabaseField
	private String avatar;

	@DatabaseField
	private String badge_image_name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBadge_image_name() {
		return badge_image_name;
	}
}
