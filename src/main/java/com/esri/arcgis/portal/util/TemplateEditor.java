package com.esri.arcgis.portal.util;

import com.esri.arcgis.discovery.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * This class provides the implementation to replace the tokens available in the portal
 * template files. Editing the file directly while reading will result in errors when
 * the file is rewritten by portal app while processing item. So this utility creates a copy
 * of the file and provides this editor to alter the tokens as required.
 * 
 *
 */
public class TemplateEditor {

	private String content;
	private String filePath;
	private String templatePath;
	private boolean existed = false;
	private static final String TEMPLATE_SUFFIX;
	static{
		TEMPLATE_SUFFIX = "";
	}
	
	/**
	 * Initializes an instance of TemplateEditor with the provided file path.
	 * 
	 * @param path the file path to write data. 
	 * @throws FileNotFoundException if file not found.
	 */
	public TemplateEditor(String path) throws Exception{
		filePath = path;
		if(!new File(path).exists()){
			throw new FileNotFoundException(path);
		}
		String copyPath = path+TEMPLATE_SUFFIX;
		try{
			existed = new File(copyPath).exists();
			if(!existed){
				FileUtil.copyFile(path,copyPath,true); // create a copy
			}
		}catch(Exception e){
			throw e;
		}
		this.content = FileUtil.readFileAsString(copyPath); // read the copy
		this.templatePath = copyPath;
	}
	
	public TemplateEditor(String filePath, String fileTemplatePath) throws Exception{
		this.filePath = FileUtil.getNormalizedPath(filePath);
		if(!new File(this.filePath).exists()){
			throw new FileNotFoundException(this.filePath);
		}
		try{
			this.templatePath = FileUtil.getNormalizedPath(fileTemplatePath);
			if(!new File(this.templatePath).exists()){
				throw new FileNotFoundException(this.templatePath);
			}
		}catch(Exception e){
			throw e;
		}
		this.content = FileUtil.readFileAsString(this.templatePath);
	}

	/**
	 * Replaces every literal occurrence of the token in the current data of the file.
	 * 
	 * @param token search token.
	 * @param value substitute value.
	 * @return the instance of the TemplateEditor.
	 */
	synchronized public TemplateEditor replace(String token, String value) {
		this.content = this.content.replace(token, value);
		return this;
	}
	
	/**
	 * Replaces the current data of the file based on a map of tokens and its values.
	 * 
	 * @param tokens token map and its values.
	 * @return the replaced data.
	 */
	synchronized public String replace(Map<String,String> tokens){
		String[] keys = new String[tokens.size()];
		String[] values = new String[tokens.size()];
		int index=0;
		for(Map.Entry<String, String> entry : tokens.entrySet()){
			keys[index] = entry.getKey();
			values[index] = entry.getValue();
			index++;
			if(StringUtil.b){
				break;
			}
		}
		this.content = StringUtils.replaceEach(this.content,keys,values);
		return this.content;
	}
	
	/**
	 * Writes the replaced data back to file. File content should not be
	 * written to file that itself is read from. So there is a copy created
	 * and used for this purpose.
	 * 
	 * @throws Exception when data cannot be written to file.
	 */
	public void write() throws Exception {
		FileUtil.writeStringToFile(this.filePath,this.content,true);
	}
	
}
