/*
 * Stand-in for the app's server (hosts www./person.sample-service.example and www.app-server.example):
 * a small in-memory HTTP server seeded from stubs/server/data.json, reached through the JVM proxy
 * settings; every reply is computed from its state and the request. Not the real service.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class AppServer implements HttpHandler {
	private static final int PAGE = 10;
	private static final String PHOTO_URL = "http://www.app-server.example/app/photo/";
	private HttpServer server;
	private ExecutorService pool;
	private final JSONObject state;
	private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	private int seq = 100;
	private int moves = 0;

	private AppServer(JSONObject seed) throws JSONException {
		state = seed;
		long now = System.currentTimeMillis();
		JSONObject def = state.getJSONObject("deviceDefaults");
		JSONObject tracks = new JSONObject();
		JSONArray devs = arr("devices");
		for (int i = 0; i < devs.length(); i++) {
			JSONObject d = devs.getJSONObject(i);
			fill(d, def);
			JSONObject owner = acctById(d.getString("owner"));
			for (String k : new String[] {"userName", "userAddress"}) {
				if (owner != null && d.getString(k).length() == 0) d.put(k, k.equals("userName") ? owner.getString("realName") : owner.getString("address"));
				if (d.getJSONObject("car").getString(k).length() == 0) d.getJSONObject("car").put(k, d.getString(k));
			}
			if (owner != null && d.getJSONObject("car").getString("userMobile").length() == 0) d.getJSONObject("car").put("userMobile", owner.getString("mobile"));
			if (!d.has("carId")) d.put("carId", d.getString("devId"));
			if (!d.has("ccDevId")) d.put("ccDevId", d.getString("devId"));
			boolean on = d.getString("onLine").equals("0");
			d.put("reportTime", String.valueOf(on ? now : now - 3 * 3600000L));
			// 48 points, one each 30 minutes, ending at the device's position now (oldest first)
			JSONArray t = new JSONArray();
			double la = Double.parseDouble(d.getString("lat")), ln = Double.parseDouble(d.getString("lng"));
			int dir = i % 2 == 0 ? 1 : -1;
			for (int k = 47; k >= 0; k--) {
				JSONObject p = new JSONObject();
				p.put("lat", num(la - k * 0.0006 * dir + 0.001 * Math.sin(k / 3.0)));
				p.put("lng", num(ln - k * 0.0008 + 0.001 * Math.cos(k / 4.0) - 0.001));
				if (k == 0) {
					p.put("lat", d.getString("lat"));
					p.put("lng", d.getString("lng"));
				}
				p.put("vel", String.valueOf(k % 6 == 0 ? 0 : 15 + (k * 7 + i) % 30));
				p.put("reportTime", String.valueOf(now - k * 1800000L - (on ? 0 : 3 * 3600000L)));
				t.put(p);
			}
			tracks.put(d.getString("devId"), t);
		}
		state.put("tracks", tracks);
		JSONArray al = arr("alarms");
		for (int i = 0; i < al.length(); i++) {
			JSONObject a = al.getJSONObject(i);
			JSONObject d = dev(a.getString("devId"));
			if (!a.has("lat")) a.put("lat", num(Double.parseDouble(d.getString("lat")) + 0.002 * (i % 3 - 1)));
			if (!a.has("lng")) a.put("lng", num(Double.parseDouble(d.getString("lng")) + 0.002 * (i % 2)));
		}
		state.put("sms", new JSONObject());
		state.put("commands", new JSONObject());
	}

	/** Loads the seed, binds 127.0.0.1 on a free port, starts and points the JVM's HTTP proxy at it. */
	public static AppServer start() {
		try {
			String path = System.getProperty("stubserver.data", "stubs/server/data.json");
			AppServer s = new AppServer(new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8")));
			s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			s.server.createContext("/", s);
			s.pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}
			});
			s.server.setExecutor(s.pool);
			s.server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(s.port()));
			System.setProperty("http.nonProxyHosts", "");
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The last code that user_sms.do was asked to send to this mobile (null if none). */
	public synchronized String smsCode(String mobile) {
		return state.optJSONObject("sms").optString(mobile, null);
	}

	/** The ioOrdinals that cmd_sent.do recorded for this device, oldest first. */
	public synchronized List<String> commands(String devId) {
		List<String> l = new ArrayList<String>();
		JSONArray a = state.optJSONObject("commands").optJSONArray(devId);
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.optString(i));
		return l;
	}

	public synchronized void setLatestVersion(int versionCode, String versionName, String url) {
		try {
			state.put("version", new JSONObject().put("versionCode", String.valueOf(versionCode)).put("versionName", versionName).put("url", url));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** The live state (synchronize on this server while reading it from another thread). */
	public JSONObject state() {
		return state;
	}

	public void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		String name = path.substring(path.indexOf("/app/") + 5);
		byte[] body = read(ex.getRequestBody());
		int code = 200;
		String type = "application/json; charset=UTF-8";
		byte[] out;
		try {
			Object r;
			synchronized (this) {
				if (name.startsWith("photo/")) {
					r = photos.get(name.substring(6));
				} else {
					r = call(name, query(uri.getRawQuery()), body);
				}
			}
			if (r == null) {
				code = 404;
				out = "{\"flag\":\"-1\"}".getBytes("UTF-8");
			} else if (r instanceof byte[]) {
				type = "image/png";
				out = (byte[]) r;
			} else {
				if (r instanceof String) type = "text/html; charset=UTF-8";
				out = r.toString().getBytes("UTF-8");
			}
		} catch (Exception e) {
			code = 500;
			out = ("{\"flag\":\"-1\",\"error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private Object call(String name, JSONObject q, byte[] body) throws Exception {
		long now = System.currentTimeMillis();
		JSONObject a, d;
		JSONArray res = new JSONArray();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		String word = q.optString("searchWord").trim();
		int status = q.optInt("status", -1);
		switch (name) {
		case "user/login.do":
			a = acct(q.optString("mobile"));
			d = a == null ? login(q.optString("mobile")) : null;
			if (a == null && d == null) return flag("2");
			if (!(a != null ? a : d).optString("pwd").equals(q.optString("pwd"))) return flag("1");
			if (a == null) return flag("0").put("userId", d.getString("devId")).put("imgUrl", "-1").put("isBound", d.getString("bindMobile").length() == 0 ? "0" : "1");
			if (a.optString("stopped").equals("1")) return flag("3");
			return flag("0").put("userId", a.getString("userId")).put("imgUrl", a.getString("imgUrl")).put("isBound", a.getString("isBound"));
		case "user_isPush.do":
			a = acctById(q.optString("userId"));
			if (a == null) return flag("1");
			a.put("push", "1");
			return flag("0");
		case "user_sms.do":
			state.getJSONObject("sms").put(q.optString("mobile"), q.optString("content"));
			return flag("0");
		case "user_checkMobile.do":
			return flag(acct(q.optString("mobile")) != null ? "1" : "0");
		case "user_register.do":
			if (acct(q.optString("mobile")) != null) return flag("1");
			arr("accounts").put(new JSONObject().put("userId", "u" + (++seq)).put("mobile", q.optString("mobile")).put("pwd", q.optString("pwd"))
					.put("name", "").put("realName", "").put("email", "").put("address", "").put("imgUrl", "-1").put("isBound", "1"));
			return flag("0");
		case "user_rePwd.do":
			a = acct(q.optString("mobile"));
			if (a == null) return flag("1");
			a.put("pwd", q.optString("pwd"));
			return flag("0");
		case "user_updatep.do":
		case "dev/updatePwd.do":
			a = name.startsWith("dev") ? dev(q.optString("devId")) : acctById(q.optString("userId"));
			if (a == null || !a.has("pwd")) return flag("2");
			if (!a.getString("pwd").equals(q.optString("oldPwd"))) return flag("1");
			a.put("pwd", q.optString("newPwd"));
			return flag("0");
		case "user_inf.do":
			a = acctById(q.optString("userId"));
			if (a == null) return flag("1");
			JSONObject r = new JSONObject().put("userId", a.getString("userId"));
			for (String k : new String[] {"email", "name", "realName", "address", "imgUrl"}) r.put(k, a.getString(k));
			return flag("0").put("results", r);
		case "user_edit.do":
			a = acctById(q.optString("userId"));
			if (a == null) return flag("1");
			for (String k : new String[] {"email", "name", "realName", "address"}) a.put(k, q.optString(k));
			return flag("0");
		case "user_photo.do":
			String b = new String(body, "ISO-8859-1");
			int i = b.indexOf("&photos=");
			a = i < 0 ? null : acct(b.substring(b.indexOf("mobile=") + 7, i));
			if (a == null) return flag("1");
			String file = a.getString("userId") + "-" + (++seq) + ".png";
			photos.put(file, b.substring(i + 8).getBytes("ISO-8859-1"));
			a.put("imgUrl", PHOTO_URL + file);
			return flag("0").put("result", PHOTO_URL + file);
		case "app_version.do":
			JSONObject v = state.getJSONObject("version");
			return flag("0").put("versionCode", v.getString("versionCode")).put("versionName", v.getString("versionName")).put("url", v.getString("url"));
		case "tagging_list.do":
			final double la = q.optDouble("lat"), ln = q.optDouble("lng");
			JSONArray pts = arr("points");
			for (int k = 0; k < pts.length(); k++) {
				JSONObject p = pts.getJSONObject(k);
				if (p.getString("type").equals(q.optString("type")) && dist(p, la, ln) <= 50000) rows.add(p);
			}
			Collections.sort(rows, new Comparator<JSONObject>() {
				public int compare(JSONObject x, JSONObject y) {
					return Double.compare(dist(x, la, ln), dist(y, la, ln));
				}
			});
			return flag("0").put("results", page(rows, 0));
		case "act_home.do":
			JSONObject p = find(arr("points"), "mobile", q.optString("mobile"));
			if (p == null) return "<html><head><meta charset=\"UTF-8\"></head><body><p>未找到该商家</p></body></html>";
			return "<html><head><meta charset=\"UTF-8\"><title>" + p.getString("name") + "</title></head><body><h1>" + p.getString("name")
					+ "</h1><p>" + p.getString("address") + "</p><a href=\"tel:" + p.getString("phone") + "\">" + p.getString("phone") + "</a></body></html>";
		case "devManage_newList.do":
			for (JSONObject x : own(q.optString("userId"))) {
				if ((status < 0 || x.getString("status").equals(String.valueOf(status))) && match(x, word)) rows.add(row(x));
			}
			return flag("0").put("results", page(rows, q.optInt("nowSize")));
		case "dev/list.do":
			d = dev(q.optString("devId"));
			if (d != null) res.put(row(d));
			return flag("0").put("results", res);
		case "devManage_uList.do":
		case "devManage_uLists.do":
			List<JSONObject> mine = devsOf(q.optString("mobile"));
			List<JSONObject> all = new ArrayList<JSONObject>(mine);
			if (name.equals("devManage_uLists.do")) all.addAll(sharedTo(q.optString("mobile")));
			for (JSONObject x : all) {
				JSONObject o = new JSONObject().put("devId", x.getString("devId")).put("name", x.getString("devName"));
				if (name.equals("devManage_uLists.do")) o.put("onLine", x.getString("onLine")).put("status", x.getString("status")).put("type", mine.contains(x) ? "0" : "1");
				res.put(o);
			}
			return flag("0").put("results", res);
		case "devManage_addShare.do":
			if (dev(q.optString("devId")) == null) return flag("3");
			if (acct(q.optString("mobile")) == null) return flag("1");
			if (share(q.optString("devId"), q.optString("mobile")) >= 0) return flag("2");
			arr("shares").put(new JSONObject().put("devId", q.optString("devId")).put("mobile", q.optString("mobile")));
			return flag("0");
		case "devManage_delShare.do":
			i = share(q.optString("devId"), q.optString("mobile"));
			if (i < 0) return flag("1");
			arr("shares").remove(i);
			return flag("0");
		case "devManage_shareList.do":
			for (JSONObject x : sharedTo(q.optString("mobile"))) {
				if ((status < 0 || x.getString("status").equals(String.valueOf(status))) && match(x, word)) {
					a = acctById(x.getString("owner"));
					rows.add(new JSONObject().put("pic", x.getString("pic")).put("imei", x.getString("imei")).put("carNum", x.getJSONObject("car").getString("carNum"))
							.put("devName", x.getString("devName")).put("mobile", a == null ? "" : a.getString("mobile")).put("status", x.getString("status")).put("devId", x.getString("devId")));
				}
			}
			return flag("0").put("results", page(rows, q.optInt("nowSize")));
		case "devManage_userList.do":
			List<JSONObject> owned = devsOf(q.optString("mobile"));
			JSONArray sh = arr("shares");
			for (int k = 0; k < sh.length(); k++) {
				d = dev(sh.getJSONObject(k).getString("devId"));
				a = acct(sh.getJSONObject(k).getString("mobile"));
				String f = q.optString("devId", "-1");
				if (!owned.contains(d) || !(f.equals("-1") || f.equals(d.getString("devId")))) continue;
				String un = a == null ? "" : a.getString("name");
				if (match(d, word) || un.contains(word) || a != null && a.getString("mobile").contains(word)) {
					rows.add(new JSONObject().put("pic", d.getString("pic")).put("imei", d.getString("imei")).put("devName", d.getString("devName"))
							.put("userName", un).put("mobile", sh.getJSONObject(k).getString("mobile")).put("devId", d.getString("devId")));
				}
			}
			return flag("0").put("results", page(rows, q.optInt("nowSize")));
		case "devManage_newDetail.do":
			d = dev(q.optString("devId"));
			if (d == null) d = find(arr("devices"), "carId", q.optString("carId"));
			if (d == null) return flag("1");
			a = acctById(d.getString("owner"));
			JSONObject basic = new JSONObject().put("userMobile", a == null ? "" : a.getString("mobile"));
			for (String k : new String[] {"imei", "sim", "devName", "userName", "userAddress", "addTime", "limitTime", "status"}) basic.put(k, d.getString(k));
			return flag("0").put("devId", d.getString("devId")).put("carId", d.getString("carId")).put("ccDevId", d.getString("ccDevId")).put("conStatue", d.getString("conStatue"))
					.put("basic", basic).put("vars", new JSONObject(d.getJSONObject("vars").toString())).put("car", new JSONObject(d.getJSONObject("car").toString()));
		case "devManage_editNewDetail.do":
			JSONObject data = q.getJSONObject("data");
			d = dev(data.optString("devId"));
			if (d == null) return flag("1");
			for (String k : new String[] {"devName", "userName", "userAddress"}) d.put(k, data.getJSONObject("basic").getString(k));
			d.put("vars", data.getJSONObject("vars"));
			d.put("car", data.getJSONObject("car"));
			return flag("0");
		case "cmd_sent.do":
			if (dev(q.optString("devId")) == null) return flag("1");
			JSONObject c = state.getJSONObject("commands");
			if (!c.has(q.optString("devId"))) c.put(q.optString("devId"), new JSONArray());
			c.getJSONArray(q.optString("devId")).put(q.optString("ioOrdinal"));
			return flag("0");
		case "alarm_list.do":
			List<JSONObject> devs = own(q.optString("userId"));
			int t = q.optInt("alarmType", -1);
			String kind = t >= 0 ? arr("alarmKinds").optString(t) : null;
			JSONArray al = arr("alarms");
			for (int k = 0; k < al.length(); k++) {
				JSONObject x = al.getJSONObject(k);
				d = dev(x.getString("devId"));
				String f = q.optString("devId", "-1");
				if (devs.contains(d) && (f.equals("-1") || f.equals(x.getString("devId"))) && (kind == null || kind.equals(x.getString("alarmType")))) {
					rows.add(new JSONObject(x.toString()).put("devName", d.getString("devName")));
				}
			}
			Collections.sort(rows, new Comparator<JSONObject>() {
				public int compare(JSONObject x, JSONObject y) {
					return Long.compare(Long.parseLong(y.optString("alarmTime")), Long.parseLong(x.optString("alarmTime")));
				}
			});
			return flag("0").put("results", page(rows, q.optInt("nowSize")));
		case "alarm_deal.do":
			for (String id : q.optString("ids").split(",")) {
				JSONObject x = find(arr("alarms"), "alarmId", id.trim());
				if (x != null) x.put("status", "1");
			}
			return flag("0");
		case "fence_list.do":
			JSONArray fs = arr("fences");
			for (int k = 0; k < fs.length(); k++) {
				JSONObject f = fs.getJSONObject(k);
				if (!f.getString("userId").equals(q.optString("userId"))) continue;
				JSONArray dl = new JSONArray();
				for (int m = 0; m < f.getJSONArray("devIds").length(); m++) {
					d = dev(f.getJSONArray("devIds").getString(m));
					JSONObject o = pos(d);
					o.put("onLine", d.getString("onLine"));
					dl.put(o);
				}
				res.put(new JSONObject().put("fenceId", f.getString("fenceId")).put("name", f.getString("name")).put("latlng", f.getString("latlng"))
						.put("alarmType", f.getString("alarmType")).put("status", f.getString("status")).put("devList", dl));
			}
			return flag("0").put("results", res);
		case "fence_add.do":
			JSONObject f = q.optInt("op") == 0 ? null : find(arr("fences"), "fenceId", q.optString("fenceId"));
			if (f == null) {
				if (q.optInt("op") != 0) return flag("1");
				f = new JSONObject().put("fenceId", "f" + (++seq)).put("userId", q.optString("userId")).put("devIds", new JSONArray());
				arr("fences").put(f);
			}
			for (String k : new String[] {"name", "latlng", "alarmType", "status"}) f.put(k, q.optString(k));
			return flag("0");
		case "fence_del.do":
			i = index(arr("fences"), "fenceId", q.optString("fenceId"));
			if (i < 0) return flag("1");
			arr("fences").remove(i);
			return flag("0");
		case "fence_boundDev.do":
			f = find(arr("fences"), "fenceId", q.optString("fenceId"));
			if (f == null) return flag("1");
			for (String id : q.optString("devId").split(",")) {
				JSONArray ids = f.getJSONArray("devIds");
				int at = indexOf(ids, id.trim());
				if (q.optString("op").equals("add") && at < 0 && dev(id.trim()) != null) ids.put(id.trim());
				if (q.optString("op").equals("del") && at >= 0) ids.remove(at);
			}
			return flag("0");
		case "devLocate_real.do":
			String ids = q.optString("devIds");
			if (ids.equals("-1")) {
				a = acctById(q.optString("userId"));
				if (a != null) {
					rows.addAll(own(a.getString("userId")));
					rows.addAll(sharedTo(a.getString("mobile")));
				} else if (dev(q.optString("userId")) != null) {
					rows.add(dev(q.optString("userId")));
				}
			} else {
				for (String id : ids.split(",")) {
					if (dev(id.trim()) != null) rows.add(dev(id.trim()));
				}
			}
			moves++;
			for (JSONObject x : rows) {
				if (x.getString("onLine").equals("0")) {
					x.put("lat", num(Double.parseDouble(x.getString("lat")) + 0.0003));
					x.put("lng", num(Double.parseDouble(x.getString("lng")) + 0.0004));
					x.put("vel", String.valueOf(20 + moves * 7 % 40));
					x.put("reportTime", String.valueOf(now));
					state.getJSONObject("tracks").getJSONArray(x.getString("devId")).put(new JSONObject().put("lat", x.getString("lat"))
							.put("lng", x.getString("lng")).put("vel", x.getString("vel")).put("reportTime", x.getString("reportTime")));
				}
				res.put(pos(x).put("isOnLine", x.getString("onLine")));
			}
			return flag("0").put("results", res);
		case "devLocate_his.do":
			d = dev(q.optString("devId"));
			long from = time(q.optString("startTime")), to = time(q.optString("endTime"));
			if (d == null || from < 0 || to < 0) return flag("1");
			JSONArray tr = state.getJSONObject("tracks").getJSONArray(d.getString("devId"));
			for (int k = 0; k < tr.length(); k++) {
				long rt = Long.parseLong(tr.getJSONObject(k).getString("reportTime"));
				if (rt >= from && rt <= to) {
					res.put(new JSONObject(tr.getJSONObject(k).toString()).put("devId", d.getString("devId")).put("devName", d.getString("devName"))
							.put("carNum", d.getJSONObject("car").getString("carNum")).put("status", d.getString("status")));
				}
			}
			return flag("0").put("results", res);
		case "dev/bindDev.do":
			String mob = q.optString("mobile");
			a = acct(mob);
			d = login(q.optString("imei"));
			JSONObject rep = new JSONObject().put("mobile", mob).put("isReg", a == null ? "0" : "1").put("userId", a == null ? "" : a.getString("userId"));
			if (d != null) {
				// the device-login screen binding a mobile to its device
				rep.put("devId", d.getString("devId")).put("name", d.getString("devName"));
				if (d.getString("bindMobile").length() > 0) return rep.put("flag", "1").put("mobile", d.getString("bindMobile"));
				if (a != null && d.getString("owner").length() > 0 && !d.getString("owner").equals(a.getString("userId"))) return rep.put("flag", "2");
				d.put("bindMobile", mob);
				if (a != null) d.put("owner", a.getString("userId"));
				return rep.put("flag", "0");
			}
			d = find(arr("devices"), "imei", q.optString("imei"));
			rep.put("devId", d == null ? "" : d.getString("devId")).put("name", d == null ? "" : d.getString("devName"));
			if (d == null) return rep.put("flag", "3");
			if (a == null) return rep.put("flag", "4");
			if (d.getString("owner").equals(a.getString("userId"))) return rep.put("flag", "1");
			if (d.getString("owner").length() > 0) return rep.put("flag", "2");
			d.put("owner", a.getString("userId"));
			return rep.put("flag", "0");
		case "dev/unBindDev.do":
			d = dev(q.optString("devId"));
			if (d == null || !d.getString("owner").equals(q.optString("userId"))) return flag("1");
			d.put("owner", "");
			for (i = arr("shares").length() - 1; i >= 0; i--) {
				if (arr("shares").getJSONObject(i).getString("devId").equals(d.getString("devId"))) arr("shares").remove(i);
			}
			fs = arr("fences");
			for (int k = 0; k < fs.length(); k++) {
				i = indexOf(fs.getJSONObject(k).getJSONArray("devIds"), d.getString("devId"));
				if (i >= 0) fs.getJSONObject(k).getJSONArray("devIds").remove(i);
			}
			return flag("0");
		default:
			return null;
		}
	}

	private JSONArray arr(String k) throws JSONException {
		return state.getJSONArray(k);
	}

	private static JSONObject flag(String f) throws JSONException {
		return new JSONObject().put("flag", f);
	}

	private static String num(double v) {
		return String.format(Locale.US, "%.6f", v);
	}

	private static JSONObject find(JSONArray a, String k, String v) {
		int i = index(a, k, v);
		return i < 0 ? null : a.optJSONObject(i);
	}

	private static int index(JSONArray a, String k, String v) {
		for (int i = 0; i < a.length(); i++) {
			if (a.optJSONObject(i).optString(k).equals(v)) return i;
		}
		return -1;
	}

	private static int indexOf(JSONArray a, String v) {
		for (int i = 0; i < a.length(); i++) {
			if (a.optString(i).equals(v)) return i;
		}
		return -1;
	}

	/** Fills the keys that the seed left out of o (one level into nested objects). */
	private static void fill(JSONObject o, JSONObject def) throws JSONException {
		for (Iterator<String> it = def.keys(); it.hasNext();) {
			String k = it.next();
			Object v = def.get(k);
			if (v instanceof JSONObject) {
				if (!o.has(k)) o.put(k, new JSONObject());
				fill(o.getJSONObject(k), (JSONObject) v);
			} else if (!o.has(k)) {
				o.put(k, v);
			}
		}
	}

	/** Phone accounts by mobile. */
	private JSONObject acct(String mobile) throws JSONException {
		return find(arr("accounts"), "mobile", mobile);
	}

	private JSONObject acctById(String userId) throws JSONException {
		return userId.length() == 0 ? null : find(arr("accounts"), "userId", userId);
	}

	private JSONObject dev(String devId) throws JSONException {
		return find(arr("devices"), "devId", devId);
	}

	/** A device that can log in with its IMEI. */
	private JSONObject login(String imei) throws JSONException {
		JSONObject d = find(arr("devices"), "imei", imei);
		return d != null && d.has("pwd") ? d : null;
	}

	private List<JSONObject> own(String userId) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = arr("devices");
		for (int i = 0; userId.length() > 0 && i < a.length(); i++) {
			if (a.getJSONObject(i).getString("owner").equals(userId)) l.add(a.getJSONObject(i));
		}
		return l;
	}

	/** The devices of an account, or a device login's own device. */
	private List<JSONObject> devsOf(String mobile) throws JSONException {
		JSONObject a = acct(mobile);
		if (a != null) return own(a.getString("userId"));
		List<JSONObject> l = new ArrayList<JSONObject>();
		if (login(mobile) != null) l.add(login(mobile));
		return l;
	}

	private List<JSONObject> sharedTo(String mobile) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = arr("shares");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("mobile").equals(mobile)) l.add(dev(a.getJSONObject(i).getString("devId")));
		}
		return l;
	}

	private int share(String devId, String mobile) throws JSONException {
		JSONArray a = arr("shares");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("devId").equals(devId) && a.getJSONObject(i).getString("mobile").equals(mobile)) return i;
		}
		return -1;
	}

	private static boolean match(JSONObject d, String word) throws JSONException {
		return d.getString("devName").contains(word) || d.getString("imei").contains(word) || d.getString("sim").contains(word)
				|| d.getJSONObject("car").getString("carNum").contains(word);
	}

	/** A row of devManage_newList.do / dev/list.do. */
	private static JSONObject row(JSONObject d) throws JSONException {
		JSONObject r = new JSONObject();
		for (String k : new String[] {"pic", "imei", "sim", "devName", "conStatue", "status", "devId", "carId", "ccDevId"}) r.put(k, d.getString(k));
		return r.put("brand", d.getJSONObject("car").getString("brand")).put("type", d.getJSONObject("car").getString("carNum"))
				.put("carModel", d.getJSONObject("car").getString("carModel"));
	}

	/** A device's current position with the info-window fields. */
	private static JSONObject pos(JSONObject d) throws JSONException {
		JSONObject r = new JSONObject().put("carNum", d.getJSONObject("car").getString("carNum"));
		for (String k : new String[] {"devId", "devName", "status", "vel", "reportTime", "lat", "lng"}) r.put(k, d.getString(k));
		return r;
	}

	private static JSONArray page(List<JSONObject> rows, int from) {
		JSONArray a = new JSONArray();
		for (int i = Math.max(from, 0); i < rows.size() && i < from + PAGE; i++) a.put(rows.get(i));
		return a;
	}

	private static double dist(JSONObject p, double lat, double lng) {
		double la = Math.toRadians(Double.parseDouble(p.optString("lat"))), lb = Math.toRadians(lat);
		double dl = Math.toRadians(Double.parseDouble(p.optString("lng")) - lng);
		double h = Math.pow(Math.sin((la - lb) / 2), 2) + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(dl / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static long time(String s) {
		for (String f : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
			try {
				SimpleDateFormat fmt = new SimpleDateFormat(f, Locale.US);
				fmt.setLenient(false);
				return fmt.parse(s.trim()).getTime();
			} catch (Exception e) {
				// try the next form
			}
		}
		return -1;
	}

	private static JSONObject query(String raw) throws Exception {
		if (raw != null) {
			for (String kv : raw.split("&")) {
				if (kv.startsWith("data=")) return new JSONObject(URLDecoder.decode(kv.substring(5), "UTF-8"));
			}
		}
		return new JSONObject();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
		return b.toByteArray();
	}
}
