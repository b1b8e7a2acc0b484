package cc.miterio.bywioi.yun.activity;

/**
 * One play-mode entry: its name (string resource) and icon (drawable resource).
 */
public class Simple {
	private int name;
	private int icon;

	public Simple(int name, int icon) {
		this.name = name;
		this.icon = icon;
	}

	public int getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}
}
