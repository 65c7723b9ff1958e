package com.zoho.security.core.rule.action;

import com.zoho.security.util.format.DataFormat;
import com.zoho.security.util.format.FormatFactory;

/**
 * What a policy does with a detected attack: its ACTION block's TYPE, "block" or "log".
 */
public class Action {

    public enum TYPE {
        BLOCK, LOG
    }

    private final TYPE type;

    public Action(TYPE type) {
        this.type = type;
    }

    public TYPE getType() {
        return type;
    }

    public boolean isBlock() {
        return type == TYPE.BLOCK;
    }

    public DataFormat getData(FormatFactory formatter) {
        DataFormat<?> data = formatter.newInstance();
        data.put("TYPE", type.name().toLowerCase());
        return data;
    }
}
