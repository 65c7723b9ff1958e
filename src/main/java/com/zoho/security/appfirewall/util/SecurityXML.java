package com.zoho.security.appfirewall.util;

import com.adventnet.iam.security.SecurityUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One parsed security*.xml file whose <url> elements can be replaced and the result written to
 * another file.
 */
public class SecurityXML
{
	private final String documentPath;
	private final Document original;
	private Document document;

	private SecurityXML(String documentPath, Document document)
	{
		this.documentPath = documentPath;
		this.original = document;
		this.document = (Document) document.cloneNode(true);
	}

	public static SecurityXML parse(String canonicalPath) throws Exception
	{
		return new SecurityXML(canonicalPath, SecurityUtil.getDocumentBuilder().parse(new File(canonicalPath)));
	}

	/**
	 * The <url> with that path and no operation param.
	 */
	public Element findUrlNode(String path)
	{
		return findUrlNode(path, null, null);
	}

	/**
	 * The <url> with that path, operation param and operation value.
	 */
	public Element findUrlNode(String path, String operationParam, String operationValue)
	{
		NodeList urls = document.getElementsByTagName("url");
		for(int i = 0; i < urls.getLength(); i++)
		{
			Element url = (Element) urls.item(i);
			String param = url.getAttribute("operation-param");
			if(path.equals(url.getAttribute("path")) && (operationParam == null ? !SecurityUtil.isValid(param)
					: operationParam.equals(param) && operationValue.equals(url.getAttribute("operation-value"))))
			{
				return url;
			}
		}
		return null;
	}

	/**
	 * Puts the element parsed from the xml text in place of the url element.
	 */
	public void replaceUrl(Element url, String xml) throws Exception
	{
		Element parsed = SecurityUtil.getDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		url.getParentNode().replaceChild(document.importNode(parsed, true), url);
	}

	public String getDocumentPath()
	{
		return documentPath;
	}

	public void write(String targetPath) throws IOException
	{
		try
		{
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(new File(targetPath)));
		}
		catch(Exception e)
		{
			throw new IOException(e);
		}
	}

	/**
	 * Back to the content first parsed.
	 */
	public void reset()
	{
		document = (Document) original.cloneNode(true);
	}
}
