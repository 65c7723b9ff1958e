/*
 * Compares a value that reaches a protected call against the query parameters of the request in
 * the current WAF transaction, to tell whether the value came from the user; when there is no
 * transaction, both checks report nothing found.
 */
package com.zoho.security.rasp;

import com.zoho.security.agent.WAFContext;
import com.zoho.security.api.type.HttpAPIDefinition;
import com.zoho.security.util.WAFCommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class RASPUtil {
	
	public static HttpAPIDefinition getCurrentRequest() {
		if(WAFContext.getAPITransaction() != null) {
			return WAFContext.getAPITransaction().getCurrentRequest();
		}
		return null;
	}
	
	public static boolean isUserProvidedValue(String raspValidatorInput) {
		HttpAPIDefinition currentRequest =getCurrentRequest();
		if(currentRequest != null) {
			// Only parsed query parameters are searched; a null or blank input never matches.
			return isRequestComponentContains(currentRequest.getParsedQueryParameterMap(), raspValidatorInput);
		}
		return false;
	}
	
	private static boolean isRequestComponentContains(Map<String, String[]> requestComponent, String raspValidatorInput) {
		for(Map.Entry<String, String[]> entry : requestComponent.entrySet()) {
			for(String componentValue : entry.getValue()) {
				// Matches when a parameter value contains the input: for example, parameter
				// "report.txt" with input "report" gives true.
				if(componentValue != null && raspValidatorInput !=null && !raspValidatorInput.trim().equals("") && componentValue.contains(raspValidatorInput)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static List<String> getUserProvidedValues(String raspValidatorInput) {
		if(!WAFCommonUtil.isValid(raspValidatorInput)) {
			return Collections.emptyList();
		}
		HttpAPIDefinition currentRequest =getCurrentRequest();
		if(currentRequest != null) {
			List<String> userProvidedValues = new ArrayList<>();
			// Works in the reverse direction from isUserProvidedValue: it collects each parameter
			// value found inside the input, so input "cat report.txt" with parameter "report.txt"
			// yields ["report.txt"], one entry per matching value.
			for(Map.Entry<String, String[]> entry : currentRequest.getParsedQueryParameterMap().entrySet()) {
				for(String componentValue : entry.getValue()) {
					if(WAFCommonUtil.isValid(componentValue) && raspValidatorInput.contains(componentValue)) {
						userProvidedValues.add(componentValue);
					}
				}
			}
			return userProvidedValues;
		}
		return Collections.emptyList();
	}
	
}
