package nl.velrezo.bukkit.GiantShop.Misc;

import java.util.ArrayList;

/**
 * Holds the syntax lines of the commands, each {syntax, description}.
 */
public class CLI {
    private ArrayList<String[]> lines = new ArrayList<String[]>();

    public void add(String syntax, String description) {
        lines.add(new String[] {syntax, description});
    }
}
