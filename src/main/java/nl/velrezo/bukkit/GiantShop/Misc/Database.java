package nl.velrezo.bukkit.GiantShop.Misc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.velrezo.bukkit.GiantShop.GiantShop;

/**
 * Class that takes care of all the database commands
 * @see GiantShop
 */
public class Database {

    private static final Logger log = Logger.getLogger("Minecraft");
    
    /**
     * All fields are static, so every Database instance shares one type, one table name and one
     * connection. Constructing another instance changes the type for all of them.
     */
    private static Type db = null;
    private static String dbHost = null;
    private static String dbUser = null;
    private static String dbPassword = null;
    private static String dbDatabase = null;
    private static String dbTable = null;
    private static String dbPrefix = null;
    private static Connection connection = null;

    private enum Type {
    	SQLITE,
        MYSQL,
        FLATFILE
    }
    
	/**
     * Get the database type
     * @param type the type of database to use
     * @return Type SQLITE, MYSQL or FLATFILE, SQLITE if the type is unknown
     * @see Type
     */
    private static Type getType(String type) {
        for (Type types : Type.values()) {
            if (types.toString().equalsIgnoreCase(type)) return types;
        }
    // Any unknown or null type name falls back to SQLITE, since equalsIgnoreCase(null) is false.
    return Type.SQLITE;
    }
	
	/**
     * Creates the database at first load
     */
    private void install() {
    	// Runs only when setup found no table. Failures are logged, not thrown, so setup looks
    	// for the table again.
    	String SQL = "";
        Statement st = null;
    	log.log(Level.INFO, "[" + GiantShop.name + "] Creating database");

        try {
            st = connection.createStatement();
            // The table name is dbPrefix + dbTable, e.g. "gs_" + "items" gives "gs_items". It must
            // match the name setup passes to tableExists, or the table is created again on every
            // load.
            if (db.equals(Type.SQLITE)) {
            	SQL = "CREATE TABLE " + dbPrefix + dbTable + " (" +
            			"itemID INT(3) NOT NULL, " +
            			"dataType INT(3) NOT NULL DEFAULT '-1', " +
            			"sellFor INT(10) NOT NULL DEFAULT '0', " +
            			"buyFor INT(10) NOT NULL DEFAULT '0', " +
            			"amount INT(10) NOT NULL DEFAULT '0', " +
            			"active INT(1) NOT NULL DEFAULT '1'" +
            			");";
                st.executeUpdate(SQL);
            } else if (db.equals(Type.MYSQL)) {
            	SQL = "CREATE TABLE " + dbPrefix + dbTable + " (" +
            	"id int(3) NOT NULL auto_increment, " +
            	"itemID int(3) NOT NULL, " +
            	"dataType int(3) NOT NULL default '-1', " +
            	"sellFor double NOT NULL default '0', " +
            	"buyFor double NOT NULL default '0', " +
            	"amount int(10) NOT NULL default '0', " +
            	"active int(1) NOT NULL default '1', " +
            	"PRIMARY KEY  (id)" +
            	") ENGINE=InnoDB DEFAULT CHARSET=latin1;";
                st.executeUpdate(SQL);
            } else {
            	SQL = "CREATE TABLE " + dbPrefix + dbTable + " (" +
            			"itemID INTEGER(3) NOT NULL, " +
            			"dataType INTEGER(3) NOT NULL default '-1', " +
            			"sellFor INTEGER(10) NOT NULL default '0', " +
            			"buyFor INTEGER(10) NOT NULL default '0', " +
            			"amount INTEGER(10) NOT NULL default '0', " +
            			"active INTEGER(1) NOT NULL default '1'" +
            			");";
                st.executeUpdate(SQL);
            }
            log.log(Level.INFO, "[" + GiantShop.name + "] Finished creating database");
        } catch (SQLException e) {
            log.log(Level.SEVERE, "[" + GiantShop.name + "] Failed to create the database for:" + (db.equals(Type.SQLITE) ? "sqlite" : "mysql") + ": " + e);
        } finally {
        	try {
        		if (st != null) st.close();
        	} catch (SQLException e) {
        		log.log(Level.SEVERE, "[" + GiantShop.name + "] Failed to close connection for:" + (db.equals(Type.SQLITE) ? "sqlite" : "mysql") + ": " + e);
        	}
        }
    }
    
