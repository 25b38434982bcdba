/*
 * Holds a city's id and display name as strings.
 */
package pts.lianshangpintai.data;

/**
 * A city of the city list.
 */
public class CityItemBean {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
