package com.zoho.security.agent.resource.protection.sqli.util;

/**
 * One token of a SQL query: its type, text and place in the query (end exclusive). Tokens are
 * equal only to themselves.
 */
public class SQLToken {

    private final SQLQueryUtil.SQLTokenType type;
    private final String value;
    private final int startIndex;
    private final int endIndex;

    SQLToken(SQLQueryUtil.SQLTokenType type, String value, int startIndex, int endIndex) {
        this.type = type;
        this.value = value;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public SQLQueryUtil.SQLTokenType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    @Override
    public String toString() {
        return type + "(" + value + ")";
    }
}
