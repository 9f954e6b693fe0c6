/*
 * Maps a searched keyword to its own ORMLite table row with a database-generated id.
 */
package com.branevel.haitao.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A keyword that the user searched for.
 */
@DatabaseTable(tableName = "SearchKeywordTable")
public class SearchKeywordTable {
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	private String keyword;

	/**
	 * Needed by ORMLite to rebuild rows read from the table.
	 */
	public SearchKeywordTable() {
	}

	public SearchKeywordTable(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}
}
