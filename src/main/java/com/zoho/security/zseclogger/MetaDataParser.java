/*
 * Reads the first matching metadata element and builds three lookups from it: metadata objects by
 * entry name, entry names grouped by category, and the ordered names of every data field seen. The
 * constructor first resolves data templates, following comma-separated ref attributes between
 * templates, into template-name to field-name/type maps, then passes those maps and the common
 * fields to ZSecMetaData for each entry element. When the node list is empty, all three
 * collections stay null and the getters return null.
 */
package com.zoho.security.zseclogger;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.zoho.security.zseclogger.LoggerConstants.ATTRIBUTES;
import com.zoho.security.zseclogger.LoggerConstants.TAG;

/**
 * to parse and store the Metadata of logger.
 * 
 *
 */
public class MetaDataParser 
{
	
	/**
	 * Used to report template references that name no defined template.
	 */
	public static final Logger LOGGER = Logger.getLogger(MetaDataParser.class.getName());
	
	/**
	 * Keyed by entry name in document order; a later entry with a repeated name replaces the
	 * earlier value but keeps the earlier position.
	 */
	Map<String, ZSecMetaData> metaData = null;
	/**
	 * Category to the names of its entries, with no name listed twice in one category.
	 */
	Map<String, List<String>> categoryMap = null;
	
	/**
	 * Ordered as: event defaults, then common fields, then each entry's fields in document order.
	 */
	List<String> dataFields = null;

	/**
	 * parse the xml file.
	 * @param nodeList
	 * @param tagName
	 * @throws Exception
	 */
	public MetaDataParser(NodeList nodeList, TAG tagName) throws Exception 
	{
		// Only the first node is read; any further nodes in the list are ignored.
		if(nodeList.getLength() >0 )
		{
			Element metaDataEle = (Element) nodeList.item(0);
			metaData = new LinkedHashMap<>();
			categoryMap = new LinkedHashMap<>();
			dataFields = new LinkedList<>();
			// Templates are resolved before entries are built because each ZSecMetaData receives
			// the resolved map, which is null when no datatemplates element exists.
			initMetaData(metaDataEle, getDataTemplates(metaDataEle),tagName);
		}
	}
	
	//to get the data templates
	public Map<String, Map<String, String>> getDataTemplates(Element eventsMDElement) 
	{
		// Only the first datatemplates child is read.
		List<Element> list = ZSecLoggerUtil.getChildNodesByTagName(eventsMDElement, TAG.DATATEMPLATES.value());
        if(list.size()>0) 
        {
	        Map<String, List<DataFields>> dataFieldsMap = new LinkedHashMap<>();
			// Templates sharing a name merge into one field list; a template with no field
			// children gets no key, so a ref to it is logged as undefined.
			for(Element data : ZSecLoggerUtil.getChildNodesByTagName(list.get(0), TAG.DATATEMPLATE.value())) 
			{
				String templateName = data.getAttribute(ATTRIBUTES.NAME.value());
				for(Element field : ZSecLoggerUtil.getChildNodesByTagName(data, TAG.FIELD.value())) 
				{
					if(!dataFieldsMap.containsKey(templateName)) 
					{
						LinkedList<DataFields> fields = new LinkedList<>();
						fields.add(new DataFields(field));
						dataFieldsMap.put(templateName,fields);
					}
					else 
					{
						dataFieldsMap.get(templateName).add(new DataFields(field));
					}
				}
			}
	        // Returns null when there is no datatemplates element at all.
	        return resolveDataFieldReferences(dataFieldsMap);
        }
		return null;
	}
    
	//to get references
	private Map<String, Map<String, String>> resolveDataFieldReferences(Map<String, List<DataFields>> dataFieldsMap) 
	{
		Map<String, Map<String, String>> dataTemplatesMap = null;
		for(String keyName : dataFieldsMap.keySet()) 
		{
			// Created lazily, so an empty field map yields null rather than an empty map.
			dataTemplatesMap = dataTemplatesMap==null?(new LinkedHashMap<>()):dataTemplatesMap;
			// The flattened list holds only named fields; a name repeated through refs keeps its
			// first position but takes the last type written.
			for(DataFields field : getFields(keyName,dataFieldsMap)) 
			{
				if(!dataTemplatesMap.containsKey(keyName)) 
				{
					LinkedHashMap<String, String> fieldTypes = new LinkedHashMap<>();
					fieldTypes.put(field.name, field.type);
					dataTemplatesMap.put(keyName, fieldTypes);
				}
				else 
				{
					dataTemplatesMap.get(keyName).put(field.name, field.type);
				}
			}
		}
		return dataTemplatesMap;
	}

