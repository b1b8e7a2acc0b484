/*
 * Stand-in for the device firmware version files (Constant.DEVICE_VERSION_ULR + model + ".html"):
 * one line of JSON {"software":{...},"fireware":{...}} naming a version one step above the
 * gateway stand-in's devices (firmware 2.1.0.0, hardware 2.0.0.1) and where the device fetches it.
 */
package standin;

public class DeviceVersionStandIn {

	public static void register() {
		HttpStandIn.handle("/version/", (path, p) -> {
			String model = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
			if (!model.matches("(?i)(OLT|IRT|RGB|SBX)\\w*")) {
				return null;
			}
			return "{\"software\":" + part("2.1.0.1", 1, model) + ",\"fireware\":" + part("2.0.0.2", 0, model) + "}";
		});
	}

	private static String part(String version, int type, String model) {
		return "{\"version\":\"" + version + "\",\"ip\":\"" + GatewayStandIn.HOST + "\",\"port\":21,\"type\":" + type
				+ ",\"path\":\"/firmware/" + model + "-" + version + ".bin\",\"timeout\":120}";
	}
}
