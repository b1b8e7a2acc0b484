/*
 * Serializable wrapper for one name; MusicListHelp creates one for each non-blank, trimmed line.
 */
package cc.miterio.bywioi.yun.bo;

import java.io.Serializable;

public class MusicList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
