// Stand-in for the Permissions plug-in (not served by any registry here): hands out its handler.
package com.nijikokun.bukkit.Permissions;

import com.nijiko.permissions.PermissionHandler;

public class Permissions {
    public static PermissionHandler Security = new PermissionHandler();
}
