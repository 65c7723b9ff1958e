package com.zoho.security.config;

import com.zoho.security.config.error.ConfigValidationErrorCode;
import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.util.format.DataFormat;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An extended {@link ConfigData} that merges shallow (primitive) attributes with an existing config env if the
 * attribute is absent in the current config env.
 */
public class MergedConfigData extends ConfigData {

    private static final Logger LOGGER = Logger.getLogger(MergedConfigData.class.getName());

    /**
     * The existing config data, used as a fallback for shallow attributes and for merging child objects with same key
     */
    private final ConfigData existingConfigData;

    /**
     * Creates a new merged config data from a schema and a raw data format, optionally merging with an existing config
     * env. The validation phase is not executed during construction;
     * it is the caller's responsibility to invoke {@link #validateAll()} if validation is needed.
     *
     * @param existingConfigData the existing config data to merge with, or {@code null} if there is no existing config
     * data
     * @param data the data format containing the data
     * @param schema the schema defining the configuration structure
     */
    MergedConfigData(ConfigData existingConfigData, DataFormat<?> data, ConfigSchema schema) {
        // Only records the inputs; nothing is validated here, so an instance built directly holds
        // no validated values until validateAll runs. A null existing config disables every
        // fallback.
        super(data, schema);
        this.existingConfigData = existingConfigData;
    }

    /**
     * Creates a new MergedConfigData instance with the existing config env and the new data format.
     *
     * @param existingConfigData existing config data to merge with, can be {@code null}
     * @param data the data format containing the data
     * @param schema the schema defining the configuration structure
     * @return a new MergedConfigData instance
     * @throws ConfigValidationException if the validation fails
     */
    public static MergedConfigData from(ConfigData existingConfigData, DataFormat<?> data, ConfigSchema schema) throws ConfigValidationException {
        LOGGER.log(Level.FINE, "Creating MergedConfigData: existingData={0}", existingConfigData != null);
        MergedConfigData mergedConfigData = new MergedConfigData(existingConfigData, data, schema);
        // Validation runs eagerly, so an instance returned from here is fully validated or an
        // exception is thrown. Child and sub-schema data are built through this path as well.
        mergedConfigData.validateAll();
        return mergedConfigData;
    }

    @Override
    protected Object getValidValue(ConfigAttributeSchema<?> attributeSchema) throws ConfigValidationException {
        // A present value is always validated from the new data, even if invalid, with no fallback
        // at this level. An absent value reuses the existing validated value as is, without
        // revalidating it.
        Object rawValue = attributeSchema.readAttributeValue(getData());
        if (rawValue != null) {
            return super.getValidValue(attributeSchema);
        }
        // containsKey is used, so an existing entry stored as null still counts and null is
        // returned instead of falling through to super.
        if (hasExisting(attributeSchema)) {
            LOGGER.log(Level.FINE, "Attribute ''{0}'' absent, using existing value", attributeSchema.getAttributeName());
            return getExistingValue(attributeSchema);
        }
        LOGGER.log(Level.FINE, "Attribute ''{0}'' absent with no existing value, falling through to schema default", attributeSchema.getAttributeName());
        return super.getValidValue(attributeSchema);
    }

    @Override
    protected ConfigData validateSubSchema(String name, ConfigSchema subSchema) throws ConfigValidationException {
        // The sub-schema reads the same data as this config, not a nested part of it, and merges
        // with the existing data recorded for that sub-schema.
        return MergedConfigData.from(getExistingSubSchemaData(subSchema), getData(), subSchema);
    }

    @Override
    protected final ConfigData createChildConfigData(ConfigAttributeSchema<?> attributeSchema, DataFormat<?> childDataFormat, ConfigSchema childSchema)
            throws ConfigValidationException {
        // Final, so subclasses change child creation only through newChildConfigData, which also
        // builds collection items.
        return newChildConfigData(attributeSchema, getExistingChildConfigData(attributeSchema), childDataFormat, childSchema);
    }

    @Override
    protected Map<Object, ConfigData> getChildConfigDataAsMap(ConfigAttributeSchema<?> attributeSchema,
        Collection<DataFormat<?>> collection, ConfigSchema childSchema) throws ConfigValidationException {
        Map<Object, ConfigData> existingChildConfigDataMap = getExistingChildConfigDataMap(attributeSchema);
        Map<Object, ConfigData> overridingChildConfigDataMap = new LinkedHashMap<>();
        for (DataFormat<?> itemData : collection) {
            // One item may yield several keys; each key gets its own child built from the same
            // item data and merged with the existing child under that key.
            List<?> itemKeys = getKeys(attributeSchema, itemData);
            for (Object key : itemKeys) {
                // Keys must be unique across the whole new collection; a repeat, within one item
                // or across items, fails the attribute.
                if (overridingChildConfigDataMap.containsKey(key)) {
                    throw new ConfigValidationException(ConfigValidationErrorCode.INVALID_CONFIG_VALUE,
                        attributeSchema.getAttributeName(), null,
                        "Duplicate key in collection: " + key);
                }
                overridingChildConfigDataMap.put(key, newChildConfigData(attributeSchema, existingChildConfigDataMap != null ? existingChildConfigDataMap.get(key) : null, itemData, childSchema));
            }
        }
        // Existing keys absent from the new collection are kept, so dropping an item from new data
        // never removes it. Example: existing {a, b} and new {b, c} give {a, b(new), c}.
        return overlay(existingChildConfigDataMap, overridingChildConfigDataMap);
    }

