package se.norsaria.fotbollskampen.Objects;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A team background image that a premium account can show behind its screens.
 */
@DatabaseTable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class FKBackground implements Serializable {

	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private String image;

	public String getImage() {
		return image;
	}
}
