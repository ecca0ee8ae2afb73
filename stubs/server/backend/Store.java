/*
 * The backend stand-in's in-memory store: tables of flat string rows, seeded from
 * stubs/server/seed/<table>.json (a JSON array each), and the files it serves (images, documents, updates).
 * What the app creates goes in here, and every answer is computed from it.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class Store {

	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int nextId = 1000;

	/** the store seeded from the folder that the setting zbaj.seed names (default stubs/server/seed) */
	public static Store seeded() throws Exception {
		Store store = new Store();
		store.reseed();
		return store;
	}

	/** forgets what was stored and loads the seed again */
	public synchronized void reseed() throws Exception {
		tables.clear();
		files.clear();
		File[] seeds = new File(System.getProperty("zbaj.seed", "stubs/server/seed")).listFiles();
		for (File f : seeds == null ? new File[0] : seeds) {
			if (f.getName().endsWith(".json")) {
				List<Map<String, String>> rows = new Gson().fromJson(new String(Files.readAllBytes(f.toPath()),
						StandardCharsets.UTF_8), new TypeToken<List<LinkedHashMap<String, String>>>() {}.getType());
				tables.put(f.getName().replace(".json", ""), rows);
			}
		}
		// seeded files: a text, or a plain picture of the given colour
		for (Map<String, String> f : rows("files")) {
			files.put(f.get("path"), f.containsKey("text") ? f.get("text").getBytes(StandardCharsets.UTF_8)
					: picture(Color.decode(f.get("color"))));
		}
	}

	/** a copy of the table's rows (the rows themselves are live) */
	public synchronized List<Map<String, String>> rows(String table) {
		List<Map<String, String>> rows = tables.get(table);
		return rows == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(rows);
	}

	public List<Map<String, String>> where(String table, String key, String value) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows(table)) {
			if (value != null && value.equals(row.get(key))) {
				found.add(row);
			}
		}
		return found;
	}

	public Map<String, String> find(String table, String key, String value) {
		List<Map<String, String>> found = where(table, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** adds the row, giving it an id when it has none */
	public synchronized Map<String, String> insert(String table, Map<String, String> row) {
		if (!row.containsKey("id")) {
			row.put("id", newId());
		}
		List<Map<String, String>> rows = tables.get(table);
		if (rows == null) {
			tables.put(table, rows = new ArrayList<Map<String, String>>());
		}
		rows.add(row);
		return row;
	}

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	public Map<String, String> user(String userCode) {
		return find("users", "userCode", userCode);
	}

	/** the org and every org below it in the tree 区站服 qzf → 乡镇 xz → 村居 cz */
	public Set<String> orgsUnder(String orgId) {
		Set<String> ids = new LinkedHashSet<String>();
		ids.add(orgId);
		for (boolean grown = true; grown;) {
			grown = false;
			for (Map<String, String> org : rows("orgs")) {
				if (ids.contains(org.get("parentId")) && ids.add(org.get("id"))) {
					grown = true;
				}
			}
		}
		return ids;
	}

	/** the orgs a user sees: those under the user's own org, or all of them for a department's user */
	public Set<String> scope(String userCode) {
		Map<String, String> user = user(userCode);
		if (user != null && find("orgs", "id", user.get("orgId")) != null) {
			return orgsUnder(user.get("orgId"));
		}
		Set<String> all = new LinkedHashSet<String>();
		for (Map<String, String> org : rows("orgs")) {
			all.add(org.get("id"));
		}
		return all;
	}

	/** read marks: kind (flfg, sgbg, ffwg …), the record's id, who read it */
	public boolean isRead(String kind, String refId, String userCode) {
		for (Map<String, String> r : where("reads", "refId", refId)) {
			if (kind.equals(r.get("kind")) && userCode.equals(r.get("userCode"))) {
				return true;
			}
		}
		return false;
	}

	public void markRead(String kind, String refId, String userCode) {
		if (!isRead(kind, refId, userCode)) {
			Map<String, String> r = new HashMap<String, String>();
			r.put("kind", kind);
			r.put("refId", refId);
			r.put("userCode", userCode);
			insert("reads", r);
		}
	}

	public synchronized void putFile(String path, byte[] bytes) {
		files.put(path, bytes);
	}

	public synchronized byte[] file(String path) {
		return files.get(path);
	}

	/** a small one-colour PNG */
	public static byte[] picture(Color color) throws Exception {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				img.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
