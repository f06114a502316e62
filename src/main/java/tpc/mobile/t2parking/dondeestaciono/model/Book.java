package tpc.mobile.t2parking.dondeestaciono.model;

import com.orm.SugarRecord;

/**
 * Sample Sugar ORM record with only a title.
 */
public class Book extends SugarRecord {

	private String title;

	public Book() {}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return title;
	}
}
