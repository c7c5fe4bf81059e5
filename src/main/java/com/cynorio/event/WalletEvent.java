package com.cynorio.event;

import com.cynorio.entity.Profit;

public class WalletEvent {
    /**
     * Package-private base class shared by ShellChanged and GoldChanged. Code outside
     * com.cynorio.event uses those subclasses but cannot name this type.
     */
    static class IntValueChanged {
        int value;

        public IntValueChanged(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class ShellChanged extends IntValueChanged {

        public ShellChanged(int value) {
            super(value);
        }
    }

    public static class GoldChanged extends IntValueChanged {
        public GoldChanged(int value) {
            super(value);
        }
    }

    /**
     * Does not extend IntValueChanged because it carries a Profit object, not an int.
     */
    public static class ProfitChanged {
        Profit profit;

        public ProfitChanged(Profit profit) {
            this.profit = profit;
        }

        public Profit getProfit() {
            return profit;
        }
    }
}