	/**
     * Connects to the database
     * @return the opened connection
     * @throws SQLException when the connection can't be opened
     * @throws ClassNotFoundException when the JDBC can't be found
     */
    private Connection connect() throws ClassNotFoundException, SQLException {
        // dbHost holds the full JDBC URL. Only MySQL sends user and password.
        if (db.equals(Type.SQLITE)) {
        	Class.forName("org.sqlite.JDBC");
        	return DriverManager.getConnection(dbHost);
        } else if (db.equals(Type.MYSQL)) {
        	Class.forName("com.mysql.jdbc.Driver");
        	return DriverManager.getConnection(dbHost, dbUser, dbPassword);
        } else {
        	// FLATFILE is served by the SQLite driver as well.
        	Class.forName("org.sqlite.JDBC");
        	return DriverManager.getConnection(dbHost);
        }
    }

	/**
     * Checks if the table exists
     * @param table name of the table
     * @return true if the table exists
     */
    private boolean tableExists(String table) {
        ResultSet res = null;
        try {
        	DatabaseMetaData data = connection.getMetaData();
    		// The name is a JDBC pattern, so "_" and "%" in the prefix or table match any
    		// character. Any matching row counts as existing.
    		res = data.getTables(null, null, table, null);
            return res.next();
        } catch (SQLException e) {
        	log.log(Level.SEVERE, "[" + GiantShop.name + "]: Could not load table " + table + " for:" + (db.equals(Type.SQLITE) ? "sqlite" : "mysql") + ": " + e);
        } finally {
            try {
            	if (res != null) res.close();
            } catch (Exception e) {
            	log.log(Level.SEVERE, "[" + GiantShop.name + "]: Could not close connection to " + (db.equals(Type.SQLITE) ? "sqlite" : "mysql") + " database: " + e);
                // This return replaces the result of the try block, so a failure to close turns a
                // found table into false.
                return false;
            }
        }
        // Any SQLException while reading metadata is reported as "table missing".
        return false;
    }
    
	/**
     * Opens the database connection
     * @return true if the connection was opened
     */
    private boolean load() {
    	try {
    		// Replaces the shared connection for every instance.
    		connection = connect();
    		return true;
        } catch (ClassNotFoundException e) {
        	log.log(Level.SEVERE, "[" + GiantShop.name + "]: Database connector not found for " + (db.equals(Type.SQLITE) ? "sqlite" : "mysql") + ": " + e);
        	return false;
        } catch (SQLException e) {
        	log.log(Level.SEVERE, "[" + GiantShop.name + "]: Could not connect to " + (db.equals(Type.SQLITE) ? "sqlite" : "mysql") + " database: " + e);
        	return false;
        }
    }
    
	/**
     * Sets the database type to use
     * @param type the type of database to use
     * @see Type
     */
    public Database(String type) {
        db = getType(type);
    }
    
	/**
     * Setup the database connection
     * @param host connection URL of the database
     * @param user username of the MySQL server
     * @param pass password of the MySQL server
     * @param database name of the MySQL database
     * @param table name of the table
     * @param prefix prefix of the table
     * @return true if the table is ready to use
     */
    public boolean setup(String host, String user, String pass, String database, String table, String prefix) {
    	// Fields must be set before load, because connect reads dbHost, dbUser and dbPassword.
    	this.dbHost = host;
    	this.dbUser = user;
    	this.dbPassword = pass;
    	this.dbDatabase = database;
    	this.dbTable = table;
    	this.dbPrefix = prefix;
        if (load()) {
        	// Only a missing table triggers install. An existing table is never altered to match
        	// the DDL.
        	if (!tableExists(dbPrefix + dbTable)) {
                install();
                // install only logs a failure, so the table is looked for again
                if (!tableExists(dbPrefix + dbTable)) return false;
            }
        } else {
            log.log(Level.SEVERE, "[" + GiantShop.name + "] Database failure! Shutting down...");
            return false;
        }
        return true;
    }

