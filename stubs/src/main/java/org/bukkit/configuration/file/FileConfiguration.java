// Stand-in for the Bukkit API of a Minecraft server: the top-level keys of a configuration file, falling
// back to its defaults.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileConfiguration {

	private final Map<String, Object> values;
	private FileConfiguration defaults;

	FileConfiguration(Map<String, Object> values) {
		this.values = values == null ? new HashMap<>() : values;
	}

	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}

	public FileConfiguration options() {
		return this;
	}

	/** Copies each default that this configuration lacks into it. */
	public FileConfiguration copyDefaults(boolean copy) {
		if (copy && defaults != null) {
			defaults.values.forEach(values::putIfAbsent);
		}
		return this;
	}

	private Object get(String key) {
		Object value = values.get(key);
		return value == null && defaults != null ? defaults.get(key) : value;
	}

	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public long getLong(String key) {
		return get(key) instanceof Number number ? number.longValue() : 0;
	}

	public boolean getBoolean(String key) {
		return Boolean.TRUE.equals(get(key));
	}

	public List<String> getStringList(String key) {
		List<String> list = new ArrayList<>();
		if (get(key) instanceof List<?> values) {
			values.forEach(value -> list.add(String.valueOf(value)));
		}
		return list;
	}
}
