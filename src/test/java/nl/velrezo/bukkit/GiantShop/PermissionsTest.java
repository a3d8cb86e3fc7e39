/*
 * Checks which players may run which sub-commands under the default SuperPerms engine, the
 * Permissions and PEX engines, and with permissions turned off.
 */
package nl.velrezo.bukkit.GiantShop;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Who may run what: the node of each sub-command, through each permission engine.
 */
class PermissionsTest extends ServerTest {
    private static final String REFUSED = "You don't have permission for that!";

    @Test
    void superPermsRefusesAPlayerWithoutTheNodeAndPassesAnOp() throws Exception {
        start();
        // kim holds only the giantshop node, which covers list but not add. lou holds no nodes but
        // is an operator.
        run("join kim", "perm kim giantshop", "join lou", "op lou");
        assertTrue(run("as kim /shop add 1 64 5 2").contains(REFUSED));
        assertTrue(run("as lou /shop add 1 64 5 2").contains("Item Stone added:"));
        assertFalse(run("as kim /shop list").contains(REFUSED));
        assertTrue(run("shop truncate", "shop list").contains("Sorry no items yet"));
    }

    @Test
    void permissionsEngineAndOpHasPerms() throws Exception {
        // With opHasPerms off, being an operator grants nothing, so ned is refused remove.
        config("Global.permissions.permissionEngine", "Permissions", "Global.permissions.opHasPerms", false);
        start();
        // max holds the add node only, so remove is refused.
        run("join max", "perm max giantshop.admin.add", "join ned", "op ned");
        assertTrue(run("as max /shop add 1 64 5 2").contains("Item Stone added:"));
        assertTrue(run("as max /shop remove 1").contains(REFUSED));
        assertTrue(run("as ned /shop remove 1").contains(REFUSED));
    }

    @Test
    void pexEngine() throws Exception {
        config("Global.permissions.permissionEngine", "PEX");
        start();
        run("join oli", "perm oli giantshop.admin.add");
        assertTrue(run("as oli /shop add 1 64 5 2").contains("Item Stone added:"));
        assertTrue(run("as oli /shop remove 1").contains(REFUSED));
    }

    @Test
    void withoutPermissionsEveryPlayerPasses() throws Exception {
        // With usePermissions off, onCommand skips the node check, so pam may add items and send
        // help to quo.
        config("Global.permissions.usePermissions", false);
        start();
        run("join pam", "join quo");
        assertTrue(run("as pam /shop add 1 64 5 2").contains("Item Stone added:"));
        assertTrue(run("as pam /shop help 1 quo").contains("[to quo] §c/shop list"));
    }
}