	/**
     * Retrieve all active items from the database
     * @return list of ArrayList<double[]>, double being {itemID, dataType, sellFor, buyFor, amount}
     */
    public ArrayList<double[]> grabAll() {
        Statement st = null;
        ResultSet res = null;
        String SQL = "";
        ArrayList<double[]> data = new ArrayList<double[]>();

        try {
        	// Only active rows are returned, sorted by itemID and then dataType.
        	SQL = "SELECT itemID, dataType, sellFor, buyFor, amount FROM " + dbPrefix + dbTable + " WHERE active = 1 ORDER BY itemID ASC, dataType ASC";
            st = connection.createStatement();
            res = st.executeQuery(SQL);
            // An empty list means no active rows or a failed query. A failure mid-read leaves the
            // rows already added.
            while (res.next()){
            	// Ints are widened to double. For example, itemID 1, dataType -1, sellFor 2.5,
            	// buyFor 3, amount 64 gives {1.0, -1.0, 2.5, 3.0, 64.0}.
            	data.add(new double[]{res.getInt("itemID"), res.getInt("dataType"), res.getDouble("sellFor"), res.getDouble("buyFor"), res.getInt("amount")});
            }
        } catch (SQLException e) {
            log.log(Level.SEVERE, "[" + GiantShop.name + "] Could not grab item data", e);
        }  finally {
            try {
            	if (st != null) st.close();
            	if (res != null) res.close();
            } catch (Exception e) {
                log.log(Level.SEVERE, "[" + GiantShop.name + "] Could not close database connection", e);
            }
        }
        return data;
    }
    
	/**
     * Retrieve one item from the database
     * @param itemID the item to search for
     * @param itemType the data type to search for
     * @return one record of the database in an array of doubles being {itemID, dataType, sellFor, buyFor, amount}, or {-1} if not found
     */
    public double[] grab(int itemID, int itemType) {
        Statement st = null;
        ResultSet res = null;
        String SQL = "";
        // The one-element {-1} means not found. Callers must check the length or data[0] before
        // reading index 1 to 4.
        double[] data = {-1};

        try {
        	SQL = "SELECT itemID, dataType, sellFor, buyFor, amount FROM " + dbPrefix + dbTable + " WHERE itemID = " + itemID + " AND dataType = " + itemType + " AND active = 1;";
            st = connection.createStatement();
            res = st.executeQuery(SQL);
            // If several active rows match, each overwrites data and the last row read is
            // returned.
            while (res.next()){
            	data = new double[]{res.getInt("itemID"), res.getInt("dataType"), res.getDouble("sellFor"), res.getDouble("buyFor"), res.getInt("amount")};
            }
        } catch (SQLException e) {
            log.log(Level.SEVERE, "[" + GiantShop.name + "] Could not grab item data", e);
        }  finally {
            try {
            	if (st != null) st.close();
            	if (res != null) res.close();
            } catch (Exception e) {
                log.log(Level.SEVERE, "[" + GiantShop.name + "] Could not close database connection", e);
            }
        }
        return data;
    }

	/**
     * Add a new item to the database
     * @param itemID the item to add
     * @param itemType the data type to add
     * @param sellFor the amount to sell for
     * @param buyFor the amount to buy for
     * @param amount the amount of items
     */
    public void add(int itemID, int itemType, double sellFor, double buyFor, int amount) {
        Statement st = null;
        String SQL = "";
        try {
            // active is not listed, so new rows take the column default of 1. Nothing here
            // prevents a second row with the same itemID and dataType.
            SQL = "INSERT INTO " + dbPrefix + dbTable + " (itemID, dataType, sellFor, buyFor, amount) VALUES (" + itemID + ", " + itemType + ", " + sellFor + ", " + buyFor + ", " + amount + ");";
            st = connection.createStatement();
            st.executeUpdate(SQL);
        } catch (SQLException e) {
            log.log(Level.SEVERE, "[" + GiantShop.name + "] Could not add item", e);
        } finally {
            try {
            	if (st != null) st.close();
            } catch (Exception e) {
                log.log(Level.SEVERE, "[" + GiantShop.name + "] Could not close database connection", e);
            }
        }
    }
    
