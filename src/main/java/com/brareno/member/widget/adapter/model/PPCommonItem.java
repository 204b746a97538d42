package com.brareno.member.widget.adapter.model;

/**
 * Immutable list-item model; imgUrl and sub may be null, so callers of the getters must handle
 * null.
 */
public class PPCommonItem {
	private final String imgUrl;
	private final String title;
	private final String sub;

	/**
	 * Constructor
	 * 
	 * @param title
	 *            Text to display in the list item.
	 */
	public PPCommonItem(String title) {
		// No icon and no subtitle: imgUrl and sub stay null.
		this(null, title, null);
	}

	/**
	 * Constructor
	 * 
	 * @param imgUrl
	 *            URL of the icon image.
	 * @param title
	 *            Text to display in the list item.
	 */
	public PPCommonItem(String imgUrl, String title) {
		// No subtitle: sub stays null.
		this(imgUrl, title, null);
	}

	/**
	 * Constructor
	 * 
	 * @param imgUrl
	 *            URL of the icon image.
	 * @param title
	 *            Text to display in the list item.
	 * @param sub
	 *            Descriptive text that appears beneath the title.
	 */
	public PPCommonItem(String imgUrl, String title, String sub) {
		this.imgUrl = imgUrl;
		this.title = title;
		this.sub = sub;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getSub() {
		return sub;
	}
}
