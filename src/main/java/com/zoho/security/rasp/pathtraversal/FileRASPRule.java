/*
 * Represents one file-access rule: the base RASPRule reads the common rule settings, and this
 * subclass adds the disk access types the rule covers.
 */
package com.zoho.security.rasp.pathtraversal;

import com.zoho.security.config.ConfigData;
import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.core.type.def.DiskFileDefinition;
import com.zoho.security.rasp.RASPRule;

import java.util.Collection;
import java.util.regex.Pattern;

public class FileRASPRule extends RASPRule {

    private final Collection<DiskFileDefinition.ACCESS_TYPE> fileOperations;

    public FileRASPRule(ConfigData data) throws ConfigValidationException {
        super(data);
        this.fileOperations = data.get(FileRASPRuleSchema.OPERATIONS);
    }

    /**
     * Overrides the base hook that supplies the rule's pattern, reading it from PATH_REGEX rather
     * than from a generic regex attribute.
     */
    @Override
    protected Pattern getRegex(ConfigData data) throws ConfigValidationException {
        return data.get(FileRASPRuleSchema.PATH_REGEX);
    }

    public Collection<DiskFileDefinition.ACCESS_TYPE> getFileOperations() {
        return fileOperations;
    }
}
