package com.zoho.security.performance.monitor;

import com.zoho.security.zseclogger.ZSecLoggerUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfigUtil {

	/**
	 * The elements named tag under parent, in document order: its direct children only when
	 * directChildren is true, else all its descendants. Never null.
	 */
	public static List<Element> getChildNodesByTagName(Element parent, String tag, boolean directChildren) {
		if (directChildren) {
			return ZSecLoggerUtil.getChildNodesByTagName(parent, tag);
		}
		List<Element> elements = new ArrayList<>();
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			elements.add((Element) nodes.item(i));
		}
		return elements;
	}
}
