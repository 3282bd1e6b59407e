package standin;

import java.util.Map;

/** Stand-in API: coupons, points and invitations (seed: stubs/seed/coupons.json). */
final class Coupons {
    private Coupons() {
    }

    static void register(Map<String, Api.Handler> routes, Store store) {
    }
}
