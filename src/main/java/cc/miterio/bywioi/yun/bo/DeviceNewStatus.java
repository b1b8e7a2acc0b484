/*
 * Holds one snapshot of a device's playback, audio-source and lighting state as a mutable
 * Serializable bean. Its private fields are reached only through paired getters and setters. No
 * method checks, clamps or converts a value, so allowed codes, ranges and agreement between
 * related fields (a track's number, id, name and duration, for example) are kept only by whoever
 * fills the object. Until a setter runs, numbers read as 0 or 0.0 and strings as null, so a 0
 * cannot be told apart from a value that was never set.
 */
package cc.miterio.bywioi.yun.bo;

import java.io.Serializable;

public class DeviceNewStatus implements Serializable{
	
	/**
	 * Java serialization compares this value with the one written into a stored stream. Changing
	 * it makes instances serialized earlier fail to read back, with an InvalidClassException.
	 */
	private static final long serialVersionUID = 3250159517445435869L;
	
	/**
	 * The play, source, order, cycle and list fields are free-form strings with no enum behind
	 * them, so any text, including null, is stored as given.
	 */
	private String playControl;         // 播放控制
	private String playResource;        // 播放来源
	private String modeOrder;           // 模式顺序
	private String cycleMode;           // 循环模式
	private String listType;            // 列表类型
	private String radioName;           // radio电台名称
	private String radioPath;           // radio_path
	/**
	 * musicPlayType is a String while himalayaPlayType below is an int, so the two play-type
	 * settings cannot be compared or copied into each other without conversion.
	 */
	private String musicPlayType;		//本地音乐播放方式
	private int himalayaPlayType;			//喜马拉雅播放方式
	private String musicName;           // 音乐名称
	private String musicPath;           // 音乐path
	private String himalayaName;        // 喜马拉雅名称
	private String himalayaPath;        // 喜马拉雅path
	/**
	 * setVolumeValue stores any int, negative or very large, unchanged; no range is enforced here.
	 */
	private int volumeValue;    // 音量
	/**
	 * The lighting values (hue, light, saturation, ambient, moveHueRate) are plain ints with no
	 * clamping. A hue of 400 or -5 is kept exactly as passed.
	 */
	private int hue;    // 色相
	private int light;  // 亮度
	private String lightType;   // 灯光类型
	private int saturation;    // 饱和度
	private int ambient;   // 环境光
	private int moveHueRate;    // 偏移色环
	/**
	 * albumTrackNo and albumTrackId are independent ints; setting one never updates the other.
	 */
	private int albumTrackNo;   // 喜马拉雅节目序号
	private int albumTrackId;   // 喜马拉雅节目id
	private String albumTrackName;  // 喜马拉雅节目名称
	private int albumTrackDuration; // 喜马拉雅节目时长
	/**
	 * The progress pair are doubles, while albumTrackDuration is an int. Neither progress setter
	 * compares against the other, so currentProgress may exceed totalProgress unless the caller
	 * prevents it.
	 */
	private double currentProgress; // 喜马拉雅进度
	private double totalProgress;
	/**
	 * username and uid have the same names and types in every bean of this package, so a value
	 * read from one can be set on another without conversion.
	 */
	private String username; //服务器用户名
	private String uid;//设备id
	public double getCurrentProgress() {
		return currentProgress;
	}
	public void setCurrentProgress(double currentProgress) {
		this.currentProgress = currentProgress;
	}
	public double getTotalProgress() {
		return totalProgress;
	}
	public void setTotalProgress(double totalProgress) {
		this.totalProgress = totalProgress;
	}
	public int getAlbumTrackNo() {
		return albumTrackNo;
	}
	public void setAlbumTrackNo(int albumTrackNo) {
		this.albumTrackNo = albumTrackNo;
	}
	public int getAlbumTrackId() {
		return albumTrackId;
	}
	public void setAlbumTrackId(int albumTrackId) {
		this.albumTrackId = albumTrackId;
	}
	public String getAlbumTrackName() {
		return albumTrackName;
	}
	public void setAlbumTrackName(String albumTrackName) {
		this.albumTrackName = albumTrackName;
	}
	public int getAlbumTrackDuration() {
		return albumTrackDuration;
	}
	public void setAlbumTrackDuration(int albumTrackDuration) {
		this.albumTrackDuration = albumTrackDuration;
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
	public String getRadioName() {
		return radioName;
	}
	public void setRadioName(String radioName) {
		this.radioName = radioName;
	}
	public String getRadioPath() {
		return radioPath;
	}
	public void setRadioPath(String radioPath) {
		this.radioPath = radioPath;
	}
	public int getVolumeValue() {
		return volumeValue;
	}
	public void setVolumeValue(int volumeValue) {
		this.volumeValue = volumeValue;
	}
	public int getSaturation() {
		return saturation;
	}
	public void setSaturation(int saturation) {
		this.saturation = saturation;
	}
	public String getCycleMode() {
		return cycleMode;
	}
	public void setCycleMode(String cycleMode) {
		this.cycleMode = cycleMode;
	}
	public String getMusicName() {
		return musicName;
	}
	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}
	public String getMusicPath() {
		return musicPath;
	}
	public void setMusicPath(String musicPath) {
		this.musicPath = musicPath;
	}
	public String getHimalayaName() {
		return himalayaName;
	}
	public void setHimalayaName(String himalayaName) {
		this.himalayaName = himalayaName;
	}
	public String getHimalayaPath() {
		return himalayaPath;
	}
	public void setHimalayaPath(String himalayaPath) {
		this.himalayaPath = himalayaPath;
	}
	public String getLightType() {
		return lightType;
	}
	public void setLightType(String lightType) {
		this.lightType = lightType;
	}
	public int getHue() {
		return hue;
	}
	public void setHue(int hue) {
		this.hue = hue;
	}
	public int getLight() {
		return light;
	}
	public void setLight(int light) {
		this.light = light;
	}
	public int getMoveHueRate() {
		return moveHueRate;
	}
	public void setMoveHueRate(int moveHueRate) {
		this.moveHueRate = moveHueRate;
	}
	public int getAmbient() {
		return ambient;
	}
	public void setAmbient(int ambient) {
		this.ambient = ambient;
	}
	public String getMusicPlayType() {
		return musicPlayType;
	}
	public void setMusicPlayType(String musicPlayType) {
		this.musicPlayType = musicPlayType;
	}
	public int getHimalayaPlayType() {
		return himalayaPlayType;
	}
	public void setHimalayaPlayType(int himalayaPlayType) {
		this.himalayaPlayType = himalayaPlayType;
	}
	public String getListType() {
		return listType;
	}
	public void setListType(String listType) {
		this.listType = listType;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
