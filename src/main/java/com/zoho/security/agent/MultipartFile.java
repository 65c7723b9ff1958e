/*
 * Holds one upload's form field name, file and content type, which are set only in the
 * constructor. toMultipleInstance wraps each file of a list with the same field name and type,
 * keeping the list's order.
 */
package com.zoho.security.agent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultipartFile {

	private File file = null;
	private String fieldName = null;
	private String contentType = null;
	
	public MultipartFile(String name ,File file ,String type) {
		this.fieldName = name;
		this.file = file;
		this.contentType = type;
	}
	
	public String getFieldName() {
		return fieldName;
	}
	
	public File getFile() {
		return file;
	}
	
	public String getContentType() {
		return contentType;					
	}
	
	/**
	 * An empty list gives an empty result list.
	 */
	public static List<MultipartFile> toMultipleInstance(List<File> files, String type, String fieldName) {
		List<MultipartFile> multipartFiles = new ArrayList<MultipartFile>();
		for(File file:files) {
			multipartFiles.add(new MultipartFile(fieldName, file,type));
		}
		return multipartFiles;
	}
}
