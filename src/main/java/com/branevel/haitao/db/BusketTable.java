/*
 * Maps one cart row to an ORMLite table row. It stores the product's and its unit's identifiers,
 * display text, price, colour and size, all as strings, plus how many of that unit the cart holds.
 */
package com.branevel.haitao.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One product unit in the cart, with its count.
 */
@DatabaseTable(tableName = "BusketTable")
public class BusketTable {
	/**
	 * The database assigns id on insert, so a row built with either constructor holds 0 here until
	 * it is saved.
	 */
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	private String pid;
	@DatabaseField
	private String p_type;
	@DatabaseField
	private String name;
	@DatabaseField
	private String description;
	@DatabaseField
	private String image;
	@DatabaseField(columnName = "puid")
	private String puid;
	@DatabaseField
	private String price;
	@DatabaseField
	private String color;
	@DatabaseField
	private String size;
	@DatabaseField
	private String pu_name;
	@DatabaseField
	private int count;

	/**
	 * ORMLite needs this no-argument constructor to build rows read back from the table.
	 */
	public BusketTable() {
	}

	public BusketTable(String pid, String p_type, String name, String description, String image,
			String puid, String price, String color, String size, String pu_name) {
		this.pid = pid;
		this.p_type = p_type;
		this.name = name;
		this.description = description;
		this.image = image;
		this.puid = puid;
		this.price = price;
		this.color = color;
		this.size = size;
		this.pu_name = pu_name;
		// A new cart row always starts with one unit; setCount and changeValue both simply
		// overwrite count afterwards.
		this.count = 1;
	}

	public String getPid() { return pid; }
	public String getPtype() { return p_type; }
	public String getName() { return name; }
	public String getDescription() { return description; }
	public String getImage() { return image; }
	public String getPUId() { return puid; }
	public String getPrice() { return price; }
	public String getColor() { return color; }
	public String getSize() { return size; }
	public String getPuName() { return pu_name; }
	public int getCount() { return count; }

	public void setCount(int count) {
		this.count = count;
	}

	public void changeValue(int count) {
		this.count = count;
	}
}
