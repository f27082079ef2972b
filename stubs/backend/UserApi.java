/*
 * Backend stand-in (see StubServer): log-in, the app's version and update file, the community's name.
 */
package backend;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class UserApi {
	static void register() {
		StubServer.route("dologin2", p -> login(p.get("loginName"), p.get("password")));
		StubServer.route("getMediaName", p -> {
			JSONObject community = Store.find(Store.seed.getJSONArray("communities"), "mediaId", p.get("mediaId"));
			if (community == null) {
				return Store.statusAnswer(404, "没有该社区");
			}
			JSONObject answer = Store.statusAnswer(200, "成功");
			answer.put("name", community.getString("name"));
			answer.put("nickname", community.getString("nickname"));
			return answer;
		});
		StubServer.route("getVersionNum_post", p -> {
			JSONObject result = new JSONObject();
			result.put("versionName", Store.section("app").getString("latestVersion"));
			return Store.ok(result);
		});
		StubServer.route("downloadApp_post", p -> {
			// the update file: a placeholder package named after the latest version
			String text = "MinelioPostUpdate " + Store.section("app").getString("latestVersion");
			return new StubServer.Answer(200, "application/vnd.android.package-archive",
					text.getBytes(StandardCharsets.UTF_8));
		});
	}

	/**
	 * The log-in answer, URL-encoded as the app decodes it. userInfo comes as text inside the answer,
	 * not escaped, and ends with a text field: the app flattens it before parsing.
	 */
	static Object login(String loginName, String password) throws Exception {
		JSONObject user = Store.user(loginName);
		String text;
		if (user == null || !user.getString("password").equals(password)) {
			JSONObject refusal = Store.statusAnswer(200, "登录失败");
			refusal.put("is_success", false);
			refusal.put("msg", "用户名或密码错误");
			text = refusal.toString();
		} else {
			JSONObject info = new JSONObject();
			info.put("sessionId", Store.nextId("S"));
			info.put("userId", Long.parseLong(user.getString("userId")));
			info.put("userName", user.getString("userName"));
			info.put("loginName", loginName);
			info.put("careFirstOrderMedia", user.getString("mediaId"));
			info.put("certificationMobile", user.getString("certificationMobile"));
			info.put("nickname", user.getString("nickname"));
			info.put("roleType", user.getString("roleType"));
			info.put("avatar", user.getString("avatar"));
			text = "{\"status\":200,\"message\":\"成功\",\"is_success\":true,\"userInfo\":\"" + info + "\"}";
		}
		return URLEncoder.encode(text, "UTF-8");
	}
}
