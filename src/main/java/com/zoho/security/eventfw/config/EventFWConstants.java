package com.zoho.security.eventfw.config;

public class EventFWConstants {

    /**
     * The kinds of events; value() is the type text of audit-events.xml and of the generated pojos.
     */
    public enum TYPE {
        EVENT("event"), LOG("log"), DEBUG_INFO("debug-info");

        private final String value;

        TYPE(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }

        public static TYPE fromValue(String value) {
            for (TYPE type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown event type " + value);
        }
    }
}
