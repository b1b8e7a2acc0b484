/*
 * Serializable card that holds two entries side by side: each has an image, a title name and a
 * time, with the second entry in the _second fields, plus a style string and an int type for the
 * whole card. Nothing checks that the second entry is filled, and fields that are never set stay
 * null.
 */
package cc.miterio.bywioi.yun.himalayas.bo;

import java.io.Serializable;

/**
 * A card of the combined search result: the first two albums or anchors found.
 */
public class SearchAll implements Serializable {

	private static final long serialVersionUID = 1L;
	private String style;
	private String img;
	private String img_second;
	private String titlename;
	private String titlename_second;
	private String time;
	private String time_second;
	/**
	 * A plain int with no range check; the values it takes are set by callers.
	 */
	private int type;

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImg_second() {
		return img_second;
	}

	public void setImg_second(String img_second) {
		this.img_second = img_second;
	}

	public String getTitlename() {
		return titlename;
	}

	public void setTitlename(String titlename) {
		this.titlename = titlename;
	}

	public String getTitlename_second() {
		return titlename_second;
	}

	public void setTitlename_second(String titlename_second) {
		this.titlename_second = titlename_second;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime_second() {
		return time_second;
	}

	public void setTime_second(String time_second) {
		this.time_second = time_second;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
