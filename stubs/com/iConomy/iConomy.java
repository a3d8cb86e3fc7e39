// Stand-in for the iConomy economy plug-in (not served by any registry here): accounts kept in
// memory by name, new ones at 0.
package com.iConomy;

import java.util.HashMap;
import java.util.Map;

import com.iConomy.system.Account;

public class iConomy {
    private static final Map<String, Account> accounts = new HashMap<String, Account>();

    public static synchronized Account getAccount(String name) {
        return accounts.computeIfAbsent(name, n -> new Account());
    }

    public static String format(double amount) {
        return String.format("%.2f Coins", amount);
    }
}
