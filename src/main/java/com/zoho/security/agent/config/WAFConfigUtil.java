package com.zoho.security.agent.config;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WAFConfigUtil {

    private static final Logger LOGGER = Logger.getLogger(WAFConfigUtil.class.getName());

    /**
     * A new instance (no-argument constructor) of the named class, or null when the name is
     * blank, the class is not of that type or cannot be made.
     */
    public static <T> T getClassInstance(String className, Class<T> type) {
        if (className == null || className.trim().isEmpty()) {
            return null;
        }
        try {
            Class<?> loaded = Class.forName(className.trim(), true, Thread.currentThread().getContextClassLoader());
            if (!type.isAssignableFrom(loaded)) {
                LOGGER.log(Level.SEVERE, "{0} is not a {1}", new Object[]{className, type.getName()});
                return null;
            }
            return type.cast(loaded.getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to create an instance of {0} : {1}", new Object[]{className, e});
            return null;
        }
    }
}
