/*
 * Plain pair of a channel id and a channel name, with getters and setters; the empty constructor
 * leaves both null until they are set.
 */
package cc.miterio.bywioi.bo;

/**
 * 快捷频道: a channel id and name of the TV shortcut screen
 */
public class ShorCutChannel {

	private String channel_id;

	private String channel_name;

	public ShorCutChannel(String channel_id, String channel_name) {
		this.channel_id = channel_id;
		this.channel_name = channel_name;
	}

	public ShorCutChannel() {
	}

	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}
}
