package com.zoho.security.config;

import com.zoho.security.agent.config.error.WAFConfigurationException;
import com.zoho.security.config.error.ConfigValidationErrorCode;
import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.util.format.DataFormat;
import com.zoho.security.util.function.CheckedBiFunction;
import com.zoho.security.util.function.CheckedFunction;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A {@link MergedConfigData} that merges shallow attributes with an existing config env.
 * Any validation failure results in the attribute being replaced by the corresponding value from the existing config.
 */
public class RemoteConfigData extends MergedConfigData {

    private static final Logger LOGGER = Logger.getLogger(RemoteConfigData.class.getName());

    /**
     * Points to the config data that created this one as a child, so cascade checks can see
     * fallbacks recorded higher up; null at the root.
     */
    private final RemoteConfigData parentConfigData;
    
    /**
     * Tracks which sub-schemas fell back to existing config. Used by {@link #shouldCascadeToExisting} to detect whether a target schema depends on any schema that also used existing config, 
     * in which case the target also uses existing config to prevent cross-schema inconsistency.
     */
    private final Set<ConfigSchema> usedExisting;

    /**
     * Creates a new remote config data from a schema and a raw data format, optionally merging with an existing config env. The validation phase is not executed during construction;
     * it is the caller's responsibility to invoke {@link #validateAll()} if validation is needed.
     *
     * @param existingConfig the existing config data to merge with, or {@code null} if there is no existing config data
     * @param data the data format containing the data
     * @param schema the schema defining the configuration structure
     */
    RemoteConfigData(RemoteConfigData parentConfigData, ConfigData existingConfig, DataFormat<?> data, ConfigSchema schema) {
        super(existingConfig, data, schema);
        this.parentConfigData = parentConfigData;
        // Per instance, so each config data level tracks only its own sub-schema fallbacks.
        this.usedExisting = new HashSet<>();
    }

    /**
     * Creates a new RemoteConfig instance with the given existing config env and the new data format.
     *
     * @param existingConfig existing config data to merge with, can be {@code null}
     * @param data the data format containing the data
     * @param schema the schema defining the configuration structure
     * @return a new RemoteConfig instance
     * @throws ConfigValidationException if the validation fails
     */
    public static RemoteConfigData from(ConfigData existingConfig, DataFormat<?> data, ConfigSchema schema) throws ConfigValidationException {
        return from(null, existingConfig, data, schema);
    }
    
    /**
     * Creates a new RemoteConfig instance with the given existing config env and the new data format.
     *
     * @param parentConfigData parent remote config data, can be {@code null} if this is a root config data
     * @param existingConfig existing config data to merge with, can be {@code null}
     * @param data the data format containing the data
     * @param schema the schema defining the configuration structure
     * @return a new RemoteConfig instance
     * @throws ConfigValidationException if the validation fails
     */
    public static RemoteConfigData from(RemoteConfigData parentConfigData, ConfigData existingConfig, DataFormat<?> data, ConfigSchema schema) throws ConfigValidationException {
        LOGGER.log(Level.FINE, "Creating RemoteConfigData: existingData={0}, hasParent={1}", new Object[]{existingConfig != null, parentConfigData != null});
        RemoteConfigData remoteConfigData = new RemoteConfigData(parentConfigData, existingConfig, data, schema);
        remoteConfigData.validateAll();
        return remoteConfigData;
    }
    
    @Override
    protected Object getValidValue(ConfigAttributeSchema<?> attributeSchema) throws ConfigValidationException {
        // Any failure from the merged lookup, including runtime errors, falls back to the existing
        // value when one exists; otherwise the original error is rethrown. Attribute-level
        // fallbacks are not added to usedExisting, so they never trigger a cascade.
        try {
            return super.getValidValue(attributeSchema);
        } catch (Throwable e) {
            if (hasExisting(attributeSchema)) {
                LOGGER.log(Level.WARNING, WAFConfigurationException.getConfigUpdateFailedMessage("Remote config validation failed for attribute: '"
                    + attributeSchema.getAttributeName() + "', falling back to existing value. Error: " + e.getMessage()), e);
                return getExistingValue(attributeSchema);
            }
            throw e;
        }
    }
    
