package bralalia.mini.pojo;

/**
 * One category row: a type, one of its sorts, and whether that sort lists albums.
 */
public class Images {
	private long id;
	private String typeName;
	private String sortName;
	private boolean album;

	public void setId(long id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public boolean isAlbum() {
		return album;
	}

	public void setAlbum(boolean album) {
		this.album = album;
	}
}
