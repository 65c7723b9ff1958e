/*
 * Builds the schema ConfigData validates: each define method registers a ConfigAttributeSchema
 * under its name, with a kind, a default and a converter that turns the raw value into the
 * attribute's type or throws. Attributes, sub-schemas and dependencies are kept in insertion order
 * and read back through the package getters. Redefining a name replaces the attribute object but
 * keeps the position of the first definition, because LinkedHashMap keeps insertion order on
 * replacement.
 */
package com.zoho.security.config;

import com.zoho.security.util.format.DataFormat;
import com.zoho.security.util.function.CheckedFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * An ordered set of typed attributes, with optional named sub-schemas: groups of attributes of
 * the same data that are validated (and fall back) as one unit, after the groups they depend on.
 */
public class ConfigSchema {

    private final Map<String, ConfigAttributeSchema<?>> attributes = new LinkedHashMap<>();
    private final Map<String, ConfigSchema> subSchemas = new LinkedHashMap<>();
    /**
     * Only recorded here; getDependencies is its sole reader in this class.
     */
    private final List<ConfigSchema> dependencies = new ArrayList<>();

    public ConfigSchema() {
    }

    /**
     * Starts with the parent's attributes (the same attribute objects).
     */
    public ConfigSchema(ConfigSchema parent) {
        // The parent's sub-schemas and dependencies are not copied.
        attributes.putAll(parent.attributes);
    }

    private <T> ConfigAttributeSchema<T> define(String name, T defaultValue, CheckedFunction<Object, T> converter) {
        // Plain values carry no child schema and no key extractor.
        ConfigAttributeSchema<T> attribute = new ConfigAttributeSchema<>(name, ConfigAttributeSchema.Kind.VALUE, defaultValue, converter, null, null);
        attributes.put(name, attribute);
        return attribute;
    }

    public ConfigAttributeSchema<String> defineString(String name) {
        return defineString(name, null);
    }

    public ConfigAttributeSchema<String> defineString(String name, String defaultValue) {
        // Any raw value is accepted, so the number 5 becomes "5".
        return define(name, defaultValue, Object::toString);
    }

    public ConfigAttributeSchema<Boolean> defineBoolean(String name, boolean defaultValue) {
        return define(name, defaultValue, raw -> {
            String text = raw.toString().trim();
            // Only true or false pass, ignoring case and surrounding spaces: " TRUE " gives true,
            // while "yes" throws instead of turning into false as Boolean.parseBoolean alone
            // would.
            if (!"true".equalsIgnoreCase(text) && !"false".equalsIgnoreCase(text)) {
                throw new IllegalArgumentException("not a boolean");
            }
            return Boolean.parseBoolean(text);
        });
    }

    public ConfigAttributeSchema<Integer> defineInt(String name, int defaultValue) {
        // Spaces are trimmed, but "1.5", or "3000000000", which exceeds the int range, makes
        // parseInt throw.
        return define(name, defaultValue, raw -> Integer.parseInt(raw.toString().trim()));
    }

    public ConfigAttributeSchema<Pattern> definePattern(String name) {
        // No trimming here; an invalid regular expression throws PatternSyntaxException.
        return define(name, null, raw -> Pattern.compile(raw.toString()));
    }

    public <E extends Enum<E>> ConfigAttributeSchema<Collection<E>> defineEnumCollection(String name, Class<E> enumClass) {
        return define(name, null, raw -> {
            List<E> values = new ArrayList<>();
            for (Object value : ConfigAttributeSchema.toList(raw)) {
                // Enum.valueOf is case-sensitive and throws for an unknown name, so "read" fails
                // for a constant named READ.
                values.add(Enum.valueOf(enumClass, value.toString().trim()));
            }
            return values;
        });
    }

    public ConfigAttributeSchema<Collection<String>> defineStringCollection(String name, Collection<String> defaultValue) {
        return define(name, defaultValue, raw -> {
            List<String> values = new ArrayList<>();
            for (Object value : ConfigAttributeSchema.toList(raw)) {
                values.add(value.toString().trim());
            }
            return values;
        });
    }

    /**
     * A nested block kept as it is.
     */
    public ConfigAttributeSchema<DataFormat<?>> defineConfig(String name) {
        // The empty child schema has no attributes, so the child ConfigData checks nothing and
        // keeps the block as given.
        return defineConfig(name, new ConfigSchema(), null);
    }

    /**
     * A nested block validated against the child schema.
     */
    public ConfigAttributeSchema<DataFormat<?>> defineConfig(String name, ConfigSchema childSchema, DataFormat<?> defaultValue) {
        ConfigAttributeSchema<DataFormat<?>> attribute = new ConfigAttributeSchema<>(name, ConfigAttributeSchema.Kind.CONFIG, defaultValue, raw -> {
            // Anything but a DataFormat, such as a plain string, is rejected.
            if (!(raw instanceof DataFormat)) {
                throw new IllegalArgumentException("not a configuration block");
            }
            return (DataFormat<?>) raw;
        }, childSchema, null);
        attributes.put(name, attribute);
        return attribute;
    }

    /**
     * A list of blocks, each validated against the item schema and keyed by the key extractor.
     */
    public ConfigAttributeSchema<Collection<DataFormat<?>>> defineConfigCollection(String name, ConfigSchema itemSchema,
            CheckedFunction<DataFormat<?>, List<?>> keyExtractor, Collection<DataFormat<?>> defaultValue) {
        ConfigAttributeSchema<Collection<DataFormat<?>>> attribute = new ConfigAttributeSchema<>(name, ConfigAttributeSchema.Kind.CONFIG_COLLECTION, defaultValue, raw -> {
            List<DataFormat<?>> items = new ArrayList<>();
            // A single block not inside a collection is treated as a one-item list; one non-block
            // item rejects the whole attribute.
            for (Object item : raw instanceof Collection ? (Collection<?>) raw : List.of(raw)) {
                if (!(item instanceof DataFormat)) {
                    throw new IllegalArgumentException("not a configuration block");
                }
                items.add((DataFormat<?>) item);
            }
            return items;
        }, itemSchema, keyExtractor);
        attributes.put(name, attribute);
        return attribute;
    }

    /**
     * Copies the other schema's attributes into this one; the other is not changed.
     */
    public ConfigSchema include(ConfigSchema other) {
        // Same-name attributes from the other schema replace this schema's, and both schemas then
        // share those attribute objects.
        attributes.putAll(other.attributes);
        return this;
    }

    public Collection<String> getAttributeNames() {
        // A copy, unlike getAttributes, which returns the live view.
        return new ArrayList<>(attributes.keySet());
    }

    Collection<ConfigAttributeSchema<?>> getAttributes() {
        return attributes.values();
    }

    /**
     * Adds a named group of attributes read from the same data, validated in the order added.
     */
    public ConfigSchema defineSubSchema(String name, ConfigSchema subSchema) {
        // A name used twice replaces the earlier sub-schema in its old position.
        subSchemas.put(name, subSchema);
        return this;
    }

    /**
     * Makes this sub-schema fall back with the given one.
     */
    public ConfigSchema dependsOn(ConfigSchema dependency) {
        // The same dependency can be added more than once.
        dependencies.add(dependency);
        return this;
    }

    Map<String, ConfigSchema> getSubSchemas() {
        return subSchemas;
    }

    Iterable<ConfigSchema> getDependencies() {
        return dependencies;
    }
}
