package com.zoho.security.agent;

/**
 * The agent's view of the current thread: the API transaction being served (set by
 * SecurityFilter for each request).
 */
public class WAFContext {

    private static final ThreadLocal<WAFAPITransaction> API_TRANSACTION = new ThreadLocal<>();

    public static WAFAPITransaction getAPITransaction() {
        return API_TRANSACTION.get();
    }

    public static void setAPITransaction(WAFAPITransaction transaction) {
        if (transaction == null) {
            API_TRANSACTION.remove();
        } else {
            API_TRANSACTION.set(transaction);
        }
    }
}