	//to resolve references
	private List<DataFields> getFields(String fieldName, Map<String, List<DataFields>> dataFieldsMap) 
	{
		List<DataFields> dfList = new LinkedList<>(); 
		// Example: template A has field x and ref "B,C", B has y, C has z; getFields("A") returns
		// x, y, z in that order. A field whose name passes isValid is taken as is and its ref is
		// not followed.
		if(dataFieldsMap.containsKey(fieldName)) 
		{
			for(DataFields field : dataFieldsMap.get(fieldName)) 
			{
				if(ZSecLoggerUtil.isValid(field.name)) 
				{
		            dfList.add(field);
				}
				else if(ZSecLoggerUtil.isValid(field.ref)) 
				{
					// Split pieces are matched exactly, so "B, C" looks up " C" with its leading
					// space.
					String[] references = field.ref.split(",");
					for(String reference : references) 
					{
						dfList.addAll(getFields(reference,dataFieldsMap));
					}
				}
			}
		}
		else 
		{
			// An undefined reference adds no fields and parsing continues.
			LOGGER.log(Level.SEVERE, "Reference \""+fieldName+"\" undefined");
		}
		return dfList;
	}
	
	//to initiate metadata
	private void initMetaData(Element elementMD,Map<String, Map<String, String>> dataTemplateMap, TAG tagName) 
	{
		// Container name is the tag plus "s", e.g. EVENT gives "events"; without one, no fields
		// are added and the collections stay empty.
		List<Element> list = ZSecLoggerUtil.getChildNodesByTagName(elementMD, tagName.value()+"s");
		if(list.size()>0) 
		{
			// Defaults go first so "event" and "severity" lead the data field list.
			addDefaultDataFields(tagName);
			Map<String, String> commonFields = new LinkedHashMap<>();
			List<Element> commonFieldsList = ZSecLoggerUtil.getChildNodesByTagName(elementMD, TAG.COMMONFIELDS.value());
			if(commonFieldsList.size() > 0) 
			{
				// The same commonFields map instance is passed to every ZSecMetaData built below.
				for(Element commonField : ZSecLoggerUtil.getChildNodesByTagName(commonFieldsList.get(0), TAG.FIELD.value() )) 
				{
					String name = commonField.getAttribute(ATTRIBUTES.NAME.value());
					String type = commonField.getAttribute(ATTRIBUTES.TYPE.value());
					commonFields.put(name,type);
					dataFields.add(name);
				}
			}
			for(Element actionElement : ZSecLoggerUtil.getChildNodesByTagName(list.get(0), tagName.value() ) ) 
			{
				ZSecMetaData action =  new ZSecMetaData(actionElement,commonFields,dataTemplateMap);
				//action details
				metaData.put( action.getName(), action);
				//category
				if(!categoryMap.containsKey(action.getCategory())) 
				{
					LinkedList<String> names = new LinkedList<>();
					names.add(action.getName());
					categoryMap.put(action.getCategory(), names);
				}
				else if(!categoryMap.get(action.getCategory()).contains(action.getName())) 
				{
					categoryMap.get(action.getCategory()).add(action.getName());
				}
				//data fields
				for(Map<String, String> dataFieldMap : action.getDataFieldsMap())
				{
					for(Entry<String, String> field :dataFieldMap.entrySet() ) 
					{
						if(!dataFields.contains(field.getKey()))
						{
							dataFields.add(field.getKey());
						}
					}
				}
			}
		}
	}
	
	//to add the default data fields
	private void addDefaultDataFields(TAG tagName) 
	{
		// Only EVENT gets default fields; EXCEPTION gets none.
		if(tagName == TAG.EVENT) 
		{
			dataFields.add(tagName.value());
			dataFields.add(ATTRIBUTES.SEVERITY.value());
		}
	}
	
	//to get metadata of an entity
	public Map<String, ZSecMetaData> getMetaData() 
	{
		return metaData;
	}
	//to get category of an entity
	public Map<String, List<String>> getCategoryMap() 
	{
		return categoryMap;
	}
	//to get the data field names
	public List<String> getDataFields() 
	{
		return dataFields;
	}
	
	/**
	 * Holds one field element's name, type and ref; as a non-static inner class, each instance
	 * keeps a reference to its parser.
	 */
	private class DataFields 
	{
		private String name;
		private String type;
		private String ref;
		public DataFields(Element dataField) 
		{
			name = dataField.getAttribute(ATTRIBUTES.NAME.value());
			type = dataField.getAttribute(ATTRIBUTES.TYPE.value());
			ref = dataField.getAttribute(ATTRIBUTES.REF.value());
		}
	}
}
