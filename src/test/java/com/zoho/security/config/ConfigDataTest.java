/*
 * Tests typed configuration schemas built from static definitions: attributes with defaults, a
 * nested config, a keyed collection and two dependent sub-schema groups. ConfigData.from reads map
 * data on its own. MergedConfigData lays new data over existing data and fails on any invalid
 * value. RemoteConfigData lays new data over existing data too, but keeps the existing value where
 * the new one is invalid, and fails only when there is no existing data to fall back to. All input
 * values are strings or nested maps and lists, which are parsed to each attribute's type.
 */
package com.zoho.security.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.util.format.DataFormat;
import com.zoho.security.util.format.FormatFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

public class ConfigDataTest
{
	static final ConfigSchema ITEM = new ConfigSchema();
	/**
	 * NAME has no default and serves as each item's key in the ITEMS collection.
	 */
	static final ConfigAttributeSchema<String> ITEM_NAME = ITEM.defineString("NAME");
	static final ConfigAttributeSchema<Integer> ITEM_SIZE = ITEM.defineInt("SIZE", 1);

	static final ConfigSchema BLOCK = new ConfigSchema();
	static final ConfigAttributeSchema<Integer> BLOCK_LIMIT = BLOCK.defineInt("LIMIT", 10);

	static final ConfigSchema GROUP_A = new ConfigSchema();
	static final ConfigAttributeSchema<Integer> A_PORT = GROUP_A.defineInt("A_PORT", 1);
	static final ConfigAttributeSchema<String> A_HOST = GROUP_A.defineString("A_HOST");
	/**
	 * GROUP_B depends on GROUP_A: when A falls back to its existing values, B falls back with it.
	 */
	static final ConfigSchema GROUP_B = new ConfigSchema().dependsOn(GROUP_A);
	static final ConfigAttributeSchema<String> B_PATH = GROUP_B.defineString("B_PATH");

	/**
	 * The attributes of both groups are read from the top level of the data, as the tests put
	 * A_PORT and B_PATH beside COUNT.
	 */
	static final ConfigSchema SCHEMA = new ConfigSchema().defineSubSchema("a", GROUP_A).defineSubSchema("b", GROUP_B);
	static final ConfigAttributeSchema<Boolean> ENABLED = SCHEMA.defineBoolean("ENABLED", true);
	static final ConfigAttributeSchema<Integer> COUNT = SCHEMA.defineInt("COUNT", 5);
	static final ConfigAttributeSchema<Pattern> REGEX = SCHEMA.definePattern("REGEX");
	/**
	 * The default is an empty map, so LIMIT takes its own default of 10 when LIMITS is absent.
	 */
	static final ConfigAttributeSchema<DataFormat<?>> LIMITS = SCHEMA.defineConfig("LIMITS", BLOCK, FormatFactory.MAP.newInstance());
	/**
	 * Each item is keyed by its NAME, so items with the same name overlay one another, and the
	 * collection is empty by default.
	 */
	static final ConfigAttributeSchema<Collection<DataFormat<?>>> ITEMS = SCHEMA.defineConfigCollection("ITEMS", ITEM,
			item -> Collections.singletonList(ITEM_NAME.getValidValueFrom(item)), Collections.emptyList());

	/**
	 * Builds a map from alternating key and value arguments; values may be strings, nested maps or
	 * lists of maps.
	 */
	static DataFormat<?> data(Object... pairs)
	{
		DataFormat<?> data = FormatFactory.MAP.newInstance();
		for(int i = 0; i < pairs.length; i += 2)
		{
			data.put((String) pairs[i], pairs[i + 1]);
		}
		return data;
	}

	static Map<Object, Integer> sizes(ConfigData config) throws Exception
	{
		// Maps each item's key to its SIZE, in the collection's order.
		return config.get(ITEMS, (Object name, ConfigData item) -> item.get(ITEM_SIZE));
	}

