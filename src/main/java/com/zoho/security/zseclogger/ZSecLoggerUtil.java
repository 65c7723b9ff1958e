package com.zoho.security.zseclogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ZSecLoggerUtil
{
	/**
	 * False for null, empty and blank text: Element.getAttribute returns "" for a missing attribute.
	 */
	public static boolean isValid(String value)
	{
		return value != null && !value.trim().isEmpty();
	}

	/**
	 * The direct element children of parent with that tag, in document order; empty if none.
	 */
	public static List<Element> getChildNodesByTagName(Element parent, String tag)
	{
		List<Element> elements = new ArrayList<>();
		NodeList children = parent.getChildNodes();
		for(int i = 0; i < children.getLength(); i++)
		{
			Node node = children.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE && tag.equals(node.getNodeName()))
			{
				elements.add((Element) node);
			}
		}
		return elements;
	}

	/**
	 * Parses the stream (no namespaces, no DTDs) and returns its document element.
	 */
	public static Element getRootElement(InputStream stream) throws Exception
	{
		if(stream == null)
		{
			throw new ZSecLoggerException("Metadata stream is null");
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(stream).getDocumentElement();
	}
}
