package se.norsaria.fotbollskampen.Objects;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Team {

	@DatabaseField(id = true)
	private int id;

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private FKBackground selected_background;

	public FKBackground getSelected_background() {
		return selected_background;
	}
}
