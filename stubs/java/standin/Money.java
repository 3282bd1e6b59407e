package standin;

import java.util.Map;

/** Stand-in API: payments, recharges, balance, bills and repayments (seed: stubs/seed/money.json). */
final class Money {
    private Money() {
    }

    static void register(Map<String, Api.Handler> routes, Store store) {
    }
}
