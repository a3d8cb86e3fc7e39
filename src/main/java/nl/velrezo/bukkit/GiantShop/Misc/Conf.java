/*
 * Loads the plugin's settings from a Bukkit Configuration file into static fields and gives read
 * access to them by field name. The constructor loads the file, runs validate to fill in any
 * absent node from the defaults in configNodes, and only then runs init, so init reads those
 * defaults instead of falling back. Defaults added by validate live only in memory until save
 * writes the file. Each getter finds a declared field by name through reflection, turns its value
 * into text and parses it, logging and returning a fallback when that fails.
 */
package nl.velrezo.bukkit.GiantShop.Misc;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.velrezo.bukkit.GiantShop.GiantShop;

import org.bukkit.util.config.Configuration;

public class Conf {
    /**
     * Shared server logger, so messages carry the plugin name prefix by hand.
     */
    private static final Logger log = Logger.getLogger("Minecraft");
    
    // Global Settings
    private static boolean usePermissions = true;
    private static boolean broadcastBuy = true;
    private static boolean broadcastGift = true;
    private static boolean broadcastSell = false;
    private static boolean useGovt = false;
    private static boolean useFree = false;
    private static boolean opHasPerms = true;
    
    /**
     * These initial values are the fallbacks that init passes to the Configuration getters.
     */
    private static String name = GiantShop.name;
    private static String dbType = "SQLite";
    private static String dbDatabase = "Minecraft";
    private static String dbPrefix = "shop_";
    private static String dbTable = "GiantShop";
    private static String dbHost = "localhost";
    private static String dbPort = "3306";
    private static String dbUser = "Root";
    private static String dbPassword = "";
    private static String permissionEngine = "Permissions";
    private static String govtName = "Government";
    
    /**
     * Stays null until init runs.
     */
    private static List<String> freeWorlds;
    
    private static int perPage = 5;
    
    // Each entry is "node:default value"
    private static String[] configNodes = {"GiantShop.Global.name:"+GiantShop.name,
        "GiantShop.Global.Broadcast.buy:true",
        "GiantShop.Global.Broadcast.gift:true",
        "GiantShop.Global.Broadcast.sell:false",
        "GiantShop.Global.perPage:5",
        "GiantShop.Global.permissions.usePermissions:true",
        "GiantShop.Global.permissions.permissionEngine:SuperPerms",
        "GiantShop.Global.permissions.opHasPerms:true",
        "GiantShop.Global.govt.useGovt:false",
        "GiantShop.Global.govt.govtName:"+"Government",
        "GiantShop.Global.free.useFree:false",
        "GiantShop.Global.free.freeWorlds:world1",
        "GiantShop.Database.type:SQLite",
        "GiantShop.Database.database:minecraft",
        "GiantShop.Database.table:GiantShop",
        "GiantShop.Database.prefix:shop_",
        "GiantShop.Database.MySQL.host:localhost", 
        "GiantShop.Database.MySQL.port:3306", 
        "GiantShop.Database.MySQL.user:root",
        "GiantShop.Database.MySQL.password:none"
    };
    
    private Configuration config;
    private File file;
    
    /**
     * Each lookup falls back to the field's current value. Because the fields are static, a second
     * Conf instance starts from whatever the previous one left.
     */
    private void init() {
        name = config.getString("GiantShop.Global.name", name);
        broadcastBuy = config.getBoolean("GiantShop.Global.Broadcast.buy", broadcastBuy);
        broadcastGift = config.getBoolean("GiantShop.Global.Broadcast.gift", broadcastGift);
        broadcastSell = config.getBoolean("GiantShop.Global.Broadcast.sell", broadcastSell);
        perPage = config.getInt("GiantShop.Global.perPage", perPage);
        usePermissions = config.getBoolean("GiantShop.Global.permissions.usePermissions", usePermissions);
        permissionEngine = config.getString("GiantShop.Global.permissions.permissionEngine", permissionEngine);
        opHasPerms = config.getBoolean("GiantShop.Global.permissions.opHasPerms", opHasPerms);
        useGovt = config.getBoolean("GiantShop.Global.govt.useGovt", useGovt);
        govtName = config.getString("GiantShop.Global.govt.govtName", govtName);
        dbType = config.getString("GiantShop.Database.type", dbType);
        dbDatabase = config.getString("GiantShop.Database.database", dbDatabase);
        dbTable = config.getString("GiantShop.Database.table", dbTable);
        dbPrefix = config.getString("GiantShop.Database.prefix", dbPrefix);
        dbHost = config.getString("GiantShop.Database.MySQL.host", dbHost);
        dbPort = config.getString("GiantShop.Database.MySQL.port", dbPort);
        dbUser = config.getString("GiantShop.Database.MySQL.user", dbUser);
        dbPassword = config.getString("GiantShop.Database.MySQL.password", dbPassword);
        
        useFree = config.getBoolean("GiantShop.Global.free.useFree", useFree);
        // Unlike the other settings, the fallback here is null rather than the field's prior
        // value.
        freeWorlds = config.getStringList("GiantShop.Global.free.freeWorlds", null);
    }
    
