/*
 * Serializable record of one managed item: a name, a path, a resource type held as text, and a
 * duration as an int. The setters store values unchanged, and nothing here ties the path to the
 * name or checks that the duration is positive.
 */
package cc.miterio.bywioi.yun.bo;

import java.io.Serializable;

public class ManageListData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String path;
	private String resourceType;
	private int duration;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
