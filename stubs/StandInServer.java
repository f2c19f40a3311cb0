/*
 * Stand-in server: a plain replacement, on loopback, for the sites, the game servers and the update
 * host that the program talks to and that cannot be reached from here. It is not the real game: it
 * keeps the accounts, lands, folds, packages and store of data/game.json in memory, changes them
 * as each posted action says, with no game rules beyond that, and prints one line per request.
 * conf/proxy.pac sends every host to it, so it takes proxy-form requests ("GET http://host/path").
 *
 * Start: java stubs/StandInServer.java [port] [data-folder]   (defaults: 8090, stubs/data)
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {
	final File dataDir;
	final Map<String, Object> game;
	final Map<String, Object> users;
	final Map<String, Object> store;
	/** sessionid -> uid */
	final Map<String, String> sessions = new ConcurrentHashMap<>();
	final long started = System.currentTimeMillis() / 1000;
	ServerSocket server;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		File data = new File(args.length > 1 ? args[1] : "stubs/data");
		new StandInServer(data).serve(port);
	}

	@SuppressWarnings("unchecked")
	StandInServer(File dataDir) throws Exception {
		this.dataDir = dataDir;
		game = (Map<String, Object>) new Json(new String(Files.readAllBytes(new File(dataDir, "game.json").toPath()),
				StandardCharsets.UTF_8)).value();
		users = map(game, "users");
		store = map(game, "store");
		// times in the data file are seconds from the server's start
		for (Object u : users.values()) {
			for (String scene : new String[] { "lands", "folds" }) {
				for (Object slot : map((Map<String, Object>) u, scene).values()) {
					for (String t : new String[] { "next_state_start_time", "start_time", "state_start_time" }) {
						Map<String, Object> s = (Map<String, Object>) slot;
						if (s.get(t) instanceof Number) {
							s.put(t, started + ((Number) s.get(t)).doubleValue());
						}
					}
				}
			}
		}
	}

	void serve(int port) throws Exception {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("stand-in listening on 127.0.0.1:" + port);
		while (true) {
			Socket s = server.accept();
			new Thread(() -> handle(s)).start();
		}
	}

	// ---------------------------------------------------------------- HTTP

	static class Request {
		String method, host, path, query = "", body = "";
		Map<String, String> headers = new LinkedHashMap<>();
		Map<String, String> params = new LinkedHashMap<>();

		String cookie(String name) {
			for (String c : headers.getOrDefault("cookie", "").split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) {
					return kv[1];
				}
			}
			return null;
		}
	}

	static class Response {
		int code = 200;
		String type = "text/html; charset=UTF-8";
		byte[] body = new byte[0];
		List<String> headers = new ArrayList<>();

		Response text(String s) {
			body = s.getBytes(StandardCharsets.UTF_8);
			return this;
		}

		Response cookie(String c) {
			headers.add("Set-Cookie: " + c);
			return this;
		}

		Response redirect(String location) {
			code = 302;
			headers.add("Location: " + location);
			return this;
		}
	}

	void handle(Socket s) {
		try (s) {
			s.setSoTimeout(30000);
			InputStream in = s.getInputStream();
			Request r = new Request();
			String[] line = readLine(in).split(" ");
			r.method = line[0];
			String target = line[1];
			for (String h; !(h = readLine(in)).isEmpty();) {
				int i = h.indexOf(':');
				r.headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
			}
			if (target.startsWith("http://")) {
				int slash = target.indexOf('/', 7);
				r.host = slash < 0 ? target.substring(7) : target.substring(7, slash);
				target = slash < 0 ? "/" : target.substring(slash);
			} else {
				r.host = r.headers.getOrDefault("host", "");
			}
			r.host = r.host.replaceFirst(":\\d+$", "");
			int q = target.indexOf('?');
			r.path = q < 0 ? target : target.substring(0, q);
			r.query = q < 0 ? "" : target.substring(q + 1);
			int length = Integer.parseInt(r.headers.getOrDefault("content-length", "0"));
			r.body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
			parseForm(r.query, r.params);
			parseForm(r.body, r.params);
			Response resp;
			try {
				resp = route(r);
			} catch (Exception e) {
				e.printStackTrace();
				resp = new Response();
				resp.code = 500;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Every code other than 302 goes out with the reason phrase OK, so a 404 or 500 status
			// line reads "404 OK" or "500 OK", where HTTP names them Not Found and Internal Server
			// Error. Only the number carries the outcome.
			out.write(("HTTP/1.1 " + resp.code + (resp.code == 302 ? " Found" : " OK") + "\r\n").getBytes());
			out.write(("Content-Type: " + resp.type + "\r\nContent-Length: " + resp.body.length
					+ "\r\nConnection: close\r\n").getBytes());
			for (String h : resp.headers) {
				out.write((h + "\r\n").getBytes(StandardCharsets.UTF_8));
			}
			out.write("\r\n".getBytes());
			out.write(resp.body);
			OutputStream os = s.getOutputStream();
			os.write(out.toByteArray());
			os.flush();
			// let the client read all before the socket goes (it sends a CRLF after a body)
			s.shutdownOutput();
			s.setSoTimeout(2000);
			while (in.read() != -1) {
			}
		} catch (Exception e) {
			// the client went away
		}
	}

	static String readLine(InputStream in) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int b; (b = in.read()) != -1 && b != '\n';) {
			if (b != '\r') {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}

	static void parseForm(String s, Map<String, String> into) throws Exception {
		for (String kv : s.trim().split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			String[] p = kv.split("=", 2);
			into.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
		}
	}

	Response route(Request r) throws Exception {
		Response resp = new Response();
		if (r.path.endsWith("/get_api/")) {
			return api(r, resp);
		}
		String page = r.host + r.path;
		log(r.method + " " + page);
		if (page.equals("updates.example/trunk/build.properties")) {
			return resp.text("<table><tr><td class=\"source\">version=" + game.get("version") + "</td></tr></table>");
		}
		if (page.equals("updates.example/trunk/update.properties")) {
			resp.type = "text/plain; charset=UTF-8";
			return resp.text("version=" + game.get("version") + "\nurl=http://updates.example/trunk/sunfarm-update.zip\ntext="
					+ game.get("updateText") + "\n");
		}
		if (page.equals("updates.example/trunk/sunfarm-update.zip")) {
			// the package: the files of data/update, zipped on each request
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(zip)) {
				File root = new File(dataDir, "update");
				for (Path f : Files.walk(root.toPath()).filter(Files::isRegularFile).toArray(Path[]::new)) {
					z.putNextEntry(new ZipEntry(root.toPath().relativize(f).toString().replace('\\', '/')));
					z.write(Files.readAllBytes(f));
				}
			}
			resp.type = "application/zip";
			resp.body = zip.toByteArray();
			return resp;
		}
		// ---- the sites' logins: each answers with the cookies, redirects and markers its login classes read
		String uid;
		switch (page) {
		case "www.renren.com/SysHome.do":
		case "www.kaixin.com/SysHome.do":
		case "bai.sohu.com/index.jsp":
			return resp.cookie("visit=1; Path=/").text("<html>home</html>");
		case "passport.renren.com/PLogin.do": // xn, xn_ag and kx
			uid = account(r.params.get("email"), r.params.get("password"));
			if (uid == null) {
				return resp.text("<div class=\"errors_div\"><p>" + game.get("wrongPasswordText") + "</p></div>");
			}
			return resp.cookie("id=" + uid + "; Path=/").redirect("http://home." + r.params.get("domain") + "/Home.do");
		case "home.renren.com/Home.do":
		case "home.kaixin.com/Home.do":
			return resp.text("<html>welcome</html>");
		case "apps.renren.com/muchang/":
			return resp.text(canvas("http://xn.farm.example/?origin=103&uid=" + r.cookie("id")));
		case "apps.renren.com/dongwuleyuan/":
			return resp.text(canvas("http://ag.farm.example/?uid=" + r.cookie("id")));
		case "apps.kaixin.com/muchang/":
			return resp.text(canvas("http://kx.farm.example/?uid=" + r.cookie("id")));
		case "passport.51.com/login.5p":
			uid = account(r.params.get("passport_51_user"), r.params.get("passport_51_password"));
			if (uid == null) {
				return resp.text("<script>alert(\"" + game.get("wrongPasswordText") + "\");</script>");
			}
			return resp.cookie("passport_51_info=" + r.params.get("passport_51_user") + "%7C" + uid + "%7C1; Path=/")
					.redirect("http://apps.51.com/farm");
		case "apps.51.com/farm":
			uid = String.valueOf(r.cookie("passport_51_info")).replaceAll(".*%7C(.*)%7C.*", "$1");
			return resp.text("<iframe id='app_win' name='app_win' width='807' height='1000' src='http://wy.farm.example/?uid="
					+ uid + "'></iframe>");
		case "passport.sohu.com/sso/login.jsp": {
			uid = null;
			for (String id : users.keySet()) {
				Map<String, Object> user = map(users, id);
				if (user.get("email").equals(r.params.get("userid")) && md5((String) user.get("password")).equals(r.params.get("password"))) {
					uid = id;
				}
			}
			return uid == null ? resp.text("<html>" + game.get("wrongPasswordText") + "</html>")
					: resp.cookie("userid=" + uid + "; Path=/").text("<html>ok</html>");
		}
		case "bai.sohu.com/home.do":
			return resp.text(r.cookie("userid") == null ? "<html>login</html>"
					: "<html><strong id=\"imMyName\">" + map(users, r.cookie("userid")).get("name") + "</strong></html>");
		case "bai.sohu.com/app/farm.do":
			return resp.text("<iframe src=\"http://sh.farm.example/?uid=" + r.cookie("userid") + "\" width=\"760\"></iframe>");
		case "www.myspace.cn/":
			return resp.cookie("visit=1; Path=/").text("<input type=\"hidden\" value=\"tk" + started + "\" name=\"login\">");
		case "loginv2.myspace.cn/modules/cnlogin/pages/login.ashx":
			uid = account(r.params.get("emailAddr"), r.params.get("registPW"));
			return uid == null ? resp.text("<html>" + game.get("wrongPasswordText") + "</html>")
					: resp.cookie("myspace_user=" + uid + "; Path=/").text(
							"<html><a href=\"http://home.myspace.cn/index.cfm?fuseaction=user\">home</a></html>");
		case "opapps.myspace.cn/canvas.php":
			return resp.text("<iframe src=\"http://ms.farm.example/farm?sig_user=" + r.cookie("myspace_user") + "&sig_time=" + started
					+ "\"></iframe>");
		// ---- wangwang: the site's login with a check-code image, then the gateway to the farm
		case "member.alisoft.com/member/user/userLog!login.jspa":
			return resp.cookie("visit=1; Path=/").text("<img id=\"checkImg\" src=\"http://member.alisoft.com/checkcode.jpg\" />");
		case "member.alisoft.com/checkcode.jpg":
			resp.type = "image/jpeg";
			resp.body = Files.readAllBytes(new File(dataDir, "checkcode.jpg").toPath());
			return resp;
		case "member.alisoft.com/member/user/userLog!loginSubmit.jspa":
			uid = account(r.params.get("loginId"), r.params.get("password"));
			if (uid == null || r.params.getOrDefault("checkCode", "").length() != 4) {
				return resp.text("<html>" + game.get("wrongPasswordText") + "</html>");
			}
			return resp.cookie("ww_user=" + uid + "; Path=/").redirect("http://mall.alisoft.com/apps/home/home.jspa");
		case "mall.alisoft.com/apps/subsc/subscAutoForSubscBar.jspa":
			return resp.text("<script>location.href=\"http://mall.alisoft.com/apps/go.jspa?uid=" + r.cookie("ww_user") + "\";</script>");
		case "mall.alisoft.com/apps/go.jspa":
			return resp.redirect("http://ww.gateway.example/gw?uid=" + r.params.get("uid"));
		case "ww.gateway.example/gw/":
			return resp.text("<iframe src=\"http://ww.farm.example/embed_swf/?uid=" + r.params.get("uid") + "\"></iframe>");
		case "container.api.taobao.com/container":
			return resp.cookie("visit=1; Path=/").text("<input name='_tb_token_' type='hidden' value='tb" + started + "'>");
		case "member1.taobao.com/member/login.jhtml":
			uid = account(r.params.get("TPL_username"), r.params.get("TPL_password"));
			return uid == null ? resp.text("<html>" + game.get("wrongPasswordText") + "</html>")
					: resp.cookie("tb_user=" + uid + "; Path=/").redirect("http://tf.rekoo.net/container?uid=" + uid);
		case "tf.rekoo.net/container":
			return resp.text("<iframe src=\"http://tf.rekoo.net/farm/?from=tb&uid=" + r.params.get("uid") + "&v=1\"></iframe>");
		case "tf.rekoo.net/farm/":
			return gamePage(r, resp, r.params.get("uid"));
		default:
		}
		if (r.path.endsWith("/embed_swf/")) {
			return gamePage(r, resp, r.params.containsKey("uid") ? r.params.get("uid") : r.params.get("sig_user"));
		}
		resp.code = 404;
		return resp.text("not found: " + page);
	}

	/** the game page: starts a session for the user and hands out its cookie */
	Response gamePage(Request r, Response resp, String uid) {
		if (uid == null || !users.containsKey(uid)) {
			return resp.text("<html>no such user</html>");
		}
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, uid);
		return resp.cookie("sessionid=" + session + "; Path=/").text("<html>game of ?from=game&uid=" + uid + "&v=1</html>");
	}

	static String canvas(String src) {
		return "<iframe name=\"iframe_canvas\" id=\"iframe_canvas\" src=\"" + src + "\" width=\"760\"></iframe>";
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	String account(String email, String password) {
		for (Map.Entry<String, Object> u : users.entrySet()) {
			Map<String, Object> user = map(u.getValue());
			if (user.get("email").equals(email) && user.get("password").equals(password)) {
				return u.getKey();
			}
		}
		return null;
	}

	void log(String line) {
		System.out.println("[stand-in] " + line);
		System.out.flush();
	}

	// ---------------------------------------------------------------- game API

	synchronized Response api(Request r, Response resp) throws Exception {
		Map<String, String> p = r.params;
		String method = p.get("method");
		String self = sessions.get(String.valueOf(p.get("sessionid")));
		String owner = p.containsKey("friend_id") ? p.get("friend_id") : p.containsKey("uid") ? p.get("uid") : self;
		String index = p.getOrDefault("land_index", "");
		log("API " + method + " user=" + owner + (index.isEmpty() ? "" : " slot=" + index) + " by=" + self);
		if (self == null) {
			return resp.text("<html>登陆超时, 请重新登录</html>");
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("return_code", 0);
		out.put("method", method);
		out.put("server_now", System.currentTimeMillis() / 1000.0);
		out.put("params", new LinkedHashMap<String, Object>(p));
		Map<String, Object> me = map(users, self);
		Map<String, Object> user = users.containsKey(owner) ? map(users, owner) : me;
		boolean ranch = "ranch".equals(p.get("scene_type")) || method.startsWith("fold.");
		Map<String, Object> slot = map(user, ranch ? "folds" : "lands").isEmpty() || index.isEmpty() ? null
				: (Map<String, Object>) map(user, ranch ? "folds" : "lands").get(index);
		Object data = true;
		switch (method) {
		case "user.get_scene": {
			Map<String, Object> scene = new LinkedHashMap<>();
			Map<String, Object> main = new LinkedHashMap<>();
			main.put("main", map(user, ranch ? "folds" : "lands"));
			scene.put(ranch ? "animals" : "lands", main);
			scene.put("task_login", me.get("task_login"));
			if (ranch) {
				scene.put("sink", Map.of("state", user.get("sink")));
			}
			if ("true".equals(p.get("store"))) {
				scene.put("store", Map.of(ranch ? "babies" : "seeds", store.get(ranch ? "babies" : "seeds")));
			}
			if ("true".equals(p.get("config"))) {
				scene.put("config", Map.of("upgrade", map(store, ranch ? "fold_upgrade" : "land_upgrade")));
			}
			data = Map.of(ranch ? "ranch" : "farm", scene);
			break;
		}
		case "store.get":
			data = Map.of("farm", Map.of("seeds", store.get("seeds")), "ranch", Map.of("babies", store.get("babies")));
			break;
		case "user.get_friends": {
			List<Object> list = new ArrayList<>();
			List<Object> ids = new ArrayList<>((List<?>) me.get("friends"));
			ids.add(0, self);
			for (Object id : ids) {
				Map<String, Object> f = new LinkedHashMap<>();
				f.put("uid", id);
				f.put("name", map(users, (String) id).get("name"));
				f.put("state", 0);
				f.put("level", map(users, (String) id).get("level"));
				list.add(f);
			}
			data = list;
			break;
		}
		case "package.get_merchandise":
			data = me.get("package");
			break;
		case "task.everyday_login":
			me.put("task_login", true);
			data = Map.of("msg", "ok");
			break;
		case "store.buy": {
			String category = p.get("category");
			int num = Integer.parseInt(p.get("num"));
			Map<String, Object> pack = map(me, "package");
			double price = 30;
			if ("property".equals(category)) {
				add(map(pack, "properties", p.get("type")), p.get("name"), num);
			} else {
				String kind = "baby".equals(category) ? "babies" : "seeds";
				if (!map(store, kind).containsKey(p.get("name"))) {
					return fail(resp, out, 2, "没有这种商品", null);
				}
				price = ((Number) map(store, kind, p.get("name"), "baby".equals(category) ? "buy_price" : "seed_price")
						.getOrDefault("gold", 0)).doubleValue();
				add(map(pack, kind), p.get("name"), num);
			}
			me.put("gold", ((Number) me.get("gold")).doubleValue() - price * num);
			data = Map.of("msg", "ok");
			break;
		}
		case "user.get_harvest":
			data = map(map(me, "harvest"), ranch ? "ranch" : "farm");
			break;
		case "user.sale_harvest_all": {
			Map<String, Object> harvest = map(map(me, "harvest"), ranch ? "ranch" : "farm");
			double gold = 0;
			for (Map.Entry<String, Object> h : harvest.entrySet()) {
				Map<String, Object> item = map(map(store, ranch ? "babies" : "seeds"), h.getKey());
				gold += ((Number) h.getValue()).doubleValue() * ((Number) item.getOrDefault("sale_price", 1)).doubleValue();
			}
			harvest.clear();
			me.put("gold", ((Number) me.get("gold")).doubleValue() + gold);
			data = Map.of("gold", me.get("gold"));
			break;
		}
		// ---- farm lands
		case "land.create": {
			Map<String, Object> land = new LinkedHashMap<>(map(game, "empty_land"));
			map(me, "lands").put(index, land);
			break;
		}
		case "land.clear":
			slot.putAll(map(game, "empty_land"));
			break;
		case "land.seed": {
			String crop = p.get("crop_type");
			Map<String, Object> seeds = map(map(me, "package"), "seeds");
			if (!seeds.containsKey(crop)) {
				return fail(resp, out, 2, "没有这种种子", null);
			}
			add(seeds, crop, -1);
			slot.putAll(map(game, "empty_land"));
			slot.put("crop_type", crop);
			slot.put("state", "seed");
			slot.put("next_state", "fruit");
			slot.put("start_time", System.currentTimeMillis() / 1000.0);
			slot.put("next_state_start_time", System.currentTimeMillis() / 1000.0
					+ ((Number) map(map(store, "seeds"), crop).get("total_time")).doubleValue());
			data = slot;
			break;
		}
		case "land.water":
		case "land.friend.water":
			slot.put("water", 0);
			data = slot;
			break;
		case "land.fertilize":
			add(map(map(map(me, "package"), "properties"), "fertilizer"), p.get("name"), -1);
			slot.put("fertile", 1);
			data = slot;
			break;
		case "land.kill_pest":
		case "land.friend.kill_pest":
			slot.put("pest", Math.max(0, ((Number) slot.get("pest")).intValue() - 1));
			data = slot;
			break;
		case "land.friend.put_pest": {
			int put = ((Number) me.getOrDefault("pests_put", 0)).intValue();
			if (put >= 100) {
				return fail(resp, out, 2, "今天已经放了100次虫", "crop", slot);
			}
			me.put("pests_put", put + 1);
			slot.put("pest", ((Number) slot.get("pest")).intValue() + 1);
			addTo(slot, "pester", self);
			data = slot;
			break;
		}
		case "land.harvest":
			if (!"fruit".equals(slot.get("state"))) {
				return fail(resp, out, 1, "还没有成熟", "crop", slot);
			}
			add(map(map(me, "harvest"), "farm"), (String) slot.get("crop_type"), ((Number) slot.get("total_fruit")).intValue());
			slot.put("state", "dead");
			slot.put("next_state", null);
			slot.put("total_fruit", 0);
			data = slot;
			break;
		case "land.friend.steal":
		case "fold.friend.steal":
			if (!"fruit".equals(slot.get("state")) || ((List<?>) slot.get("stealer")).contains(self)) {
				return fail(resp, out, 3, "不能偷了", ranch ? "animal" : "crop", slot);
			}
			addTo(slot, "stealer", self);
			slot.put("total_fruit", ((Number) slot.get("total_fruit")).doubleValue() - 1);
			add(map(map(me, "harvest"), ranch ? "ranch" : "farm"), (String) slot.get(ranch ? "animal_type" : "crop_type"), 1);
			data = slot;
			break;
		// ---- ranch folds
		case "fold.water":
		case "fold.friend.water":
			user.put("sink", 0);
			data = Map.of("animals", Map.of("main", map(user, "folds")));
			break;
		case "fold.clear":
			slot.putAll(map(game, "empty_fold"));
			break;
		case "fold.breed": {
			String type = p.get("type");
			Map<String, Object> babies = map(map(me, "package"), "babies");
			Map<String, Object> empty = null;
			for (Object f : map(me, "folds").values()) {
				if (map(f).get("state") == null) {
					empty = map(f);
					break;
				}
			}
			if (!babies.containsKey(type) || empty == null) {
				return fail(resp, out, 2, "没有这种动物或空的牧场", null);
			}
			add(babies, type, -1);
			empty.putAll(map(game, "empty_fold"));
			empty.put("animal_type", type);
			empty.put("state", "young");
			empty.put("next_state", "fruit");
			empty.put("next_state_start_time", System.currentTimeMillis() / 1000.0
					+ ((Number) map(map(store, "babies"), type).get("total_time")).doubleValue());
			data = Map.of("main", map(me, "folds"));
			break;
		}
		case "fold.feed":
			add(map(map(map(me, "package"), "properties"), "feedstuffs"), p.get("name"), -1);
			slot.put("is_feed", 1);
			data = slot;
			break;
		case "fold.cure":
		case "fold.friend.cure":
			slot.put("is_scare", false);
			data = slot;
			break;
		case "fold.friend.scare": {
			int scared = ((Number) me.getOrDefault("scares", 0)).intValue();
			if (scared >= 100) {
				return fail(resp, out, 2, "今天已经吓了100次", "animal", slot);
			}
			me.put("scares", scared + 1);
			slot.put("is_scare", true);
			addTo(slot, "scarer", self);
			data = slot;
			break;
		}
		case "fold.harvest":
			if (!"fruit".equals(slot.get("state"))) {
				return fail(resp, out, 1, "还没有产品", "animal", slot);
			}
			add(map(map(me, "harvest"), "ranch"), (String) slot.get("animal_type"), ((Number) slot.get("total_fruit")).intValue());
			slot.put("state", "adult");
			slot.put("total_fruit", 0);
			slot.put("auto_harvest", new ArrayList<>());
			slot.put("next_state_start_time", System.currentTimeMillis() / 1000.0 + 3600);
			data = slot;
			break;
		case "fold.upgrade":
			map(me, "folds").put(String.valueOf(map(me, "folds").size() + 1), new LinkedHashMap<>(map(game, "empty_fold")));
			break;
		default:
			return fail(resp, out, 1, "unknown method", null);
		}
		out.put("data", data);
		out.put("extra_info", Map.of("level", me.get("level"), "experience", me.get("experience"),
				"next_level_need_experience", me.get("next_level_need_experience"), "gold", me.get("gold")));
		resp.type = "application/json; charset=UTF-8";
		return resp.text(Json.write(out));
	}

	Response fail(Response resp, Map<String, Object> out, int code, String msg, String key, Object... slot) {
		out.put("return_code", code);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("msg", msg);
		if (key != null) {
			data.put(key, slot[0]);
		}
		out.put("data", data);
		resp.type = "application/json; charset=UTF-8";
		return resp.text(Json.write(out));
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object m, String... path) {
		Object cur = m;
		for (String key : path) {
			Map<String, Object> mm = (Map<String, Object>) cur;
			if (!mm.containsKey(key) || mm.get(key) == null) {
				mm.put(key, new LinkedHashMap<String, Object>());
			}
			cur = mm.get(key);
		}
		return (Map<String, Object>) cur;
	}

	static void add(Map<String, Object> counts, String name, int n) {
		int now = ((Number) counts.getOrDefault(name, 0)).intValue() + n;
		if (now <= 0) {
			counts.remove(name);
		} else {
			counts.put(name, now);
		}
	}

	@SuppressWarnings("unchecked")
	static void addTo(Map<String, Object> slot, String key, String uid) {
		List<Object> list = new ArrayList<>((List<Object>) slot.getOrDefault(key, new ArrayList<>()));
		list.add(uid);
		slot.put(key, list);
	}

	// ---------------------------------------------------------------- JSON

	/** reads and writes the JSON of the data files and the API answers */
	static class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				for (skip(); s.charAt(i) != '}'; skip()) {
					String k = (String) value();
					skip();
					i++; // ':'
					m.put(k, value());
					skip();
					if (s.charAt(i) == ',') {
						i++;
					}
				}
				i++;
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				for (skip(); s.charAt(i) != ']'; skip()) {
					l.add(value());
					skip();
					if (s.charAt(i) == ',') {
						i++;
					}
				}
				i++;
				return l;
			}
			if (c == '"') {
				StringBuilder sb = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					if (s.charAt(i) == '\\') {
						char e = s.charAt(++i);
						sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'u' ? (char) Integer.parseInt(s.substring(i + 1, (i += 4) + 1), 16) : e);
					} else {
						sb.append(s.charAt(i));
					}
				}
				i++;
				return sb.toString();
			}
			int start = i;
			while (i < s.length() && ",}] \r\n\t".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			String w = s.substring(start, i);
			if (w.equals("true") || w.equals("false")) {
				return Boolean.valueOf(w);
			}
			if (w.equals("null")) {
				return null;
			}
			// A number without a dot is read as a Long, so an exponent form such as 1e3 makes
			// Long.valueOf throw, while JSON accepts it as a number.
			return w.contains(".") ? (Object) Double.valueOf(w) : (Object) Long.valueOf(w);
		}

		void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		static String write(Object o) {
			if (o == null) {
				return "null";
			}
			if (o instanceof Map) {
				StringBuilder sb = new StringBuilder("{");
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					sb.append(sb.length() > 1 ? "," : "").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
				}
				return sb.append('}').toString();
			}
			if (o instanceof List) {
				StringBuilder sb = new StringBuilder("[");
				for (Object e : (List<?>) o) {
					sb.append(sb.length() > 1 ? "," : "").append(write(e));
				}
				return sb.append(']').toString();
			}
			if (o instanceof String) {
				return "\"" + ((String) o).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
			}
			if (o instanceof Double && ((Double) o) == Math.floor((Double) o) && !o.toString().contains("E")) {
				return o.toString();
			}
			return String.valueOf(o);
		}
	}
}
