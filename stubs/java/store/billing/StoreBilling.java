// Stands in for the Bazaar store app's in-app billing service, which can't be had here: it
// answers that no store account is logged in and that no purchase is paid.
package store.billing;

public final class StoreBilling {

    private static boolean loggedIn;

    private StoreBilling() {
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * For tests only: answers as if a store account were logged in (or not) from now on.
     */
    public static void setLoggedInForTest(boolean value) {
        loggedIn = value;
    }

    /**
     * Asks the store to buy the product; true would mean paid. No payment can be made here.
     */
    public static boolean purchase(String productId) {
        return false;
    }
}
