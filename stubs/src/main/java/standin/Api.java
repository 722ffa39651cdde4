// Stand-in for the app's backend servers, their answers: every path the app calls, on any of its
// hosts, in the JSON shape the app's parsers read ({"code":200,"msg":"success","data":...}; the
// index.php paths answer {"success":true,...}). It starts from the data folder stubs/data
// (menu, columns, news, albums, stations, adverts, app update, comments, users), pages lists by
// page/per_page, stores and lists back comments, tips, uploads, favourites, avatars, client
// registrations and users, and deletes what is deleted. Images are solid PNGs it draws itself.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Api {

	/** One request as the server read it. */
	static final class Request {
		String method;
		String host;
		String path;
		boolean local;
		Map<String, String> query = new LinkedHashMap<>();
		Map<String, String> form = new LinkedHashMap<>();
		Map<String, Part> files = new LinkedHashMap<>();

		/** A body field, else a query parameter, else "". */
		String param(String name) {
			String value = form.get(name);
			if (value == null) {
				value = query.get(name);
			}
			return value == null ? "" : value;
		}
	}

	static final class Part {
		final String fileName;
		final byte[] data;

		Part(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(int status, String json) {
			return new Reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}
	}

	private final JSONArray menu;
	private final JSONObject columns;
	private final JSONObject news;
	private final JSONObject albums;
	private final JSONObject stations;
	private final JSONArray adverts;
	private final JSONObject app;
	/** Comments by the id of what they are on, newest first. */
	private final Map<String, List<JSONObject>> comments = new HashMap<>();
	private final List<JSONObject> users = new ArrayList<>();
	/** Favourite ids by uid, newest first. */
	private final Map<String, List<String>> favorites = new HashMap<>();
	private final List<JSONObject> tips = new ArrayList<>();
	private final List<JSONObject> uploads = new ArrayList<>();
	private final List<JSONObject> clients = new ArrayList<>();
	private final List<JSONObject> avatars = new ArrayList<>();
	/** Uploaded bytes by the path they are served at. */
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, byte[]> pictures = new HashMap<>();
	private int sequence = 1;

	Api() throws IOException, JSONException {
		menu = new JSONArray(resource("menu.json"));
		columns = new JSONObject(resource("columns.json"));
		news = new JSONObject(resource("news.json"));
		albums = new JSONObject(resource("albums.json"));
		stations = new JSONObject(resource("stations.json"));
		adverts = new JSONArray(resource("adverts.json"));
		app = new JSONObject(resource("app.json"));
		JSONObject shipped = new JSONObject(resource("comments.json"));
		for (Iterator<String> it = shipped.keys(); it.hasNext(); ) {
			String id = it.next();
			JSONArray list = shipped.getJSONArray(id);
			for (int i = 0; i < list.length(); i++) {
				commentsOn(id).add(list.getJSONObject(i));
			}
		}
		JSONArray people = new JSONArray(resource("users.json"));
		for (int i = 0; i < people.length(); i++) {
			JSONObject user = people.getJSONObject(i);
			JSONArray favs = (JSONArray) user.remove("favorites");
			JSONArray own = (JSONArray) user.remove("tips");
			List<String> ids = favoritesOf(user.getString("uid"));
			for (int j = 0; favs != null && j < favs.length(); j++) {
				ids.add(favs.getString(j));
			}
			for (int j = 0; own != null && j < own.length(); j++) {
				JSONObject tip = own.getJSONObject(j);
				tip.put("uid", user.getString("uid"));
				tip.put("files", new JSONArray());
				tips.add(0, tip);
			}
			users.add(user);
		}
	}

	private static String resource(String name) throws IOException {
		try (InputStream in = Api.class.getClassLoader().getResourceAsStream("standin/data/" + name)) {
			if (in == null) {
				throw new IOException("missing data file " + name);
			}
			return new String(Backend.readAll(in), StandardCharsets.UTF_8);
		}
	}

	synchronized Reply handle(Request r) {
		try {
			String[] s = r.path.replaceAll("^/+|/+$", "").split("/+");
			String first = s[0];
			String get = r.method.equals("GET") ? first : "";
			String post = r.method.equals("POST") ? first : "";
			if (r.local && r.path.startsWith("/standin/stored/")) {
				return Reply.json(200, stored(s[2]).toString());
			} else if (first.equals("index.php")) {
				return indexPhp(r);
			} else if (get.equals("menu")) {
				return ok(menu);
			} else if (get.equals("columns") && s.length == 2) {
				return column(r, s[1]);
			} else if (get.equals("news") && s.length == 2) {
				return newsDetail(r, s[1]);
			} else if (get.equals("albums") && s.length == 2 && s[1].equals("recommend")) {
				return recommend();
			} else if (get.equals("albums") && s.length == 2) {
				return album(s[1]);
			} else if (get.equals("comments") && s.length == 2) {
				return commentList(r, s[1]);
			} else if (post.equals("comments") && s.length == 1) {
				return postComment(r);
			} else if (first.equals("user") && s.length >= 2) {
				return user(r, s);
			} else if (post.equals("client")) {
				return client(r);
			} else if (post.equals("me") && s.length == 2 && s[1].equals("avatar")) {
				return avatar(r);
			} else if (get.equals("avatars") || get.equals("files")) {
				byte[] data = files.get(r.path);
				return data == null ? error(404, "no file " + r.path) : new Reply(200, "application/octet-stream", data);
			} else if (get.equals("advert")) {
				return ok(adverts);
			} else if (get.equals("app") && s.length == 1) {
				return appUpdate(r);
			} else if (get.equals("app") && s.length == 2 && app.getString("url").endsWith("/" + s[1])) {
				return new Reply(200, "application/vnd.android.package-archive", apk(app.getInt("size")));
			} else if (get.equals("stations")) {
				JSONArray list = stations.optJSONArray(r.param("type"));
				return list == null ? error(404, "no stations of type " + r.param("type")) : ok(list);
			} else if (get.equals("img") && s.length >= 3) {
				return image(s[1], s[2]);
			} else if (get.equals("h5") && s.length == 2) {
				return new Reply(200, "text/html; charset=utf-8",
						resource("h5/" + s[1].replaceAll("[^a-z0-9_-]", "") + ".html").getBytes(StandardCharsets.UTF_8));
			}
			return error(404, "no such path: " + r.method + " " + r.path);
		} catch (IOException | JSONException | RuntimeException e) {
			return error(e instanceof IOException ? 404 : 500, String.valueOf(e));
		}
	}

	// ---- news, columns, albums ----

	private Reply column(Request r, String id) throws JSONException {
		JSONObject column = columns.optJSONObject(id);
		if (column == null) {
			return error(404, "no column " + id);
		}
		boolean isAlbums = column.getString("kind").equals("albums");
		String region = r.param("region_id");
		JSONArray all = items(column.getJSONArray("list"), isAlbums, region);
		JSONObject data = new JSONObject();
		data.put("list", page(all, r));
		data.put("hot", items(column.optJSONArray("hot"), isAlbums, region));
		data.put("total", all.length());
		return ok(data);
	}

	/** The list entries of the given ids, of the region when one is asked for. */
	private JSONArray items(JSONArray ids, boolean isAlbums, String region) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject entry = (isAlbums ? albums : news).getJSONObject(ids.getString(i));
			if (region.isEmpty() || region.equals(entry.optString("region_id"))) {
				out.put(isAlbums ? albumItem(entry) : newsItem(entry));
			}
		}
		return out;
	}

	private JSONObject newsItem(JSONObject n) throws JSONException {
		JSONObject item = new JSONObject();
		for (String key : new String[] {"id", "type", "title", "thumb", "intro", "region_id"}) {
			item.put(key, n.optString(key));
		}
		item.put("comments", String.valueOf(commentsOn(n.getString("id")).size()));
		item.put("create_at", time(n.getLong("created_at") * 1000));
		return item;
	}

	private JSONObject albumItem(JSONObject a) throws JSONException {
		JSONObject item = new JSONObject();
		for (String key : new String[] {"id", "thumb", "intro", "width", "height", "region_id"}) {
			item.put(key, a.optString(key));
		}
		item.put("type", "album");
		item.put("title", a.getString("name"));
		item.put("comments", String.valueOf(commentsOn(a.getString("id")).size()));
		item.put("create_at", "");
		return item;
	}

	private Reply newsDetail(Request r, String id) throws JSONException {
		JSONObject n = news.optJSONObject(id);
		if (n == null) {
			return error(404, "no news " + id);
		}
		JSONObject detail = new JSONObject(n.toString());
		detail.put("comments", String.valueOf(commentsOn(id).size()));
		detail.put("is_favorite", favoritesOf(r.param("token")).contains(id) ? "1" : "0");
		return ok(detail);
	}

	private Reply album(String id) throws JSONException {
		JSONObject a = albums.optJSONObject(id);
		if (a == null) {
			return error(404, "no album " + id);
		}
		JSONObject detail = new JSONObject(a.toString());
		detail.put("comment", String.valueOf(commentsOn(id).size()));
		detail.put("favorites", String.valueOf(favoriteCount(id)));
		return ok(detail);
	}

	/** Up to six albums outside the gov columns, most favoured first. */
	private Reply recommend() throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (Iterator<String> it = albums.keys(); it.hasNext(); ) {
			JSONObject a = albums.getJSONObject(it.next());
			if (a.optString("region_id").isEmpty()) {
				list.add(a);
			}
		}
		list.sort((a, b) -> {
			int byFavorites = Integer.compare(favoriteCount(b.optString("id")), favoriteCount(a.optString("id")));
			return byFavorites != 0 ? byFavorites : a.optString("id").compareTo(b.optString("id"));
		});
		JSONArray out = new JSONArray();
		for (JSONObject a : list.subList(0, Math.min(6, list.size()))) {
			out.put(new JSONObject().put("id", a.getString("id")).put("thumb", a.getString("thumb"))
					.put("title", a.getString("name")));
		}
		return ok(out);
	}

	// ---- comments ----

	private Reply commentList(Request r, String id) throws JSONException {
		if (!news.has(id) && !albums.has(id)) {
			return error(404, "nothing to comment with id " + id);
		}
		return ok(page(new JSONArray(commentsOn(id)), r));
	}

	private Reply postComment(Request r) throws JSONException {
		JSONObject user = userOf(r.param("token"));
		String id = r.param("id");
		if (user == null) {
			return error(401, "sign in to comment");
		} else if (!news.has(id) && !albums.has(id)) {
			return error(404, "nothing to comment with id " + id);
		} else if (r.param("content").trim().isEmpty()) {
			return error(400, "empty comment");
		}
		JSONObject comment = new JSONObject();
		comment.put("id", "c" + (1000 + sequence++));
		comment.put("uid", user.getString("uid"));
		comment.put("username", user.getString("username"));
		comment.put("avatar", user.optString("avatar"));
		comment.put("content", r.param("content"));
		comment.put("client", r.param("client"));
		comment.put("create_at", time(System.currentTimeMillis()));
		commentsOn(id).add(0, comment);
		return ok(comment);
	}

	private List<JSONObject> commentsOn(String id) {
		return comments.computeIfAbsent(id, k -> new ArrayList<>());
	}

	// ---- the user's own things, sign-in ----

	private Reply user(Request r, String[] s) throws JSONException {
		String what = s[1];
		String method = r.method;
		if (method.equals("POST") && s.length == 2 && (what.equals("login") || what.equals("register"))) {
			return signIn(r, what.equals("register"));
		}
		JSONObject user = userOf(r.param("token"));
		if (user == null) {
			return error(401, "sign in first");
		}
		String uid = user.getString("uid");
		if (method.equals("GET") && s.length == 2 && what.equals("comments")) {
			List<JSONObject> mine = new ArrayList<>();
			for (Map.Entry<String, List<JSONObject>> e : comments.entrySet()) {
				for (JSONObject c : e.getValue()) {
					if (uid.equals(c.optString("uid"))) {
						JSONObject on = news.has(e.getKey()) ? news.getJSONObject(e.getKey()) : null;
						mine.add(new JSONObject(c.toString()).put("news_id", e.getKey())
								.put("title", on == null ? "" : on.getString("title")));
					}
				}
			}
			mine.sort((a, b) -> b.optString("create_at").compareTo(a.optString("create_at")));
			return ok(page(new JSONArray(mine), r));
		} else if (method.equals("GET") && s.length == 2 && what.equals("favorites")) {
			JSONArray list = new JSONArray();
			for (String id : favoritesOf(uid)) {
				list.put(albums.has(id) ? albumItem(albums.getJSONObject(id)) : newsItem(news.getJSONObject(id)));
			}
			return ok(page(list, r));
		} else if (what.equals("favorites") && s.length == 3) {
			String id = s[2];
			List<String> mine = favoritesOf(uid);
			if (method.equals("POST") && (news.has(id) || albums.has(id))) {
				if (!mine.contains(id)) {
					mine.add(0, id);
				}
				return ok(new JSONObject().put("id", id));
			} else if (method.equals("DELETE") && mine.remove(id)) {
				return ok(new JSONObject().put("id", id));
			}
			return error(404, "no favourite " + id);
		} else if (method.equals("GET") && s.length == 2 && what.equals("baoliaos")) {
			JSONArray list = new JSONArray();
			for (JSONObject tip : tips) {
				if (uid.equals(tip.getString("uid"))) {
					list.put(tip);
				}
			}
			return ok(page(list, r));
		} else if (method.equals("POST") && s.length == 2 && what.equals("baoliao")) {
			if (r.param("content").trim().isEmpty()) {
				return error(400, "empty tip");
			}
			JSONObject tip = addTip(uid, r);
			int i = 0;
			for (Map.Entry<String, Part> file : r.files.entrySet()) {
				Part part = file.getValue();
				addUpload(uid, tip, part.fileName.matches("(?i).*\\.(jpe?g|png|bmp|gif)") ? "image" : "video",
						part.fileName, part.data);
				i++;
			}
			return ok(new JSONObject().put("id", tip.getString("id")).put("files", i));
		}
		return error(404, "no such path: " + method + " " + r.path);
	}

	private Reply signIn(Request r, boolean register) throws JSONException {
		String name = r.param("username").trim();
		String password = r.param("password");
		if (name.isEmpty() || password.isEmpty()) {
			return error(400, "name and password needed");
		}
		JSONObject user = null;
		for (JSONObject u : users) {
			if (u.getString("username").equals(name)) {
				user = u;
			}
		}
		if (register) {
			if (user != null) {
				return error(409, "name taken: " + name);
			}
			user = new JSONObject().put("uid", String.valueOf(90001 + users.size())).put("username", name)
					.put("password", password).put("avatar", "");
			users.add(user);
		} else if (user == null || !user.getString("password").equals(password)) {
			return error(401, "wrong name or password");
		}
		return ok(new JSONObject().put("uid", user.getString("uid")).put("username", name)
				.put("avatar", user.optString("avatar")));
	}

	private JSONObject userOf(String uid) throws JSONException {
		for (JSONObject u : users) {
			if (u.getString("uid").equals(uid)) {
				return u;
			}
		}
		return null;
	}

	private List<String> favoritesOf(String uid) {
		return favorites.computeIfAbsent(uid, k -> new ArrayList<>());
	}

	private int favoriteCount(String id) {
		int count = 0;
		for (List<String> ids : favorites.values()) {
			count += ids.contains(id) ? 1 : 0;
		}
		return count;
	}

	private JSONObject addTip(String uid, Request r) throws JSONException {
		String content = r.param("content");
		String title = r.param("title").isEmpty() ? content.substring(0, Math.min(20, content.length())) : r.param("title");
		JSONObject tip = new JSONObject();
		tip.put("id", "t" + (1000 + sequence++));
		tip.put("uid", uid);
		tip.put("title", title);
		tip.put("content", content);
		tip.put("client", r.param("client"));
		tip.put("name", r.param("name"));
		tip.put("tel", r.param("tel"));
		tip.put("status", "2");
		tip.put("create_at", time(System.currentTimeMillis()));
		tip.put("files", new JSONArray());
		tips.add(0, tip);
		return tip;
	}

	private JSONObject addUpload(String uid, JSONObject tip, String type, String fileName, byte[] data)
			throws JSONException {
		String id = "f" + (1000 + sequence++);
		String path = "/files/" + id + "/" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(path, data);
		JSONObject upload = new JSONObject();
		upload.put("id", id);
		upload.put("uid", uid);
		upload.put("tip_id", tip.getString("id"));
		upload.put("type", type);
		upload.put("filename", fileName);
		upload.put("size", data.length);
		upload.put("md5", md5(data));
		upload.put("url", "http://upload.newsapp.example" + path);
		uploads.add(upload);
		tip.getJSONArray("files").put(upload.getString("url"));
		return upload;
	}

	/** index.php: tips sent with a uid, file uploads for them, deleting them, push messages. */
	private Reply indexPhp(Request r) throws JSONException {
		String action = r.param("action");
		if (action.equals("msg")) {
			return pushMessage(r.param("type"), r.param("id"));
		}
		JSONObject user = userOf(r.param("uid"));
		if (user == null) {
			return plain(401, false, "sign in first", null);
		}
		String uid = user.getString("uid");
		JSONObject tip = null;
		for (JSONObject t : tips) {
			if (t.getString("id").equals(r.param("id")) && t.getString("uid").equals(uid)) {
				tip = t;
			}
		}
		if (action.equals("baoliaosave")) {
			if (r.param("content").trim().isEmpty()) {
				return plain(400, false, "empty tip", null);
			}
			return plain(200, true, "saved", new JSONObject().put("id", addTip(uid, r).getString("id")));
		} else if (action.equals("upload")) {
			if (tip == null) {
				return plain(404, false, "no tip " + r.param("id"), null);
			} else if (r.files.isEmpty()) {
				return plain(400, false, "no file", null);
			}
			Part part = r.files.values().iterator().next();
			String name = r.param("filename").isEmpty() ? part.fileName : r.param("filename");
			JSONObject upload = addUpload(uid, tip, r.param("type"), name, part.data);
			return plain(200, true, "uploaded", new JSONObject().put("id", upload.getString("id"))
					.put("url", upload.getString("url")));
		} else if (action.equals("baoliaodelete")) {
			if (tip == null) {
				return plain(404, false, "no tip " + r.param("id"), null);
			}
			tips.remove(tip);
			return plain(200, true, "deleted", null);
		}
		return plain(404, false, "no action " + action, null);
	}

	/** A pushed item: type "3" is a video (with area_id), the others news. */
	private Reply pushMessage(String type, String id) throws JSONException {
		JSONObject n = news.optJSONObject(id);
		if (n == null) {
			return error(404, "no news " + id);
		}
		JSONArray videos = n.optJSONArray("videos");
		String path1 = videos != null && videos.length() > 0 ? videos.getJSONObject(0).getString("path") : "";
		String path2 = videos != null && videos.length() > 1 ? videos.getJSONObject(1).getString("path") : path1;
		JSONObject info = new JSONObject();
		info.put("id", id);
		info.put("title", n.getString("title"));
		info.put("intro", n.getString("intro"));
		info.put("date", time(n.getLong("created_at") * 1000));
		info.put("comment", String.valueOf(commentsOn(id).size()));
		info.put("url", n.getString("wap_url"));
		info.put("videotype", n.getString("type"));
		info.put("isfavor", "0");
		info.put("area_id", n.optString("region_id"));
		info.put("image", n.getString("thumb"));
		info.put("path1", path1);
		info.put("path2", path2);
		info.put("type", type);
		return ok(new JSONObject().put("info", info));
	}

	private Reply client(Request r) throws JSONException, IOException {
		String origin = r.param("origin_id");
		if (origin.isEmpty()) {
			return error(400, "origin_id needed");
		}
		JSONObject client = new JSONObject();
		for (String key : new String[] {"origin_id", "model", "app_version", "client_type", "sdk_version", "user_id",
				"push_client"}) {
			client.put(key, r.param(key));
		}
		client.put("hash_id", md5(origin.getBytes(StandardCharsets.UTF_8)));
		for (Iterator<JSONObject> it = clients.iterator(); it.hasNext(); ) {
			if (it.next().getString("origin_id").equals(origin)) {
				it.remove();
			}
		}
		clients.add(client);
		return ok(new JSONObject().put("hash_id", client.getString("hash_id")));
	}

	private Reply avatar(Request r) throws JSONException {
		JSONObject user = userOf(r.param("token"));
		if (user == null) {
			return error(401, "sign in first");
		} else if (r.files.isEmpty()) {
			return error(400, "no file");
		}
		byte[] data = r.files.values().iterator().next().data;
		String path = "/avatars/" + user.getString("uid") + "/" + (sequence++) + ".png";
		files.put(path, data);
		String url = "http://img.upload-api.example" + path;
		user.put("avatar", url);
		avatars.add(new JSONObject().put("uid", user.getString("uid")).put("image_url", url).put("size", data.length)
				.put("md5", md5(data)));
		return ok(new JSONObject().put("image_url", url));
	}

	// ---- app update, images ----

	private Reply appUpdate(Request r) throws JSONException {
		JSONObject data = new JSONObject(app.toString());
		data.remove("size");
		data.put("status", compareVersions(r.param("v"), app.getString("version")) < 0 ? "1" : "0");
		return ok(data);
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parseInt(x[i]) : 0;
			int q = i < y.length ? parseInt(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The update's package: size bytes that stand for it. */
	private static byte[] apk(int size) {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			data[i] = (byte) (i * 31 + 7);
		}
		// An Android package is a ZIP archive, but these bytes only begin with the ZIP signature
		// "PK" followed by a fill pattern, so the download is no valid archive and cannot be
		// installed.
		data[0] = 'P';
		data[1] = 'K';
		return data;
	}

	/** /img/{w}x{h}/{rrggbb}/...: a solid PNG of that size and colour. */
	private Reply image(String size, String color) {
		String key = size + "/" + color;
		byte[] png = pictures.get(key);
		if (png == null) {
			String[] wh = size.split("x");
			int w = Math.max(1, Math.min(1280, parseInt(wh[0])));
			int h = Math.max(1, Math.min(1280, wh.length > 1 ? parseInt(wh[1]) : w));
			png = png(w, h, Integer.parseInt(color.replaceAll("[^0-9a-fA-F]", "").isEmpty() ? "808080" : color, 16));
			pictures.put(key, png);
		}
		return new Reply(200, "image/png", png);
	}

	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] row = new byte[1 + w * 3];
				for (int x = 0; x < w; x++) {
					row[1 + x * 3] = (byte) (rgb >> 16);
					row[2 + x * 3] = (byte) (rgb >> 8);
					row[3 + x * 3] = (byte) rgb;
				}
				for (int y = 0; y < h; y++) {
					z.write(row);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			header.write(new byte[] {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
					(byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
			chunk(out, "IHDR", header.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		int n = data.length;
		out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
		out.write(t, 0, 4);
		out.write(data, 0, n);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
	}

	// ---- helpers ----

	private JSONArray stored(String kind) throws JSONException {
		JSONArray out = new JSONArray();
		if (kind.equals("comments")) {
			for (Map.Entry<String, List<JSONObject>> e : comments.entrySet()) {
				for (JSONObject c : e.getValue()) {
					out.put(new JSONObject(c.toString()).put("news_id", e.getKey()));
				}
			}
		} else if (kind.equals("favorites")) {
			for (Map.Entry<String, List<String>> e : favorites.entrySet()) {
				for (String id : e.getValue()) {
					out.put(new JSONObject().put("uid", e.getKey()).put("id", id));
				}
			}
		} else {
			List<JSONObject> list = kind.equals("tips") ? tips : kind.equals("uploads") ? uploads
					: kind.equals("users") ? users : kind.equals("clients") ? clients
					: kind.equals("avatars") ? avatars : new ArrayList<>();
			for (JSONObject o : list) {
				out.put(o);
			}
		}
		return out;
	}

	/** The entries of page "page" (from 1) of "per_page" entries (10 if not given). */
	private static JSONArray page(JSONArray all, Request r) throws JSONException {
		int page = Math.max(1, r.param("page").isEmpty() ? 1 : parseInt(r.param("page")));
		int perPage = Math.max(1, r.param("per_page").isEmpty() ? 10 : parseInt(r.param("per_page")));
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * perPage; i < Math.min(all.length(), page * perPage); i++) {
			out.put(all.get(i));
		}
		return out;
	}

	private static Reply ok(Object data) throws JSONException {
		return Reply.json(200, new JSONObject().put("code", 200).put("msg", "success").put("data", data).toString());
	}

	private static Reply error(int status, String message) {
		try {
			return Reply.json(status, new JSONObject().put("code", status).put("msg", message).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Reply plain(int status, boolean success, String message, JSONObject data) throws JSONException {
		JSONObject body = new JSONObject().put("success", success).put("msg", message);
		if (data != null) {
			body.put("data", data);
		}
		return Reply.json(status, body.toString());
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
