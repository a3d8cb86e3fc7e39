// Stand-in for the Bukkit API's Configuration (the host provides the real one): a YAML file, read
// and written with SnakeYAML, whose nodes are named by dotted paths through nested maps.
package org.bukkit.util.config;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads typed values by parsing each node's text, so a quoted "5" or "true" in the file still
 * reads here as a number or a boolean.
 */
public class Configuration {
    private final File file;
    private Map<String, Object> root = new LinkedHashMap<String, Object>();

    public Configuration(File file) {
        this.file = file;
    }

    @SuppressWarnings("unchecked")
    public void load() {
        if (!file.exists()) return;
        try (Reader reader = new FileReader(file)) {
            Object data = new Yaml().load(reader);
            if (data instanceof Map) root = (Map<String, Object>) data;
        } catch (IOException e) {
            throw new RuntimeException("Could not read " + file, e);
        }
    }

    public boolean save() {
        file.getAbsoluteFile().getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new FileWriter(file)) {
            new Yaml(options).dump(root, writer);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public Object getProperty(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    public void setProperty(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = node.get(keys[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                node.put(keys[i], child);
            }
            node = (Map<String, Object>) child;
        }
        node.put(keys[keys.length - 1], value);
    }

    public String getString(String path, String def) {
        Object value = getProperty(path);
        return value == null ? def : value.toString();
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = getProperty(path);
        return value == null ? def : Boolean.parseBoolean(value.toString());
    }

    public int getInt(String path, int def) {
        Object value = getProperty(path);
        try {
            return value == null ? def : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A list's items as strings; a single value gives a list of one. */
    public List<String> getStringList(String path, List<String> def) {
        Object value = getProperty(path);
        if (value == null) return def;
        List<String> list = new ArrayList<String>();
        // Bukkit's own getStringList gives the default when the value is not a list, whereas this
        // stub wraps that value in a list of one.
        for (Object item : value instanceof List ? (List<?>) value : Arrays.asList(value)) {
            list.add(String.valueOf(item));
        }
        return list;
    }
}
