/*
 * Runs the shop against a real MySQL server at localhost, with the database, user, password and
 * table prefix given in config. The test adds an item, restarts, and then buys, updates and
 * truncates.
 */
package nl.velrezo.bukkit.GiantShop;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The shop on MySQL: the server of .ci/run (MariaDB), database giantshop_test, user giantshop.
 */
class MySQLTest extends ServerTest {

    @Test
    void shopOnMySQL() throws Exception {
        config("Database.type", "MySQL", "Database.database", "giantshop_test", "Database.prefix", "test_",
            "Database.MySQL.host", "localhost", "Database.MySQL.user", "giantshop", "Database.MySQL.password", "giantshop");
        start();
        assertTrue(log.toString().contains("Enabled"));
        run("shop truncate", "shop add 1 64 5 2.5");
        // Stone must still be listed after this restart, so the row was kept in MySQL.
        restart();
        // Five coins is exactly the price of one 64-stone lot.
        run("join quin", "op quin", "money quin 5");
        assertTrue(run("shop list").contains("ID [1] Name [Stone] Per [64] Sell [5.0] Buy [2.5]"));
        assertTrue(run("as quin /shop buy 1").contains("Buying 64 of Stone For: 5.0"));
        assertTrue(run("shop update 1 32 7 3", "shop check 1").contains("Per [32] Sell [7.0] Buy [3.0]"));
        assertTrue(run("shop truncate", "shop list").contains("Sorry no items yet"));
    }
}
