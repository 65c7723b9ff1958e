package com.zoho.security.core.type.def;

public class DiskFileDefinition {

    /**
     * The kinds of file access a FILE_RULE names in OPERATIONS.
     */
    public enum ACCESS_TYPE {
        READ, WRITE, DELETE, EXECUTE
    }
}
