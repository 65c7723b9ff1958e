/*
 * Maps security.xml element names to the sets of attribute names each element may carry. Attribute
 * groups are built once through the group helper, combined with include into per-element schemas,
 * and registered by tag name in a static map during class initialization. Callers test a tag with
 * hasSchema or fetch its schema with forElement, which rejects the configuration on an unknown
 * tag. A separate fixed set gathers three named attributes together with the names reported by the
 * import-file group.
 */
package com.adventnet.iam.security;

import com.zoho.security.config.ConfigSchema;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class SchemaRegistry {
    private static final Logger LOGGER = Logger.getLogger(SchemaRegistry.class.getName());

    /**
     * Reading Groups.IMPORT_FILE here forces the nested Groups class to initialize first, and the
     * collected set cannot be modified afterwards.
     */
    static final Set<String> UNSUPPORTED_SCHEMA_ATTRIBUTES = Stream.concat(
            Stream.of("filter-matched-content", "replacement-string", "max-import-file-size"),
            Groups.IMPORT_FILE.getAttributeNames().stream()).collect(Collectors.toUnmodifiableSet());

    /**
     * Registers each given name through defineString on a new schema, in argument order, so a call
     * with no names yields an empty schema.
     */
    private static ConfigSchema group(String... names) {
        ConfigSchema s = new ConfigSchema();
        for (String n : names) {
            s.defineString(n);
        }
        return s;
    }

    /**
     * Each group may include only groups declared above it, because static fields initialize top
     * to bottom, so the order of these fields must be kept.
     */
    static final class Groups {
        static final ConfigSchema COMMON_IMAGE_FILE = group("remove-exif", "metadata-removal-policy",
                "image-dimensions-check", "max-image-area-in-pixels", "max-sub-images");

        static final ConfigSchema COMMON_FILE = group("allowed-content-types", "content-type-name", "import-url",
                "import-url-redirect", "file-extension-name", "allowed-extensions", "disallowed-extensions",
                "antivirus", "av-threshold", "scanpolicy-name").include(COMMON_IMAGE_FILE);

        static final ConfigSchema MASK = group("mask", "preserve-chars", "preserve-chars-limit");

        static final ConfigSchema COMMON_PARAM = group("range", "description", "max-len", "max-occurrences",
                "min-len", "min-occurrences", "scale-value", "rounding-mode", "name-regex", "deltacontent",
                "regex", "trim", "split", "type", "format", "antispam", "xss", "decrypt", "secret",
                "decrypt-label", "template", "filter-matched-content", "replacement-string", "xml-schema",
                "allow-empty", "allow-invalid", "label", "array-size", "dynamic-template-key-regex",
                "throw-all-json-error", "dynamic-json-template", "normalize");

        static final ConfigSchema IMPORT_FILE = group("import-file", "max-size", "decoder").include(COMMON_FILE);

        /**
         * Header and cookie reuse this exact instance, so any change here alters the schemas of
         * both elements at once.
         */
        static final ConfigSchema PARAM_GROUP = group("name", "max-import-file-size").include(COMMON_PARAM)
                .include(MASK).include(IMPORT_FILE);

    }
    static final class Param {
        /**
         * Built as a new schema so that param alone also accepts default, which header and cookie
         * do not.
         */
        static final ConfigSchema SCHEMA = new ConfigSchema().include(Groups.PARAM_GROUP).include(group("default"));
    }
    static final class Header {
        static final ConfigSchema SCHEMA = Groups.PARAM_GROUP;
    }
    static final class Cookie {
        static final ConfigSchema SCHEMA = Groups.PARAM_GROUP;
    }

    static final class Inputstream {
        /**
         * Lists its own names instead of including COMMON_PARAM, so it has non-empty and
         * validation-mode but lacks range, antispam and the mask group.
         */
        static final ConfigSchema SCHEMA = group("description", "max-len", "min-len", "scale-value",
                "rounding-mode", "regex", "type", "format", "xss", "default", "decrypt",
                "secret", "decrypt-label", "template", "filter-matched-content", "replacement-string", "non-empty",
                "xml-schema", "allow-invalid", "array-size", "dynamic-template-key-regex",
                "throw-all-json-error", "dynamic-json-template", "trim", "validation-mode").include(Groups.IMPORT_FILE);
    }

    static final class Key {
        static final ConfigSchema SCHEMA = group("name", "index").include(Groups.COMMON_PARAM)
                .include(Groups.MASK).include(Groups.IMPORT_FILE);
    }

    static final class Value {
        static final ConfigSchema SCHEMA = group("index").include(Groups.COMMON_PARAM)
                .include(Groups.MASK).include(Groups.IMPORT_FILE);
    }

    static final class ExtraParam {
        static final ConfigSchema SCHEMA = group("limit").include(Groups.COMMON_PARAM);
    }

    static final class ParamOrStream {
        static final ConfigSchema SCHEMA = group("name", "non-empty", "default").include(Groups.COMMON_PARAM);
    }

    static final class CompositionRule {
        /**
         * Uses no include at all, so only these listed names belong to this schema.
         */
        static final ConfigSchema SCHEMA = group("name", "index", "name-regex", "min-occurrences", "max-occurrences",
                "limit", "non-empty", "allow-empty", "allow-invalid", "split", "secret", "mask",
                "preserve-chars", "preserve-chars-limit", "label", "validation-mode", "description");
    }

    /**
     * The static block below must follow this declaration, since it calls put on the map and a
     * forward reference would not compile.
     */
    private static final Map<String, ConfigSchema> BY_ELEMENT = new HashMap<>();

    static {
        BY_ELEMENT.put("param", Param.SCHEMA);
        BY_ELEMENT.put("header", Header.SCHEMA);
        BY_ELEMENT.put("cookie", Cookie.SCHEMA);
        BY_ELEMENT.put("inputstream", Inputstream.SCHEMA);
        BY_ELEMENT.put("key", Key.SCHEMA);
        BY_ELEMENT.put("value", Value.SCHEMA);
        BY_ELEMENT.put("extraparam", ExtraParam.SCHEMA);
        // The extrakey tag shares the extraparam schema, so both accept limit plus the common
        // parameter attributes.
        BY_ELEMENT.put("extrakey", ExtraParam.SCHEMA);
        BY_ELEMENT.put("paramorstream", ParamOrStream.SCHEMA);
    }

    /**
     * Lookups are exact and case-sensitive, so "Param" returns false while "param" returns true.
     */
    static boolean hasSchema(String tagName) {
        return BY_ELEMENT.containsKey(tagName);
    }

    static ConfigSchema forElement(String tagName) {
        ConfigSchema schema = BY_ELEMENT.get(tagName);
        // An unknown tag, or a null one, is logged at SEVERE with the tag name and then rejected
        // with INVALID_CONFIGURATION, so callers never receive null.
        if (schema == null) {
            LOGGER.log(Level.SEVERE,
                    "No framework attribute schema registered for security.xml element <{0}> -- add it to SchemaRegistry (and security.xsd).",
                    tagName);
            throw new IAMSecurityException("INVALID_CONFIGURATION");
        }
        return schema;
    }
}
