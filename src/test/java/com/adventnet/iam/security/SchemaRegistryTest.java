/*
 * Loads a security.xml with a single URL rule through SecurityFilterProperties. It checks that the
 * param and header configs come back with their attributes as strings, and that an absent element
 * type gives an empty list. It then checks which attribute names the schemas of param, header and
 * key include, and that asking for the schema of hdd throws.
 */
package com.adventnet.iam.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.security.config.ConfigData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SchemaRegistryTest
{
	@Test
	public void urlParamsAreReadThroughTheirSchema(@TempDir Path dir) throws Exception
	{
		Path xml = Files.writeString(dir.resolve("security.xml"), "<security><url path=\"/find\">"
				+ "<param name=\"q\" regex=\"[a-z]+\" max-len=\"20\"/><header name=\"X-Id\"/><hdd path=\"/tmp\" path-pattern=\"false\" read=\"true\"/></url></security>");
		SecurityFilterProperties properties = new SecurityFilterProperties("/schema");
		properties.addSecurityConfigFile(xml.toFile());
		// The single url element gives one URL rule, and its first action rule is the one under
		// test.
		ActionRule rule = properties.getAllURLRule().get(0).getAllActionRule().get(0);
		List<ConfigData> params = rule.getElementConfigs("param");
		assertEquals(1, params.size());
		assertEquals("[a-z]+", params.get(0).getData().get("regex"));
		// Attribute values stay strings, so max-len is "20", not a number.
		assertEquals("20", params.get(0).getData().get("max-len"));
		assertEquals("X-Id", rule.getElementConfigs("header").get(0).getData().get("name"));
		assertTrue(rule.getElementConfigs("cookie").isEmpty());

		assertTrue(SchemaRegistry.forElement("param").getAttributeNames().contains("default"));
		assertTrue(!SchemaRegistry.forElement("header").getAttributeNames().contains("default"));
		assertTrue(SchemaRegistry.forElement("key").getAttributeNames().contains("remove-exif"));
		// hdd appears inside the url element above, yet forElement still throws for it.
		assertThrows(IAMSecurityException.class, () -> SchemaRegistry.forElement("hdd"));
	}
}
