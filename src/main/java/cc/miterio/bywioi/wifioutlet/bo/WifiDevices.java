/*
 * Serializable bean describing one device: identity and passwords, display name and icon, hardware
 * and firmware versions, server and local network settings, time zone, countdown and command
 * values, UDP address, and a public selection flag. Every private field has a plain getter and
 * setter that store and return the value unchanged, and toString prints a chosen subset of them.
 */
package cc.miterio.bywioi.wifioutlet.bo;

import java.io.Serializable;

public class WifiDevices implements Serializable {
	/**
	 * A fixed serialVersionUID lets instances serialized earlier still deserialize as long as the
	 * field layout stays compatible; changing it makes stored streams unreadable.
	 */
	private static final long serialVersionUID = -5064510967642309855L;
	/**
	 * A public field read and written directly, with no accessor, and left out of toString; it
	 * defaults to false.
	 */
	public boolean isSelected;// 是否选中
	private int uNo;// 用户编号
	private String username;
	private String versionID;
	private String uid;
	private String localPassword;
	private String remotePassword;
	private String name;
	/**
	 * Stored as a raw int; this class attaches no meaning or check to it.
	 */
	private int icon;
	private String hardwVersion;// 硬件版本
	private String firmwareVersion;// MCU固件版本
	private String netfirmwareVersion;// 网络固件版本
	/**
	 * Ports are plain ints with no check against the 0 to 65535 range.
	 */
	private int staticServerPort; // 静态服务器端口
	private String staticServerIP;// 静态服务器ip
	private int domainServerPort;// 域名服务器端口
	private String domainName;// 域名
	private String localStaticIP;// 本地静态ip
	private String localGateway;// 本机网关
	private String localNetMask;// 本地子网掩码
	/**
	 * These int mode, status and type codes have no constants or validation here; any int is
	 * accepted, and unset ones read as 0.
	 */
	private int DHCPmode;// DHCP模式
	private int discoverMode;// 无线连接方法
	private int timeZoneSet;// 是否只本地时区设置
	private int timeZone;//本地时区
	private int countdownType;//倒计时状态
	private int command; // 命令
	private int second;// 秒
	private String model;
	private int lightStatus;//指示灯状态
	private int apStatus;//AP发现开关状态
	/**
	 * udpIp and udpPort are kept as a separate String and int; nothing here checks their format or
	 * range.
	 */
	private String udpIp;
	private int udpPort;
	/**
	 * The only long field, so it can hold values beyond the int range; unset, it reads as 0.
	 */
	private long time;// 设置的时间
	private int status;// 设备状态(开启/关闭)
	/**
	 * Another int flag with no checks here; it does appear in toString.
	 */
	private int newFlag;
	private String type;

	/**
	 * Accessor names keep the field's lower-case first letter, getuNo rather than getUNo.
	 */
	public int getuNo() {
		return uNo;
	}

	public void setuNo(int uNo) {
		this.uNo = uNo;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getVersionID() {
		return versionID;
	}

	public void setVersionID(String versionID) {
		this.versionID = versionID;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLocalPassword() {
		return localPassword;
	}

	public void setLocalPassword(String localPassword) {
		this.localPassword = localPassword;
	}

	public String getRemotePassword() {
		return remotePassword;
	}

	public void setRemotePassword(String remotePassword) {
		this.remotePassword = remotePassword;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getHardwVersion() {
		return hardwVersion;
	}

	public void setHardwVersion(String hardwVersion) {
		this.hardwVersion = hardwVersion;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getNetfirmwareVersion() {
		return netfirmwareVersion;
	}

	public void setNetfirmwareVersion(String netfirmwareVersion) {
		this.netfirmwareVersion = netfirmwareVersion;
	}

	public int getStaticServerPort() {
		return staticServerPort;
	}

	public void setStaticServerPort(int staticServerPort) {
		this.staticServerPort = staticServerPort;
	}

	public String getStaticServerIP() {
		return staticServerIP;
	}

	public void setStaticServerIP(String staticServerIP) {
		this.staticServerIP = staticServerIP;
	}

	public int getDomainServerPort() {
		return domainServerPort;
	}

	public void setDomainServerPort(int domainServerPort) {
		this.domainServerPort = domainServerPort;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getLocalStaticIP() {
		return localStaticIP;
	}

	public void setLocalStaticIP(String localStaticIP) {
		this.localStaticIP = localStaticIP;
	}

	public String getLocalGateway() {
		return localGateway;
	}

	public void setLocalGateway(String localGateway) {
		this.localGateway = localGateway;
	}

	public String getLocalNetMask() {
		return localNetMask;
	}

	public void setLocalNetMask(String localNetMask) {
		this.localNetMask = localNetMask;
	}

	public int getDHCPmode() {
		return DHCPmode;
	}

	/**
	 * The parameter is named dHCPmode, differing in case from the field, so the plain assignment
	 * reaches the field without this.
	 */
	public void setDHCPmode(int dHCPmode) {
		DHCPmode = dHCPmode;
	}

	public int getDiscoverMode() {
		return discoverMode;
	}

	public void setDiscoverMode(int discoverMode) {
		this.discoverMode = discoverMode;
	}

	public int getTimeZoneSet() {
		return timeZoneSet;
	}

	public void setTimeZoneSet(int timeZoneSet) {
		this.timeZoneSet = timeZoneSet;
	}

	public int getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(int timeZone) {
		this.timeZone = timeZone;
	}

	public int getCountdownType() {
		return countdownType;
	}

	public void setCountdownType(int countdownType) {
		this.countdownType = countdownType;
	}

	public int getCommand() {
		return command;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getUdpIp() {
		return udpIp;
	}

	public void setUdpIp(String udpIp) {
		this.udpIp = udpIp;
	}

	public int getUdpPort() {
		return udpPort;
	}

	public void setUdpPort(int udpPort) {
		this.udpPort = udpPort;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getNewFlag() {
		return newFlag;
	}

	public void setNewFlag(int newFlag) {
		this.newFlag = newFlag;
	}

	public int getLightStatus() {
		return lightStatus;
	}

	public void setLightStatus(int lightStatus) {
		this.lightStatus = lightStatus;
	}

	public int getApStatus() {
		return apStatus;
	}

	public void setApStatus(int apStatus) {
		this.apStatus = apStatus;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Prints, under the label Outlet, only uid, both passwords, name, icon, discoverMode,
	 * timeZone, countdownType, command, second, model, udpIp, udpPort, time, status and newFlag.
	 * Unset String fields print as null, and the other fields, including isSelected, the versions
	 * and the network settings, are absent.
	 */
	@Override
	public String toString() {
		return "Outlet [uid=" + uid + ", localPassword=" + localPassword + ", remotePassword=" + remotePassword + ", name=" + name
				+ ", icon=" + icon + ", discoverMode=" + discoverMode + ", timeZone=" + timeZone + ", countdownType=" + countdownType
				+ ", command=" + command + ", second=" + second + ", model=" + model + ", udpIp=" + udpIp + ", udpPort=" + udpPort
				+ ", time=" + time + ", status=" + status + ", newFlag=" + newFlag + "]";
	}

	
}
