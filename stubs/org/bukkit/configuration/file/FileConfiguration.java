// Bukkit server API stand-in, holding only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A YAML document; a path with dots, such as "a.b", reads a nested section. */
public class FileConfiguration {
	private final Map<String, Object> root;

	protected FileConfiguration(Map<String, Object> root) {
		this.root = root == null ? new LinkedHashMap<>() : root;
	}

	private Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map<?, ?> section ? section.get(key) : null;
		}
		return value;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public List<?> getList(String path) {
		return get(path) instanceof List<?> list ? list : null;
	}

	public List<String> getStringList(String path) {
		List<String> strings = new ArrayList<>();
		List<?> list = getList(path);
		if (list != null) {
			for (Object value : list) {
				strings.add(String.valueOf(value));
			}
		}
		return strings;
	}

	public void set(String path, Object value) {
		// Keeps the whole path as one top-level key, whereas Bukkit splits dotted paths into
		// nested sections.
		root.put(path, value);
	}

	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(file.toPath(), new Yaml().dump(root));
	}
}
