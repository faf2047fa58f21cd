// Bukkit server API stand-in, holding only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	private YamlConfiguration(Reader reader) {
		super(reader == null ? null : new Yaml().load(reader));
	}

	/** A missing file loads as an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file) {
		try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
			return new YamlConfiguration(reader);
		} catch (IOException e) {
			return new YamlConfiguration(null);
		}
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		return new YamlConfiguration(reader);
	}
}
