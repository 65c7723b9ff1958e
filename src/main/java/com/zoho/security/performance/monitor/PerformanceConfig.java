package com.zoho.security.performance.monitor;

import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The modules of security-performanceconfig.xml: <performance-config> holding one
 * <module name threshold-time action> (with an optional <metrics values>) per module.
 */
public class PerformanceConfig {

	private final Map<String, Module> modules = new HashMap<>();

	/**
	 * directChildren: the modules are the root's direct children only (else any descendant).
	 */
	public PerformanceConfig(File file, boolean directChildren) throws Exception {
		Element root = SecurityUtil.getDocumentBuilder().parse(file).getDocumentElement();
		for (Element moduleElement : ConfigUtil.getChildNodesByTagName(root, "module", directChildren)) {
			Module module = new Module(moduleElement);
			modules.put(module.getName(), module);
		}
	}

	public Module getModuleConfigurations(String moduleName) {
		return modules.get(moduleName.toLowerCase());
	}
}
