/*
 * Loads XML configuration resources from the class path into nested DataFormat maps.
 * getDataFromResource parses the resource with the shared DocumentBuilder and passes the root
 * element to toData, which walks the tree recursively. Any read or parse failure becomes a
 * GeneralException with the INVALID_CONFIGURATION code. The root element's own name is dropped;
 * only its attributes and children are kept.
 */
package com.zoho.security.agent.config;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.security.agent.config.error.WAFConfigurationException;
import com.zoho.security.util.error.GeneralException;
import com.zoho.security.util.format.DataFormat;
import com.zoho.security.util.format.FormatFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WAFConfigStoreUtil {

    /**
     * The XML resource (a class path like "/default-rasp-policy.xml") as a DataFormat, or null
     * when it does not exist. An element's attributes become its values; a child element with
     * neither attributes nor child elements becomes its text, any other one a nested
     * DataFormat; repeated children become a list.
     */
    public static DataFormat<?> getDataFromResource(String resourcePath) throws GeneralException {
        // try-with-resources closes the stream; a missing resource returns null instead of
        // throwing, so callers must expect null.
        try (InputStream in = WAFConfigStoreUtil.class.getResourceAsStream(resourcePath)) {
            return in == null ? null : toData(SecurityUtil.getDocumentBuilder().parse(in).getDocumentElement());
        } catch (Exception e) {
            throw new GeneralException(WAFConfigurationException.WAFConfigurationErrorCode.INVALID_CONFIGURATION, "Unable to read " + resourcePath, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static DataFormat<?> toData(Element element) {
        DataFormat<?> data = FormatFactory.MAP.newInstance();
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node attribute = element.getAttributes().item(i);
            data.put(attribute.getNodeName(), attribute.getNodeValue());
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element childElement = (Element) child;
            // A child counts as text only when it has no attributes and no element descendants:
            // <NAME> x </NAME> gives "x", an empty <A/> gives "", and <RULE id="1"/> gives a map
            // holding id.
            boolean text = childElement.getAttributes().getLength() == 0 && childElement.getElementsByTagName("*").getLength() == 0;
            Object value = text ? childElement.getTextContent().trim() : toData(childElement);
            // The first child of a name is stored as a single value, a second one turns it into a
            // list of both, and later ones are appended. So one <RULE> yields a map and two yield
            // a List of two maps; a child named like an attribute also merges into a list with
            // that attribute's value.
            Object existing = data.get(childElement.getNodeName());
            if (existing == null) {
                data.put(childElement.getNodeName(), value);
            } else if (existing instanceof List) {
                ((List<Object>) existing).add(value);
            } else {
                List<Object> values = new ArrayList<>();
                values.add(existing);
                values.add(value);
                data.put(childElement.getNodeName(), values);
            }
        }
        return data;
    }
}
