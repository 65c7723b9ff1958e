package com.zoho.security.config;

import com.zoho.security.config.error.ConfigValidationErrorCode;
import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.util.format.DataFormat;
import com.zoho.security.util.function.CheckedFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * One typed attribute of a ConfigSchema: its name, default and how a raw value is validated.
 */
public class ConfigAttributeSchema<T> {

    enum Kind {
        VALUE, CONFIG, CONFIG_COLLECTION
    }

    private final String attributeName;
    private final Kind kind;
    private final T defaultValue;
    private final CheckedFunction<Object, T> converter;
    private final ConfigSchema childSchema;
    private final CheckedFunction<DataFormat<?>, List<?>> keyExtractor;

    ConfigAttributeSchema(String attributeName, Kind kind, T defaultValue, CheckedFunction<Object, T> converter, ConfigSchema childSchema,
            CheckedFunction<DataFormat<?>, List<?>> keyExtractor) {
        this.attributeName = attributeName;
        this.kind = kind;
        this.defaultValue = defaultValue;
        this.converter = converter;
        this.childSchema = childSchema;
        this.keyExtractor = keyExtractor;
    }

    String getAttributeName() {
        return attributeName;
    }

    Kind getKind() {
        return kind;
    }

    ConfigSchema getChildSchema() {
        return childSchema;
    }

    CheckedFunction<DataFormat<?>, List<?>> getKeyExtractor() {
        return keyExtractor;
    }

    /**
     * The raw value, or null when the attribute (or the data) is absent.
     */
    Object readAttributeValue(DataFormat<?> data) {
        return data == null ? null : data.get(attributeName);
    }

    /**
     * The validated value of the raw data, or the default when the attribute is absent.
     */
    public T getValidValueFrom(DataFormat<?> data) throws ConfigValidationException {
        Object raw = readAttributeValue(data);
        if (raw == null) {
            return defaultValue;
        }
        try {
            return converter.apply(raw);
        } catch (ConfigValidationException e) {
            throw e;
        } catch (Exception e) {
            throw new ConfigValidationException(ConfigValidationErrorCode.INVALID_CONFIG_VALUE, attributeName, raw, e.getMessage(), e);
        }
    }

    public void putAttributeValue(T value, DataFormat<?> data) {
        data.put(attributeName, value);
    }

    /**
     * A list of the raw values: a collection as is, a comma-separated text split.
     */
    static List<Object> toList(Object raw) {
        if (raw instanceof Collection) {
            return new ArrayList<>((Collection<?>) raw);
        }
        if (raw instanceof String) {
            return new ArrayList<>(Arrays.asList(((String) raw).split(",")));
        }
        return new ArrayList<>(Collections.singletonList(raw));
    }
}