    /**
     * Update an existing item
     * @param itemID the item to update
     * @param itemType the data type to update
     * @param sellFor the amount to sell for
     * @param buyFor the amount to buy for
     * @param amount the amount of items
     */
    public void update(int itemID, int itemType, double sellFor, double buyFor, int amount) {
        Statement st = null;
        String SQL = "";
        try {
            // Matches every row with this itemID and dataType, including inactive ones, and leaves
            // active unchanged. Setting itemID and dataType to the values in the WHERE clause
            // keeps them as they are.
            SQL = "UPDATE " + dbPrefix + dbTable + " SET itemID = " + itemID + ", dataType = " + itemType + ", sellFor = " + sellFor + ", buyFor = " +  buyFor + ", amount = " + amount + " WHERE itemID = " + itemID + " AND dataType = " + itemType + ";";
            st = connection.createStatement();
            st.executeUpdate(SQL);
        } catch (SQLException e) {
            log.log(Level.SEVERE, "[" + GiantShop.name + "] Could not update item", e);
        } finally {
            try {
            	if (st != null) st.close();
            } catch (Exception e) {
                log.log(Level.SEVERE, "[" + GiantShop.name + "] Could not close database connection", e);
            }
        }
    }

	/**
     * Remove an item from the database
     * @param itemID the item to remove
     * @param dataType the data type to remove
     */
    public void remove(int itemID, int dataType) {
        Statement st = null;
        String SQL = "";
        try{
            st = connection.createStatement();
            // Deletes every matching row whether active or not, so duplicates all go at once.
            SQL = "DELETE FROM " + dbPrefix + dbTable + " WHERE itemID = " + itemID + " AND dataType = " + dataType + ";";
            st.executeUpdate(SQL);
        } catch (SQLException e) {
            log.log(Level.SEVERE, "[" + GiantShop.name + "] Could not remove item: " + e);
        } finally {
            try {
            	if (st != null) st.close();
            } catch (SQLException e) {
                log.log(Level.SEVERE, "[" + GiantShop.name + "] Could not close database connection", e);
            }
        }
    }
    
	/**
     * Truncate the table
     */
    public void truncate() {
        Statement st = null;
        String SQL = "";
        log.log(Level.INFO, "[" + GiantShop.name + "] Truncating table");
        try {
            st = connection.createStatement();
            // SQLite has no TRUNCATE statement, so SQLite and FLATFILE clear the table with
            // DELETE.
            if (db.equals(Type.SQLITE)) {
            	SQL = "DELETE FROM " + dbPrefix + dbTable + ";";
            	st.executeUpdate(SQL);
            } else if (db.equals(Type.MYSQL)) {
            	SQL = "TRUNCATE TABLE " + dbPrefix + dbTable + ";";
            	st.executeUpdate(SQL);
            } else {
            	SQL = "DELETE FROM " + dbPrefix + dbTable + ";";
            	st.executeUpdate(SQL);
            }
            log.log(Level.INFO, "[" + GiantShop.name + "] Finished truncating table");
        } catch (SQLException e) {
            log.log(Level.SEVERE, "[" + GiantShop.name + "] Failed to truncate table: " + e);
        } finally {
            try {
            	if (st != null) st.close();
            } catch (SQLException e) {
                log.log(Level.SEVERE, "[" + GiantShop.name + "] Could not close database connection", e);
            }
        }
    }

	/**
     * Close the database connection
     */
    public void close() {
        try {
        	// The field is not reset to null, so later calls reach a closed connection.
        	if (connection != null) connection.close();
        } catch(Exception e) {
        	log.log(Level.SEVERE, "[" + GiantShop.name + "] Could not close database connection", e);
        }
    }
    
}
