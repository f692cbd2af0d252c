// Stand-in for Bukkit's YAML config: values and defaults on dotted paths. An unset path answers its
// default; with copyDefaults(true) the defaults that are not set are saved and listed too.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public class FileConfiguration {
	private Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	private boolean copyDefaults;

	public static FileConfiguration loadConfiguration(File file) {
		FileConfiguration config = new FileConfiguration();
		if (!file.exists()) return config;
		try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
			Map<String, Object> loaded = new Yaml().load(in);
			if (loaded != null) config.values = loaded;
		} catch (IOException e) {
			// Bukkit's loadConfiguration logs a read or YAML error and returns an empty config;
			// this stub throws.
			throw new UncheckedIOException(e);
		}
		return config;
	}

	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
			new Yaml(options).dump(view(), out);
		}
	}

	public Object get(String path) {
		Object value = find(view(), path);
		return value != null ? value : find(defaults, path);
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		// Bukkit's getInt also parses a string such as "5"; here anything but a number gives 0.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public void set(String path, Object value) {
		// Bukkit removes the key when the value is null; this stub stores the null.
		put(values, path, value);
	}

	public void addDefault(String path, Object value) {
		put(defaults, path, value);
	}

	public FileConfiguration options() {
		return this;
	}

	public FileConfiguration copyDefaults(boolean copyDefaults) {
		this.copyDefaults = copyDefaults;
		return this;
	}

	// A section is a config of its own over the values below the path.
	public FileConfiguration getConfigurationSection(String path) {
		Object value = get(path);
		if (!(value instanceof Map)) return null;
		FileConfiguration section = new FileConfiguration();
		section.values = (Map<String, Object>) value;
		return section;
	}

	// Only the keys right below, which is all the plug-in asks for.
	public Set<String> getKeys(boolean deep) {
		return new LinkedHashSet<String>(view().keySet());
	}

	private Map<String, Object> view() {
		return copyDefaults ? merge(values, defaults) : values;
	}

	private static Map<String, Object> merge(Map<String, Object> values, Map<String, Object> defaults) {
		Map<String, Object> merged = new LinkedHashMap<String, Object>(values);
		defaults.forEach((key, fallback) -> merged.merge(key, fallback,
				(value, d) -> value instanceof Map && d instanceof Map ? merge((Map<String, Object>) value, (Map<String, Object>) d) : value));
		return merged;
	}

	private static Object find(Map<String, Object> map, String path) {
		Object value = map;
		for (String key : path.split("\\.")) value = value instanceof Map ? ((Map<String, Object>) value).get(key) : null;
		return value;
	}

	private static void put(Map<String, Object> map, String path, Object value) {
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			map = (Map<String, Object>) map.compute(keys[i], (key, old) -> old instanceof Map ? old : new LinkedHashMap<String, Object>());
		}
		map.put(keys[keys.length - 1], value);
	}
}
