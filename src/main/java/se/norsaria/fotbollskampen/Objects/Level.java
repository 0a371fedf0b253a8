package se.norsaria.fotbollskampen.Objects;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A badge level: reached when the player's all-time score is at least minimum_points_needed.
 */
@DatabaseTable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Level {

	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private int level;

	@DatabaseField
	private String name;

	@DatabaseField
	private int minimum_points_needed;

	public String getName() {
		return name;
	}

	public int getMinimum_points_needed() {
		return minimum_points_needed;
	}
}
