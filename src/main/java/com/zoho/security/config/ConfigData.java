/*
 * Validates raw data against a ConfigSchema and keeps the results for typed reads. from builds the
 * object and runs validateAll, which stores each attribute's valid value in schema order and then
 * validates every sub-schema against the same data. Nested blocks and block collections recurse
 * through from, so a whole tree is checked before from returns. The get overloads only read
 * validatedData, so they must follow validateAll; before it, every attribute counts as not of this
 * schema. The protected hooks are where a subclass can change how values, children and factory
 * results are produced.
 */
package com.zoho.security.config;

import com.zoho.security.config.error.ConfigValidationErrorCode;
import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.util.format.DataFormat;
import com.zoho.security.util.function.CheckedBiFunction;
import com.zoho.security.util.function.CheckedFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Raw data validated against a schema: every attribute's valid value (nested blocks as child
 * ConfigData, block collections as maps of key to child ConfigData) and every sub-schema's group.
 * The constructor only stores the data; validateAll does the work, through methods that
 * MergedConfigData and RemoteConfigData override.
 */
public class ConfigData {

    private final DataFormat<?> data;
    private final ConfigSchema schema;
    /**
     * Keyed by attribute in schema order; a value is the plain converted value, a child ConfigData
     * for a block, a key-to-ConfigData map for a collection, or null when absent with no default.
     */
    private final Map<ConfigAttributeSchema<?>, Object> validatedData = new LinkedHashMap<>();
    /**
     * Keyed by the sub-schema object; its name is passed to validateSubSchema but not kept.
     */
    private final Map<ConfigSchema, ConfigData> subSchemaData = new LinkedHashMap<>();

    /**
     * Package-private and validation-free, so a caller other than from must run validateAll before
     * any get.
     */
    ConfigData(DataFormat<?> data, ConfigSchema schema) {
        this.data = data;
        this.schema = schema;
    }

    public static ConfigData from(DataFormat<?> data, ConfigSchema schema) throws ConfigValidationException {
        ConfigData configData = new ConfigData(data, schema);
        configData.validateAll();
        return configData;
    }

    void validateAll() throws ConfigValidationException {
        for (ConfigAttributeSchema<?> attribute : schema.getAttributes()) {
            validatedData.put(attribute, getValidValue(attribute));
        }
        for (Map.Entry<String, ConfigSchema> subSchema : schema.getSubSchemas().entrySet()) {
            subSchemaData.put(subSchema.getValue(), validateSubSchema(subSchema.getKey(), subSchema.getValue()));
        }
    }

    /**
     * The attribute's valid value (its default when absent); blocks become child ConfigData.
     */
    @SuppressWarnings("unchecked")
    protected Object getValidValue(ConfigAttributeSchema<?> attributeSchema) throws ConfigValidationException {
        Object value = attributeSchema.getValidValueFrom(getData());
        // A null value returns before the kind check, so an absent block or collection with no
        // default is stored as null, not as an empty ConfigData or map.
        if (value == null || attributeSchema.getKind() == ConfigAttributeSchema.Kind.VALUE) {
            return value;
        }
        if (attributeSchema.getKind() == ConfigAttributeSchema.Kind.CONFIG) {
            return createChildConfigData(attributeSchema, (DataFormat<?>) value, attributeSchema.getChildSchema());
        }
        // Only CONFIG_COLLECTION remains here; the converter from defineConfigCollection yields a
        // list of DataFormat items, which the cast relies on.
        return getChildConfigDataAsMap(attributeSchema, (Collection<DataFormat<?>>) value, attributeSchema.getChildSchema());
    }

    protected ConfigData validateSubSchema(String name, ConfigSchema subSchema) throws ConfigValidationException {
        // The sub-schema reads the same data, not a nested block, and is fully validated here.
        return ConfigData.from(getData(), subSchema);
    }

    protected ConfigData createChildConfigData(ConfigAttributeSchema<?> attributeSchema, DataFormat<?> childData, ConfigSchema childSchema)
            throws ConfigValidationException {
        return ConfigData.from(childData, childSchema);
    }

