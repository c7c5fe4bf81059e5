/*
 * Plain mutable holder of four money amounts as doubles: a balance, a total, a withdraw amount and
 * a withdraw threshold. The constructor sets all four together, and setters change them one at a
 * time.
 */
package com.cynorio.entity;

public class Profit {
    double balance;
    double total;
    double withdrawAmount;
    double withdrawThreshold;

    /**
     * Arguments come as total then balance, not in field declaration order. Callers must pass the
     * total first, because swapping them stores each value in the other field without any error.
     */
    public Profit(double total, double balance, double withdrawAmount, double withdrawThreshold) {
        super();
        this.balance = balance;
        this.total = total;
        this.withdrawAmount = withdrawAmount;
        this.withdrawThreshold = withdrawThreshold;
    }


    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getWithdrawAmount() {
        return withdrawAmount;
    }

    public void setWithdrawAmount(double withdrawAmount) {
        this.withdrawAmount = withdrawAmount;
    }

    public double getWithdrawThreshold() {
        return withdrawThreshold;
    }

    public void setWithdrawThreshold(double withdrawThreshold) {
        this.withdrawThreshold = withdrawThreshold;
    }

}
