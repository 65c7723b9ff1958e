/*
 * Wraps a list of stack trace elements and renders it as one line per frame, with the class name
 * and method name joined by the separator. The text is cached after the first build. The array
 * constructor copies the frames in order and builds the text at once, so later additions to
 * stackTraceArray do not show in toString.
 */
package com.zoho.security.appfirewall;

import java.util.ArrayList;
import java.util.List;

public class StackTrace {

	private static final String TRACE_SEPARATOR = ":ZC:";
	private static final String NEW_LINE_CHARACTER = "\n";

	public List<String> traceList = new ArrayList<String>();
	public List<StackTraceElement> stackTraceArray = new ArrayList<StackTraceElement>();

	private String stackTraceString = null;
	private int hashCode = 0;

	public StackTrace() {
		super();
	}

	public StackTrace(StackTraceElement[] stackElements) {
		for(StackTraceElement elem : stackElements) {
			this.stackTraceArray.add(elem);
		}
		this.stackTraceString = this.toString();
	}

	public List<StackTraceElement> getStackTraceAsList() {
		return stackTraceArray;
	}

	@Override
	public boolean equals(Object obj) {
		StackTrace otherTrace = (StackTrace) obj;
		if((this.hashCode != 0 && otherTrace.hashCode() != 0) && (this.hashCode == otherTrace.hashCode())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return stackTraceArray.hashCode();
	}



	@Override
	public String toString() {
		if(this.stackTraceString == null) {
			String traceElementString = "";
			for (StackTraceElement stackTrace : stackTraceArray) {
				// Example: a frame in class a.B, method run, gives "a.B:ZC:run\n". Every line, the
				// last included, ends in a newline.
				traceElementString += stackTrace.getClassName() + TRACE_SEPARATOR + stackTrace.getMethodName() + NEW_LINE_CHARACTER;
			}
			this.stackTraceString = traceElementString;
		}
		return stackTraceString;
	}

}