    @Override
    protected ConfigData validateSubSchema(String name, ConfigSchema subSchema) throws ConfigValidationException {
        // Looked up once so the cascade path and the failure path return the same existing group.
        ConfigData existingChildForSubSchema = getExistingSubSchemaData(subSchema);
        LOGGER.log(Level.FINE, "Validating remote sub-schema ''{0}'', existingChild={1}", new Object[]{name, existingChildForSubSchema != null});

        // Checked before the new data is tried: a sub-schema whose dependency already fell back
        // uses its existing group wholesale, or fails if it has none, so related groups never mix
        // sources. Only fallbacks recorded before this call are seen.
        if (shouldCascadeToExisting(subSchema)) {
            if (existingChildForSubSchema != null) {
                // Recorded so that schemas depending on this one cascade as well.
                usedExisting.add(subSchema);
                LOGGER.log(Level.WARNING, WAFConfigurationException.getConfigUpdateFailedMessage("Sub-schema ''{0}'' depends on a schema that failed validation, falling back to existing group."), name);
                return existingChildForSubSchema;
            }
            LOGGER.log(Level.WARNING, WAFConfigurationException.getConfigUpdateFailedMessage("Sub-schema ''{0}'' depends on a schema that failed validation, but no existing group is available, failing the group."), name);
            throw new ConfigValidationException(ConfigValidationErrorCode.INVALID_CONFIG_VALUE, name, null,
                    "Dependency cascade: sub-schema depends on a failed schema, but no existing group is available");
        }

        try {
            // The base method builds the group as a MergedConfigData, so an invalid attribute
            // inside it fails the whole group and the group falls back as one unit.
            return super.validateSubSchema(name, subSchema);
        } catch (Throwable e) {
            if (existingChildForSubSchema != null) {
                usedExisting.add(subSchema);
                LOGGER.log(Level.WARNING, WAFConfigurationException.getConfigUpdateFailedMessage("Sub-schema group validation failed, falling back to existing group. Error: " + e.getMessage()), e);
                return existingChildForSubSchema;
            }
            // Any failure, including ones that are not ConfigValidationException, is wrapped here
            // with the cause kept.
            throw new ConfigValidationException(ConfigValidationErrorCode.INVALID_CONFIG_VALUE, name, null,
                "Sub-schema group validation failed and no existing group is available. Error: " + e.getMessage(), e);
        }
    }
    
    @Override
    protected ConfigData newChildConfigData(ConfigAttributeSchema<?> attributeSchema, ConfigData existingChildConfigData, DataFormat<?> data, ConfigSchema schema)
            throws ConfigValidationException {
        LOGGER.log(Level.FINE, "Creating child RemoteConfigData for attribute ''{0}'', hasExistingChild={1}", new Object[]{attributeSchema.getAttributeName(), existingChildConfigData != null});
        // Passing this as parent lets the child's cascade checks walk up to fallbacks recorded
        // here.
        return RemoteConfigData.from(this, existingChildConfigData, data, schema);
    }

    @Override
    protected <T> T applyFactory(ConfigAttributeSchema<?> attributeSchema, CheckedFunction<ConfigData, T> factory, ConfigData childConfigData) throws Exception {
        /*
         * Attempt runtime factory execution with the childConfigData of the current attribute.
         * If it fails, fall back to the factory execution with the existing childConfigData of the current attribute.
         * If the attribute does not have existing childConfigData, let the error propagate.
         */
        try {
            return super.applyFactory(attributeSchema, factory, childConfigData);
        } catch (Throwable e) {
            ConfigData existingChildConfigData = getExistingChildConfigData(attributeSchema);
            if (existingChildConfigData != null) {
                LOGGER.log(Level.WARNING, WAFConfigurationException.getConfigUpdateFailedMessage("Remote config validation failed for attribute: '"
                    + attributeSchema.getAttributeName() + "', falling back to existing value. Error: " + e.getMessage()), e);
                // The fallback runs the same factory on the existing child; if that also throws,
                // the error propagates uncaught.
                return super.applyFactory(attributeSchema, factory, existingChildConfigData);
            }
            throw e;
        }
    }