    protected Map<Object, ConfigData> getChildConfigDataAsMap(ConfigAttributeSchema<?> attributeSchema, Collection<DataFormat<?>> collection,
            ConfigSchema childSchema) throws ConfigValidationException {
        Map<Object, ConfigData> children = new LinkedHashMap<>();
        for (DataFormat<?> itemData : collection) {
            // Each item may yield several keys, and each key gets its own child validated from
            // that item, so an item with keys [a, b] adds two entries; a key seen before, in the
            // same item or an earlier one, fails the whole attribute.
            for (Object key : getKeys(attributeSchema, itemData)) {
                if (children.containsKey(key)) {
                    throw new ConfigValidationException(ConfigValidationErrorCode.INVALID_CONFIG_VALUE, attributeSchema.getAttributeName(), null,
                            "Duplicate key in collection: " + key);
                }
                children.put(key, createChildConfigData(attributeSchema, itemData, childSchema));
            }
        }
        return children;
    }

    List<?> getKeys(ConfigAttributeSchema<?> attributeSchema, DataFormat<?> itemData) throws ConfigValidationException {
        try {
            return attributeSchema.getKeyExtractor().apply(itemData);
        } catch (ConfigValidationException e) {
            throw e;
        } catch (Exception e) {
            throw new ConfigValidationException(ConfigValidationErrorCode.INVALID_CONFIG_VALUE, attributeSchema.getAttributeName(), null, e.getMessage(), e);
        }
    }

    protected <T> T applyFactory(ConfigAttributeSchema<?> attributeSchema, CheckedFunction<ConfigData, T> factory, ConfigData childConfigData) throws Exception {
        return factory.apply(childConfigData);
    }

    protected <K, V> V applyKeyFactory(ConfigAttributeSchema<Collection<DataFormat<?>>> attributeSchema, CheckedBiFunction<K, ConfigData, V> factory, K typedKey,
            ConfigData value) throws Exception {
        return factory.apply(typedKey, value);
    }

    public DataFormat<?> getData() {
        return data;
    }

    Map<ConfigAttributeSchema<?>, Object> getValidatedData() {
        return validatedData;
    }

    Map<ConfigSchema, ConfigData> getSubSchemaData() {
        return subSchemaData;
    }

    /**
     * The validated value: a block as its data, a block collection as the list of its blocks' data.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(ConfigAttributeSchema<T> attributeSchema) throws ConfigValidationException {
        // Fails too before validateAll or for an attribute this schema did not register; a
        // registered attribute stored as null returns null.
        if (!validatedData.containsKey(attributeSchema)) {
            throw new ConfigValidationException(ConfigValidationErrorCode.INVALID_CONFIG_VALUE, attributeSchema.getAttributeName(), null, "Not an attribute of this schema");
        }
        Object value = validatedData.get(attributeSchema);
        if (value instanceof ConfigData) {
            return (T) ((ConfigData) value).getData();
        }
        if (value instanceof Map) {
            // Items follow key order, so an item stored under two keys appears twice.
            List<DataFormat<?>> items = new ArrayList<>();
            for (ConfigData child : ((Map<Object, ConfigData>) value).values()) {
                items.add(child.getData());
            }
            return (T) items;
        }
        return (T) value;
    }

    /**
     * The factory's result for the block's ConfigData.
     */
    public <T> T get(ConfigAttributeSchema<DataFormat<?>> attributeSchema, CheckedFunction<ConfigData, T> factory) throws Exception {
        // An absent block, or an attribute not of this schema, reaches the factory as null.
        return applyFactory(attributeSchema, factory, (ConfigData) validatedData.get(attributeSchema));
    }

    /**
     * The factory's result for each key and block of the collection, in order (never null).
     */
    @SuppressWarnings("unchecked")
    public <K, V> Map<K, V> get(ConfigAttributeSchema<Collection<DataFormat<?>>> attributeSchema, CheckedBiFunction<K, ConfigData, V> factory) throws Exception {
        Map<K, V> result = new LinkedHashMap<>();
        Map<Object, ConfigData> children = (Map<Object, ConfigData>) validatedData.get(attributeSchema);
        // A collection stored as null, or an attribute not of this schema, gives an empty map.
        if (children != null) {
            for (Map.Entry<Object, ConfigData> child : children.entrySet()) {
                // The key casts are unchecked: K has to match what the key extractor returned.
                result.put((K) child.getKey(), applyKeyFactory(attributeSchema, factory, (K) child.getKey(), child.getValue()));
            }
        }
        return result;
    }
}
