/*
 * Reads the events metadata section from the first node of the given list. Data templates are
 * gathered first, and their field references are flattened into name-to-type maps. Each event
 * element then becomes an EventMetaData, event names are grouped by category, and an ordered list
 * of every field name is collected. When the node list is empty, all three getters return null.
 */
package com.zoho.security.zseclogger;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EventMetaDataParser {

	public static final Logger LOGGER = Logger.getLogger(EventMetaDataParser.class.getName());
	/**
	 * These stay null unless the constructor finds at least one node, because they are created
	 * only in that branch.
	 */
	Map<String, EventMetaData> eventMetaData = null;
	Map<String, List<String>> eventCategoryMap= null;  
	List<String> dataFields = null;

	public EventMetaDataParser(NodeList nodeList)throws Exception{
		if (nodeList.getLength() > 0) {
			Element eventsMD = (Element) nodeList.item(0);
			eventMetaData = new LinkedHashMap<String, EventMetaData>();
			eventCategoryMap = new LinkedHashMap<String, List<String>>();
			dataFields = new LinkedList<String>();
			// The collections must exist before initEventMetaData runs, because it writes into all
			// three. Templates are resolved first so that events can look them up.
			initEventMetaData(eventsMD, getDataTemplates(eventsMD));
		}
	}
	public Map<String, Map<String, String>> getDataTemplates(Element eventsMDElement) {
		List<Element> list = ZSecLoggerUtil.getChildNodesByTagName(eventsMDElement, LoggerConstants.TAG.DATATEMPLATES.value());
		if (list.size() > 0) {
			Map<String, List<DataFields>> dataFieldsMap = new LinkedHashMap<String, List<DataFields>>();
			for (Element data : ZSecLoggerUtil.getChildNodesByTagName(list.get(0), LoggerConstants.TAG.DATATEMPLATE.value())) {
				String templateName = data.getAttribute(LoggerConstants.ATTRIBUTES.NAME.value());
				// A template with no field children never gets a key in dataFieldsMap, so no event
				// can reference it.
				for (Element field : ZSecLoggerUtil.getChildNodesByTagName(data, LoggerConstants.TAG.FIELD.value())) {
					if (!dataFieldsMap.containsKey(templateName)) {
						LinkedList<DataFields> fields = new LinkedList<DataFields>();
						fields.add(new DataFields(field));
						dataFieldsMap.put(templateName, fields);	
					}else{
						dataFieldsMap.get(templateName).add(new DataFields(field));
					}
				}
			}
			return resolveDataFieldReferences(dataFieldsMap);
		}else{
			return null;
		}
	}
	private Map<String, Map<String, String>> resolveDataFieldReferences(Map<String, List<DataFields>> dataFieldsMap) {
		Map<String, Map<String, String>> dataTemplatesMap = null;
		for(String keyName : dataFieldsMap.keySet()){
			// The result stays null when no template has fields, and a template whose fields all
			// fail to resolve gets no entry either.
			dataTemplatesMap = dataTemplatesMap == null ? new LinkedHashMap<>() : dataTemplatesMap;
			for(DataFields field : getFields(keyName, dataFieldsMap)){
				if (!dataTemplatesMap.containsKey(keyName)) {
					LinkedHashMap<String, String> fieldTypes = new LinkedHashMap<String, String>();
					fieldTypes.put(field.name, field.type);
					dataTemplatesMap.put(keyName, fieldTypes);	
				}else{
					// A repeated field name overwrites the earlier type but keeps the earlier
					// position, because LinkedHashMap keeps the first insertion order.
					dataTemplatesMap.get(keyName).put(field.name, field.type);
				}      	                   
			}
		}
		return dataTemplatesMap;
	}
	/**
	 * Returns the concrete fields of a template, in order. A field that has both a name and a type
	 * is kept as it is. Otherwise its comma-separated ref list is expanded recursively into the
	 * fields of those templates. For example, if template A holds x:string and ref "B", and B
	 * holds y:int, the result for A is x then y.
	 */
	private List<DataFields> getFields(String fieldName, Map<String, List<DataFields>> dataFieldsMap){
		List<DataFields> dfList = new LinkedList<DataFields>();	
		if(dataFieldsMap.containsKey(fieldName)){
			for(DataFields field : dataFieldsMap.get(fieldName)){
				if(ZSecLoggerUtil.isValid(field.name) && ZSecLoggerUtil.isValid(field.type)){
					dfList.add(field);
				}else
				{
					if(ZSecLoggerUtil.isValid(field.ref)){
						String[] references = field.ref.split(",");
						for (String reference : references) {
							dfList.addAll(getFields(reference, dataFieldsMap));
						}
					}
				}
			}
		}else{
			// An undefined reference is only logged, and it adds no fields.
			LOGGER.log(Level.SEVERE, "Reference \""+fieldName+"\" undefined");
		}
		return dfList;
	}

	private void initEventMetaData(Element eventMD, Map<String, Map<String, String>> dataTemplateMap) {
		List<Element> list = ZSecLoggerUtil.getChildNodesByTagName(eventMD, LoggerConstants.TAG.EVENTS.value());
		if (list.size() > 0) {
			// The event and severity names always head the field list whenever an events tag
			// exists.
			addDefaultDataFields();
			Map<String, String> commonFields = new LinkedHashMap<>();
			List<Element>  commonFieldsList = ZSecLoggerUtil.getChildNodesByTagName(eventMD, LoggerConstants.TAG.COMMONFIELDS.value());
			if(commonFieldsList.size() > 0){
				for (Element commonField : ZSecLoggerUtil.getChildNodesByTagName(commonFieldsList.get(0), LoggerConstants.TAG.FIELD.value())) {
					String name =  commonField.getAttribute(LoggerConstants.ATTRIBUTES.NAME.value());
					String type =  commonField.getAttribute(LoggerConstants.ATTRIBUTES.TYPE.value());
					commonFields.put(name, type);
					// Common field names are added without a duplicate check, unlike the data
					// fields below.
					dataFields.add(name);  
				}
			}
			for (Element eventElement : ZSecLoggerUtil.getChildNodesByTagName(list.get(0), LoggerConstants.TAG.EVENT.value())) {
				// Every event receives the same commonFields map instance.
				EventMetaData event = new EventMetaData(eventElement, commonFields, dataTemplateMap);
				// A later event with the same name replaces the earlier one here, while the
				// category list keeps only one copy of that name.
				eventMetaData.put(event.getName(), event);
				if(!eventCategoryMap.containsKey(event.getCategory())){
					 LinkedList<String> names = new LinkedList<String>();
					 names.add(event.getName());
					 eventCategoryMap.put(event.getCategory(), names);
				}else if(!eventCategoryMap.get(event.getCategory()).contains(event.getName())){
					 eventCategoryMap.get(event.getCategory()).add(event.getName());
				}
				for(Map<String, String> dataFieldMap : event.getDataFieldsMap()) {
					for (Map.Entry<String, String> field : dataFieldMap.entrySet()) {
						// Field names from every severity's template are appended once each, in
						// first-seen order.
						if(!dataFields.contains(field.getKey())) {dataFields.add(field.getKey());
						}
					}
				}
			}
		}
	}
	private void addDefaultDataFields() {
		dataFields.add(LoggerConstants.TAG.EVENT.value());
		dataFields.add(LoggerConstants.ATTRIBUTES.SEVERITY.value());
	}

	public Map<String, EventMetaData> getEventsMetaData(){
		return eventMetaData;
	}
	public Map<String, List<String>> getEventCategory(){
		return eventCategoryMap;
	}
	public List<String> getDataFields(){
		return dataFields;
	}

	/**
	 * Holds one field element's attributes: either a concrete name and type, or a ref list naming
	 * other templates.
	 */
	private class DataFields {
		private String name;
		private String type;
		private String ref;
		public DataFields(Element dataField){
			name = dataField.getAttribute(LoggerConstants.ATTRIBUTES.NAME.value());
			type = dataField.getAttribute(LoggerConstants.ATTRIBUTES.TYPE.value());
			ref = dataField.getAttribute(LoggerConstants.ATTRIBUTES.REF.value());
		}
	}
}
