// Stand-in for iConomy's Holdings (not served by any registry here): an account's balance.
package com.iConomy.system;

public class Holdings {
    private double balance;

    public void add(double amount) {
        balance += amount;
    }

    public void subtract(double amount) {
        balance -= amount;
    }

    public boolean hasEnough(double amount) {
        return balance >= amount;
    }

    public double balance() {
        return balance;
    }
}