    /**
     * Counts missing nodes first, so the warning header and the closing messages appear only when
     * at least one node is absent.
     */
    private void validate() {
        int missingNodes = 0;
        for (String configNode : configNodes) {
            // Splitting "GiantShop.Global.perPage:5" on ':' gives the path
            // "GiantShop.Global.perPage" at index 0 and the default "5" at index 1.
            if (config.getProperty(configNode.split(":")[0]) == null) {
                missingNodes++;
            }
        }

        if (missingNodes != 0) {
            log.log(Level.WARNING, "[" + GiantShop.name + "] Configuration file broken, scanning now!");
            for (String configNode : configNodes) {
                if (config.getProperty(configNode.split(":")[0]) == null) {
                    log.log(Level.WARNING, "   * " + configNode.split(":")[0] + " seems to be broken or missing!! Using default: " + configNode.split(":")[1]);
                    // The default is stored as its text form and only in memory. The closing
                    // message tells the user to run the save command to write it to disk.
                    config.setProperty(configNode.split(":")[0], configNode.split(":")[1]);
                }
            }
            log.log(Level.INFO, "[" + GiantShop.name + "] Configuration file scan complete!");
            log.log(Level.INFO, "[" + GiantShop.name + "] To save new configuration file use command: shop save!");
        }
    }
    
    /**
     * Loading has to come before validate, and validate before init. Otherwise init would read
     * missing nodes and keep the field values.
     */
    public Conf(File file) {
        this.file = file;
        this.config = new Configuration(this.file);
        this.config.load();
        this.validate();
        this.init();
    }
    
    public void save() {
        log.log(Level.INFO, "[" + GiantShop.name + "] Saving new configuration file!");
        this.config.save();
    }

    /**
     * The field is static, so get ignores the instance. Access to private fields succeeds because
     * the lookup runs inside this class. For example, getString("dbHost") gives "localhost" unless
     * the file overrides it. An unknown name or a null value throws. The exception is caught, and
     * the name itself is returned.
     */
    public String getString(String setting) {
        try {
            return getClass().getDeclaredField(setting).get(this).toString();
        } catch (Exception e) {
            log.log(Level.SEVERE, "[" + GiantShop.name + "] Variable: " + setting + " does not exist!", e);
            return setting;
        }
    }
    
    public List<String> getStringList(String setting) {
        try {
            String tmp = getClass().getDeclaredField(setting).get(this).toString();
            // A List's text is "[a, b]": drop the brackets before splitting
            String[] splitted = tmp.replaceAll("^\\[|\\]$", "").split(", ");
            return Arrays.asList(splitted);
        } catch (Exception e) {
            log.log(Level.SEVERE, "[" + GiantShop.name + "] Variable: " + setting + " does not exist!", e);
            // On failure, a one-element list holding the requested name is returned.
            return Arrays.asList(new String[]{setting});
        }
    }

    public Boolean getBoolean(String setting) {
        try {
            // parseBoolean yields true only for the text "true" in any case, so any other field
            // value reads as false.
            return Boolean.parseBoolean(getClass().getDeclaredField(setting).get(this).toString());
        } catch (Exception e) {
            log.log(Level.SEVERE, "[" + GiantShop.name + "] Variable: " + setting + " does not exist!", e);
            return false;
        }
    }

    public int getInt(String setting) {
        try {
            // For example, getInt("perPage") gives 5. A field whose text isn't a whole number
            // raises NumberFormatException, which lands in the catch and returns 0.
            return Integer.parseInt(getClass().getDeclaredField(setting).get(this).toString());
        } catch (Exception e) {
            log.log(Level.SEVERE, "[" + GiantShop.name + "] Variable: " + setting + " does not exist!", e);
            return 0;
        }
    }
}
