// Stand-in for iConomy's Account (not served by any registry here).
package com.iConomy.system;

public class Account {
    private final Holdings holdings = new Holdings();

    public Holdings getHoldings() {
        return holdings;
    }
}
