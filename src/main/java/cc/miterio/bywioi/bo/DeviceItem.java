/*
 * Holds one device's data as a mutable bean: its id, name, type and status, an operation count,
 * icon, user fields and the music, radio, IR and light settings. Each field is read and written
 * only through a plain getter and setter that stores or returns the value as given, with no checks
 * or conversion. Until a setter runs, the int fields read 0 and the String fields read null.
 */
package cc.miterio.bywioi.bo;

/**
 * Bean with a no-argument default constructor, so an instance can be created empty and filled in
 * field by field.
 */
public class DeviceItem {
	private String device_id;
	private String device_name;
	private String device_type;
	/**
	 * Numeric light value, stored separately from the String lightType, so setting one never
	 * changes the other.
	 */
	private int light;
	/**
	 * Kept as a raw int; no set of allowed values is enforced here.
	 */
	private int device_status;
	private int operation_count;
	private int device_icon;
	/**
	 * Separate from username below; the two are stored independently and neither setter touches
	 * the other.
	 */
	private String device_user;
	private String username;
	private String device_pwd;// 设备密码
	private String musicName;
	private String irId;
	private String modeOrder;
	private String lightType;
	private String playControl;
	private String listType;
	private String playResource;
	private String radioName;
	private String albumTrackName;

	private String himalayaName;


	public String getAlbumTrackName() {
		return albumTrackName;
	}

	public void setAlbumTrackName(String albumTrackName) {
		this.albumTrackName = albumTrackName;
	}

	public String getModeOrder() {
		return modeOrder;
	}

	public void setModeOrder(String modeOrder) {
		this.modeOrder = modeOrder;
	}

	public String getPlayControl() {
		return playControl;
	}

	public void setPlayControl(String playControl) {
		this.playControl = playControl;
	}

	public String getPlayResource() {
		return playResource;
	}

	public void setPlayResource(String playResource) {
		this.playResource = playResource;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getRadioName() {
		return radioName;
	}

	public void setRadioName(String radioName) {
		this.radioName = radioName;
	}
	/**
	 * Written on one line but works the same way as the other accessors.
	 */
	public String getHimalayaName() {return himalayaName;}
    public void setHimalayaName(String himalayaName) {this.himalayaName = himalayaName;}

	public String getLightType() {
		return lightType;
	}

	public void setLightType(String lightType) {
		this.lightType = lightType;
	}
	/**
	 * Returns 0 if setLight was never called.
	 */
	public int getLight() {
		return light;
	}

	public void setLight(int light) {
		this.light = light;
	}

	public String getListType() {
		return listType;
	}

	public void setListType(String listType) {
		this.listType = listType;
	}

	public String getIrId() {
		return irId;
	}

	public void setIrId(String irId) {
		this.irId = irId;
	}

	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getDevice_type() {
		return device_type;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	public int getDevice_status() {
		return device_status;
	}

	public void setDevice_status(int device_status) {
		this.device_status = device_status;
	}

	/**
	 * Only holds whatever count the caller sets; this class never increments it.
	 */
	public int getOperation_count() {
		return operation_count;
	}

	public void setOperation_count(int operation_count) {
		this.operation_count = operation_count;
	}

	public int getDevice_icon() {
		return device_icon;
	}

	public void setDevice_icon(int device_icon) {
		this.device_icon = device_icon;
	}

	public String getDevice_user() {
		return device_user;
	}

	public void setDevice_user(String device_user) {
		this.device_user = device_user;
	}

	public String getDevice_pwd() {
		return device_pwd;
	}

	public void setDevice_pwd(String device_pwd) {
		this.device_pwd = device_pwd;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