	@Test
	public void defaultsPresentAndExistingValues() throws Exception
	{
		// No existing data and an empty map give every default: true, 5, null, 10 and no items.
		ConfigData defaults = MergedConfigData.from(null, data(), SCHEMA);
		assertEquals(true, defaults.get(ENABLED));
		assertEquals(5, defaults.get(COUNT));
		assertNull(defaults.get(REGEX));
		assertEquals(10, defaults.<Integer>get(LIMITS, c -> c.get(BLOCK_LIMIT)));
		assertTrue(sizes(defaults).isEmpty());

		// "7" is parsed to 7, "a+" to a Pattern, and the nested map to a LIMITS block with LIMIT
		// 3.
		ConfigData existing = ConfigData.from(data("COUNT", "7", "REGEX", "a+", "LIMITS", data("LIMIT", "3")), SCHEMA);
		// COUNT and ENABLED are overridden, while REGEX and LIMITS, absent from the new data, keep
		// their existing "a+" and 3.
		ConfigData merged = MergedConfigData.from(existing, data("COUNT", "9", "ENABLED", "false"), SCHEMA);
		assertEquals(9, merged.get(COUNT));
		assertEquals(false, merged.get(ENABLED));
		assertEquals("a+", merged.get(REGEX).pattern());
		assertEquals(3, merged.<Integer>get(LIMITS, c -> c.get(BLOCK_LIMIT)));
	}

	@Test
	public void invalidValuesFallBackRemotelyAndFailMerged() throws Exception
	{
		ConfigData existing = ConfigData.from(data("COUNT", "7"), SCHEMA);
		// "many" is not an int and "(" is not a valid regex, so the merge fails on either.
		assertThrows(ConfigValidationException.class, () -> MergedConfigData.from(existing, data("COUNT", "many"), SCHEMA));
		assertThrows(ConfigValidationException.class, () -> MergedConfigData.from(existing, data("REGEX", "("), SCHEMA));
		// The remote read keeps the existing 7 in place of the invalid value, but with no existing
		// data it has nothing to keep and throws.
		assertEquals(7, RemoteConfigData.from(existing, data("COUNT", "many"), SCHEMA).get(COUNT));
		assertThrows(ConfigValidationException.class, () -> RemoteConfigData.from(null, data("COUNT", "many"), SCHEMA));
	}

	@Test
	public void collectionsOverlayByKeyAndRejectDuplicates() throws Exception
	{
		ConfigData existing = ConfigData.from(data("ITEMS", List.of(data("NAME", "a", "SIZE", "1"), data("NAME", "b", "SIZE", "2"))), SCHEMA);
		// Item b is overlaid to size 3, c is added with the default size 1, and a is kept. The
		// order is existing keys first, then new ones: a, b, c.
		ConfigData merged = MergedConfigData.from(existing, data("ITEMS", List.of(data("NAME", "b", "SIZE", "3"), data("NAME", "c"))), SCHEMA);
		assertEquals(Map.of("a", 1, "b", 3, "c", 1), sizes(merged));
		assertEquals(List.of("a", "b", "c"), List.copyOf(sizes(merged).keySet()));

		// Two items named a make a duplicate key. The merge throws, while the remote read keeps
		// the existing a at 1 and b at 2 and still adds d.
		DataFormat<?> duplicated = data("ITEMS", List.of(data("NAME", "a", "SIZE", "5"), data("NAME", "a", "SIZE", "6"), data("NAME", "d")));
		assertThrows(ConfigValidationException.class, () -> MergedConfigData.from(existing, duplicated, SCHEMA));
		assertEquals(Map.of("a", 1, "b", 2, "d", 1), sizes(RemoteConfigData.from(existing, duplicated, SCHEMA)));
	}

	@Test
	public void subSchemaGroupFallsBackAsOneUnitAndItsDependantsCascade() throws Exception
	{
		ConfigData existing = ConfigData.from(data("A_PORT", "80", "A_HOST", "old", "B_PATH", "/old"), SCHEMA);
		// The bad A_PORT makes all of group A fall back, so the valid new A_HOST is dropped too.
		// GROUP_B depends on A, so B_PATH falls back to /old as well.
		RemoteConfigData remote = RemoteConfigData.from(existing, data("A_PORT", "bad", "A_HOST", "new", "B_PATH", "/new"), SCHEMA);
		assertEquals("old", remote.getSubSchemaData().get(GROUP_A).get(A_HOST));
		assertEquals(80, remote.getSubSchemaData().get(GROUP_A).get(A_PORT));
		assertEquals("/old", remote.getSubSchemaData().get(GROUP_B).get(B_PATH));

		// With valid values, an attribute absent from the new data keeps its existing value
		// (A_HOST stays old), and B_PATH takes /new.
		RemoteConfigData valid = RemoteConfigData.from(existing, data("A_PORT", "81", "B_PATH", "/new"), SCHEMA);
		assertEquals("old", valid.getSubSchemaData().get(GROUP_A).get(A_HOST));
		assertEquals("/new", valid.getSubSchemaData().get(GROUP_B).get(B_PATH));
		assertThrows(ConfigValidationException.class, () -> RemoteConfigData.from(null, data("A_PORT", "bad"), SCHEMA));
	}
}
