package nl.velrezo.bukkit.GiantShop.Misc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The item catalogue of the plug-in's resource items.csv: each line is "id,name", "id:type,name"
 * for a named data type, or "id,name,nostack" for an item that does not stack.
 */
public class Items {
    // "id" or "id:type" to its name
    private static HashMap<String, String> names = new HashMap<String, String>();
    // An id, or an item's name lower-cased without spaces, to its id
    private static HashMap<String, Integer> ids = new HashMap<String, Integer>();
    private static HashSet<Integer> unstackable = new HashSet<Integer>();

    static {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(Items.class.getResourceAsStream("/items.csv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] field = line.split(",");
                names.put(field[0], field[1]);
                if (field[0].contains(":")) continue;
                int id = Integer.parseInt(field[0]);
                ids.put(field[0], id);
                ids.put(key(field[1]), id);
                if (field.length > 2) unstackable.add(id);
            }
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static String key(String name) {
        return name.replace(" ", "").toLowerCase();
    }

    /**
     * @param item an item id or name, case and spaces ignored
     * @return the item's id, or -1 if the catalogue does not know it
     */
    public static int validate(String item) {
        Integer id = ids.get(key(item));
        return (id == null ? -1 : id);
    }

    /**
     * @param item "id" or "id:type"
     * @param type the data type to use when item carries none, "" for none
     */
    public static ItemID validate(String item, String type) {
        String[] part = item.split(":");
        String dataType = (part.length > 1 ? part[1] : type);
        return new ItemID(validate(part[0]), dataType.isEmpty() ? -1 : Integer.parseInt(dataType));
    }

    /**
     * @return the data type's own name where the catalogue has one, else the item's
     */
    public static String name(ItemID item) {
        String name = names.get(item.id + ":" + item.type);
        return (name != null ? name : names.get(String.valueOf(item.id)));
    }

    public static boolean isStackable(int id) {
        return !unstackable.contains(id);
    }

    /**
     * @return whether the catalogue lists this data type for the item
     */
    public static boolean validateType(int id, int type) {
        return names.containsKey(id + ":" + type);
    }
}