    /**
     * Creates a child ConfigData instance. Subclasses can override this method to create specialized child config
     * data instances.
     *
     * @param attributeSchema the attribute schema describing the child attribute
     * @param existingChildConfigData the existing child key data to merge with, or {@code null} if there is none
     * @param data the data format containing the data
     * @param schema the schema defining the configuration structure
     * @return a new ConfigData instance
     * @throws ConfigValidationException if the validation fails
     */
    protected ConfigData newChildConfigData(ConfigAttributeSchema<?> attributeSchema, ConfigData existingChildConfigData, DataFormat<?> data, ConfigSchema schema)
            throws ConfigValidationException {
        return MergedConfigData.from(existingChildConfigData, data, schema);
    }

    /**
     * Returns {@code true} if an existing config data is present and contains a value for the given attribute.
     *
     * @param attributeSchema the attribute to check
     * @return {@code true} if an existing value is available
     */
    protected final boolean hasExisting(ConfigAttributeSchema<?> attributeSchema) {
        return existingConfigData != null && existingConfigData.getValidatedData().containsKey(attributeSchema);
    }

    /**
     * Returns the existing value for the given attribute.
     *
     * @param attributeSchema the attribute whose existing value to return
     * @return the existing value
     */
    protected final Object getExistingValue(ConfigAttributeSchema<?> attributeSchema) {
        // Call only after hasExisting returned true; with no existing config data this throws
        // NullPointerException.
        return existingConfigData.getValidatedData().get(attributeSchema);
    }

    /**
     * Returns the child ConfigData for the given attribute from the existing config data,
     * or {@code null} if no child data is available.
     *
     * @param attributeSchema the attribute whose child config data to return
     * @return the child config data, or {@code null}
     */
    protected final ConfigData getExistingChildConfigData(ConfigAttributeSchema<?> attributeSchema) {
        // Assumes the existing value of a child attribute is a ConfigData; anything else fails the
        // cast.
        return hasExisting(attributeSchema) ? (ConfigData) getExistingValue(attributeSchema) : null;
    }
    
    /**
     * Returns the existing map of child key config data for a collection attribute,
     * or {@code null} if no map is available.
     *
     * @param attributeSchema the attribute whose child key config data map to return
     * @return the child key config data map, or {@code null}
     */
    @SuppressWarnings("unchecked")
    protected final Map<Object, ConfigData> getExistingChildConfigDataMap(ConfigAttributeSchema<?> attributeSchema) {
        Object existingValue = hasExisting(attributeSchema) ? getExistingValue(attributeSchema) : null;
        // A copy is returned so callers may change it without altering the existing config's
        // validated data.
        return existingValue != null ? new LinkedHashMap<>((Map<Object, ConfigData>) existingValue) : null;
    }

    /**
     * Returns the existing sub-schema config data for the given sub-schema, or {@code null}
     * if no existing data is available.
     *
     * @param subSchema the sub-schema whose existing config data to return
     * @return the sub-schema config data, or {@code null}
     */
    protected final ConfigData getExistingSubSchemaData(ConfigSchema subSchema) {
        return existingConfigData != null ? existingConfigData.getSubSchemaData().get(subSchema) : null;
    }

    /**
     * Overlays the overriding child key config data on top of the existing map by key.
     * Keys present in the overriding map are kept, and the remaining keys from the existing map are added as is.
     *
     * @param existingChildConfigDataMap the existing child config data map, can be {@code null}
     * @param overridingChildConfigDataMap the overriding child config data map
     * @return the overlaid child config data map
     */
    protected static Map<Object, ConfigData> overlay(Map<Object, ConfigData> existingChildConfigDataMap,
        Map<Object, ConfigData> overridingChildConfigDataMap) {
        // With no existing map the overriding map itself is returned, not a copy.
        if (existingChildConfigDataMap == null) {
            return overridingChildConfigDataMap;
        }
        // Existing keys keep their order; an overridden key stays at its existing position and new
        // keys follow.
        Map<Object, ConfigData> overlaidChildConfigDataMap = new LinkedHashMap<>(existingChildConfigDataMap);
        overlaidChildConfigDataMap.putAll(overridingChildConfigDataMap);
        return overlaidChildConfigDataMap;
    }
}
