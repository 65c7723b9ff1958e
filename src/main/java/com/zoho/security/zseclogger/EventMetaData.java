/*
 * Builds one event's description from an XML event element: it reads the name and category
 * attributes, then for each metadata child maps that child's severity to the field map of the data
 * template it names. The common field map passed in is kept as the same instance rather than
 * copied. Any missing template, or an invalid name, severity, category or template name, stops
 * construction with a ZSecLoggerException.
 */
package com.zoho.security.zseclogger;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class EventMetaData {

	private String name;
	private String category;
	private Map<String, String> commonFields = new LinkedHashMap<String, String>();
	private Map<String, Map<String, String>> severityToFieldsMap = new LinkedHashMap<String, Map<String, String>>();

	public EventMetaData(Element eventElement, Map<String, String> commonFieldsMap, Map<String, Map<String, String>> dataTemplateMap) {

		name = eventElement.getAttribute(LoggerConstants.ATTRIBUTES.NAME.value());
		category = eventElement.getAttribute(LoggerConstants.ATTRIBUTES.CATEGORY.value());
		List<Element> metaDataElementList = ZSecLoggerUtil.getChildNodesByTagName(eventElement, LoggerConstants.TAG.METADATA.value());
		// An event with no metadata children passes through without its name or category ever
		// being checked, and ends up with an empty severity map.
		for (Element metaDataEle : metaDataElementList) {
			String severity = metaDataEle.getAttribute(LoggerConstants.ATTRIBUTES.SEVERITY.value());
			String templateName = metaDataEle.getAttribute(LoggerConstants.ATTRIBUTES.DATATEMPLATE.value());
			Map<String, String> dataFieldMap = dataTemplateMap.get(templateName);
			if (ZSecLoggerUtil.isValid(name) && ZSecLoggerUtil.isValid(severity) && ZSecLoggerUtil.isValid(category) && ZSecLoggerUtil.isValid(templateName)) {
				if (dataFieldMap != null) {
					// A second metadata element with the same severity replaces the first one's
					// template map.
					severityToFieldsMap.put(severity, dataFieldMap);
				} else {
					throw new ZSecLoggerException(LoggerConstants.ATTRIBUTES.DATATEMPLATE.value() + ":" + templateName + " is not defined in the configuration");
				}
			} else {
				throw new ZSecLoggerException(" Event Configuration : Invalid name / severity / category / data-template ");
			}
		}
		commonFields = commonFieldsMap;
	}
	public String getName() {
		return name;
	}
	
	public String getCategory() {
		return category;
	}
	
	public Map<String, String> getCommonFields(){
		return commonFields;
	}

	/**
	 * Returns null for a severity that had no metadata element.
	 */
	public Map<String, String> getDataFields(String severity) {
		return severityToFieldsMap.get(severity);
	}
	public Collection<Map<String, String>> getDataFieldsMap() {
		return severityToFieldsMap.values();
	}

}
