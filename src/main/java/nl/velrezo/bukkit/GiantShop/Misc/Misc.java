package nl.velrezo.bukkit.GiantShop.Misc;

import java.util.List;

public class Misc {
    /**
     * Whether the name (such as a world's) is in the list.
     */
    public static boolean contains(List<String> list, String name) {
        return list.contains(name);
    }
}
