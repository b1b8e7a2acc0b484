package cc.miterio.bywioi.wifioutlet.bo;

/**
 * 本地账号，表 userinformation 的一行。
 */
public class User {
	private String loginname;
	private String password;
	private String phonenumber;
	private String isgesturespd;
	private String gesturepassword;
	private String birthday;
	private int sex;
	private String datetime;
	private String u_id;
	private String uOtherName;

	public String getLoginname() {
		return loginname;
	}
	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPhonenumber() {
		return phonenumber;
	}
	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}
	public String getIsgesturespd() {
		return isgesturespd;
	}
	public void setIsgesturespd(String isgesturespd) {
		this.isgesturespd = isgesturespd;
	}
	public String getGesturepassword() {
		return gesturepassword;
	}
	public void setGesturepassword(String gesturepassword) {
		this.gesturepassword = gesturepassword;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getU_id() {
		return u_id;
	}
	public void setU_id(String u_id) {
		this.u_id = u_id;
	}
	public String getuOtherName() {
		return uOtherName;
	}
	public void setuOtherName(String uOtherName) {
		this.uOtherName = uOtherName;
	}
}
