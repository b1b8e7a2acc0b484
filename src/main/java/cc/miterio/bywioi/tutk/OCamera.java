package cc.miterio.bywioi.tutk;

/**
 * One row of the camera table: id, name, UID (did), view user and password, and the app user who
 * owns it (username). state is not stored.
 */
public class OCamera {
	private int id;
	private String name;
	private String did;
	private String user;
	private String pwd;
	private String username;
	private int state;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return "OCamera [id=" + id + ", name=" + name + ", did=" + did + ", username=" + username + "]";
	}
}