    @Override
    protected Map<Object, ConfigData> getChildConfigDataAsMap(ConfigAttributeSchema<?> attributeSchema,
        Collection<DataFormat<?>> collection, ConfigSchema childSchema) throws ConfigValidationException {
        Map<Object, ConfigData> existingChildConfigDataMap = getExistingChildConfigDataMap(attributeSchema);
        Map<Object, ConfigData> remoteChildConfigDataMap = new LinkedHashMap<>();
        Set<Object> duplicateKeys = new HashSet<>();
        for (DataFormat<?> itemData : collection) {
            List<?> itemKeys;
            try {
                itemKeys = super.getKeys(attributeSchema, itemData);
            } catch (Throwable e) {
                LOGGER.log(Level.WARNING, WAFConfigurationException.getConfigUpdateFailedMessage(
                    "Key extraction failed for collection attribute '" + attributeSchema
                        .getAttributeName() + "', cannot perform per-item fallback. Error: " + e.getMessage()), e);
                // The skipped item's keys are unknown, so any existing entries for them survive
                // through the overlay unchanged.
                continue;
            }
            for (Object key : itemKeys) {
                // Once a key is duplicated, all later items with it are dropped silently; only the
                // first repeat is logged.
                if (duplicateKeys.contains(key)) {
                    continue;
                }
                if (remoteChildConfigDataMap.containsKey(key)) {
                    LOGGER.log(Level.WARNING,
                        WAFConfigurationException.getConfigUpdateFailedMessage(
                            "Duplicate key ''{0}'' found in collection attribute ''{1}''. hence all items with same key will be skipped."),
                        new Object[]{key, attributeSchema.getAttributeName()});
                    // The first item with this key is removed too, after it was already built.
                    // Example: keys a, b, a, a with existing {a} give remote {b} and merged
                    // {a(existing), b}.
                    remoteChildConfigDataMap.remove(key);
                    duplicateKeys.add(key);
                    continue;
                }
                // A child that fails validation with no fallback of its own throws out of this
                // loop and fails the whole collection attribute.
                remoteChildConfigDataMap.put(key, newChildConfigData(attributeSchema,
                    existingChildConfigDataMap != null ? existingChildConfigDataMap.get(key) : null, itemData,
                    childSchema));
            }
        }
        Map<Object, ConfigData> mergedChildConfigDataMap = overlay(existingChildConfigDataMap,
            remoteChildConfigDataMap);
        LOGGER.log(Level.FINE,
            "Collection attribute ''{0}'' merged: {1} remote items into {2} existing items, final count={3}",
            new Object[]{attributeSchema.getAttributeName(), remoteChildConfigDataMap.size(),
                existingChildConfigDataMap != null ? existingChildConfigDataMap.size() : 0,
                mergedChildConfigDataMap.size()});
        return mergedChildConfigDataMap;
    }
    
    @Override
    protected <K, V> V applyKeyFactory(ConfigAttributeSchema<Collection<DataFormat<?>>> attributeSchema, CheckedBiFunction<K, ConfigData, V> factory, K typedKey, ConfigData value)
            throws Exception {
        /*
         * Attempt runtime factory execution with the childConfigData of the current key.
         * If it fails, fall back to the factory execution with the existing childConfigData of the current key.
         * If the key does not exist in existing childConfigData, let the error propagate.
         */
        try {
            return super.applyKeyFactory(attributeSchema, factory, typedKey, value);
        } catch (Throwable e) {
            Map<Object, ConfigData> existingChildConfigDataMap = getExistingChildConfigDataMap(attributeSchema);
            // Fallback applies only when the typed key equals a key stored in the existing map;
            // the second factory call is not guarded.
            if (existingChildConfigDataMap != null && existingChildConfigDataMap.containsKey(typedKey)) {
                LOGGER.log(Level.WARNING, WAFConfigurationException
                    .getConfigUpdateFailedMessage("Remote config validation failed for attribute: '"
                        + attributeSchema.getAttributeName() + "', falling back to existing value. Error: " + e
                        .getMessage()), e);
                return super.applyKeyFactory(attributeSchema, factory, typedKey, existingChildConfigDataMap.get(typedKey));
            }
            throw e;
        }
    }
    
    /**
     * Determines whether the target schema should cascade to using existing config.
     * This is  the case when a sub-schema that the target depends on has already used existing config during its own validation.
     * When cascading, the target also uses existing config to prevent cross-schema inconsistency.
     *
     * @param targetSchema the schema being validated
     * @return {@code true} if any dependency of the target has used existing config, here or in a parent config data,
     * {@code false} otherwise
     */
    private boolean shouldCascadeToExisting(ConfigSchema targetSchema) {
        // Only direct dependencies are checked, but cascaded schemas are recorded in usedExisting
        // too, so chains spread within one config data in validation order.
        for (ConfigSchema dependency : targetSchema.getDependencies()) {
            if (usedExisting.contains(dependency)) {
                return true;
            }
        }

        // Check parent config data for cascading if this is a child config data
        if (parentConfigData != null) {
            // Climbs the whole parent chain, so a fallback recorded by any ancestor counts;
            // fallbacks in sibling child config data are not visible.
            return parentConfigData.shouldCascadeToExisting(targetSchema);
        }

        return false;
    }
}
