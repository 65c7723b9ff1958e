/*
 * Turns a DOM node into a string by running an identity Transformer into a StringWriter.
 */
package com.zoho.security.appfirewall.util;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public class XMLUtil
{
	/**
	 * The node as XML text without the XML declaration.
	 */
	public static String nodeToString(Node node) throws Exception
	{
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Without this setting, the returned text would start with an XML declaration.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(node), new StreamResult(writer));
		// A node that is not a document gives just that subtree's markup.
		return writer.toString();
	}
}
