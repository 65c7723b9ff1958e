package com.zoho.security.zseclogger;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * This class for Meta Data of specific Event/Exception.
 */
public class ZSecMetaData {

    /**
     * Name of this specific Event/Exception.
     */
    private String name;

    /**
     * Category of this specific Event/Exception.
     */
    private String category;

    /**
     * Field name and type of this specific Event/Exception. Common for all
     * Severities.
     */
    private Map<String, String> commonFields = new LinkedHashMap<>();

    /**
     * Contains Severities specific fields and it's types.
     */
    private Map<String, Map<String, String>> severityToFieldsMap = new LinkedHashMap<>();

    /**
     * Constructor for ZSecMetaData.
     * 
     * @param actionElement
     *            Xml Element contains |exception| or |event| tag;
     * @param commonFieldsMap
     *            Contains Common fields and it's types of the Specific
     *            Event/Exception.
     * @param dataTemplateMap
     *            Contains Data templates which this action should
     *            support.
     */
    public ZSecMetaData(Element actionElement, Map<String, String> commonFieldsMap, Map<String, Map<String, String>> dataTemplateMap) {
        // The name is read without a default. It is checked only inside the loop below, so an
        // element with no metadata children is accepted whatever its name.
        name = actionElement.getAttribute(LoggerConstants.ATTRIBUTES.NAME.value());
        String categoryValue = actionElement.getAttribute(LoggerConstants.ATTRIBUTES.CATEGORY.value());
        // When the attribute fails isValid, the category falls back to "DEFAULT".
        category = ZSecLoggerUtil.isValid(categoryValue) ? categoryValue : "DEFAULT";

        List<Element> metaDataElementList = ZSecLoggerUtil.getChildNodesByTagName(actionElement, LoggerConstants.TAG.METADATA.value());

        for (Element metaDataEle : metaDataElementList) {
            String severity = metaDataEle.getAttribute(LoggerConstants.ATTRIBUTES.SEVERITY.value());
            String templateName = metaDataEle.getAttribute(LoggerConstants.ATTRIBUTES.DATATEMPLATE.value());
            // The lookup runs before validation. A null result only matters once the name,
            // severity and template name have all passed the check below.
            Map<String, String> dataFieldMap = dataTemplateMap.get(templateName);

            // Any metadata child with an invalid name, severity or template name aborts the whole
            // constructor.
            if (ZSecLoggerUtil.isValid(this.name) && ZSecLoggerUtil.isValid(severity) && ZSecLoggerUtil.isValid(templateName)) {
                if (dataFieldMap != null) {
                    // If a severity repeats, the later template replaces the earlier one. The
                    // LinkedHashMap keeps the severity's first position in iteration order.
                    severityToFieldsMap.put(severity, dataFieldMap);
                } else {
                    throw new ZSecLoggerException(
                            LoggerConstants.ATTRIBUTES.DATATEMPLATE.value() + ":" + templateName + " is not defined in the configuration");
                }
            } else {
                throw new ZSecLoggerException(" Event Configuration : Invalid name / severity / data-template ");
            }
        }
        // The caller's map is stored itself, not a copy, so later changes to it show here. The map
        // created in the field initializer is dropped.
        commonFields = commonFieldsMap;

    }

    /**
     * Get Event Name
     * 
     * @return event name
     */
    public String getName() {
        return name;
    }

    /**
     * Get Event Category
     * 
     * @return event category
     */
    public String getCategory() {
        return category;
    }

    /**
     * Get Common Fields
     * 
     * @return Common Fields
     */
    public Map<String, String> getCommonFields() {
        return commonFields;
    }

    /**
     * Get Data Fields
     * 
     * @param severity: severity type
     * @return Data Fields
     */
    public Map<String, String> getDataFields(String severity) {
        // Returns null for a severity with no metadata entry.
        return severityToFieldsMap.get(severity);
    }

    /**
     * Get Severity To Fields Map
     * 
     * @return Severity To Fields Map
     */
    public Collection<Map<String, String>> getDataFieldsMap() {
        // This is a live view, ordered by when each severity first appeared.
        return severityToFieldsMap.values();
    }

}
