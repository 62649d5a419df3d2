/*
 * Converts between JSON text and Java objects with a Jackson ObjectMapper created fresh in each
 * method, so calls share no state. Values serialize to pretty-printed or single-line text, and
 * strings, files and byte arrays parse into untyped maps. Two helpers tidy parsed data: one blanks
 * null values in a list of maps, and the other reads one entry as text.
 */
package com.soltaza.thechaek.v3.network;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.util.DefaultPrettyPrinter;

public class JSONConvert {
	
	public static String maptoJson(Object value) throws Exception{
		StringWriter sw = new StringWriter();
		ObjectMapper mapper = new ObjectMapper();
		try {
			JsonGenerator jsonGenerator = mapper.getJsonFactory().createJsonGenerator(sw);
			jsonGenerator.setPrettyPrinter(new DefaultPrettyPrinter());
			mapper.writeValue(jsonGenerator, value);
		} catch (IOException e) {
			throw e;
		} 
		return sw.toString();
	}
	
	public static String maptoJsonClrea(Object value) throws Exception{
		String strjson = maptoJson(value);
		// Removes every CR and LF and ends the text with one newline, so pretty-printed text over
		// three lines becomes one line, with its indentation spaces kept, plus "\n".
		strjson = strjson.replaceAll("\\n","").replaceAll("\\r", "") + "\n";
		return strjson;
	}
	
	public static Map<String,Object> jsonToMap(String value) throws Exception{
		String strquto = value.replaceAll("\"", "\\\"");
		
		ObjectMapper mapper = new ObjectMapper();
		Map<String,Object> map;
		try {
			map = mapper.readValue(strquto,  Map.class);
		} catch (JsonParseException e) {
			throw e;
		} 
		return map;
	}
	
	public static Map<String,Object> fileToMap(File value) throws Exception{
		
		ObjectMapper mapper = new ObjectMapper();
		Map<String,Object> map;
		
		try {
			map = mapper.readValue(value,  Map.class);
		} catch (JsonParseException e) {
			throw e;
		} 
		return map;
	}
	
	public static Map<String,Object> bytesToMap(byte[] value) throws Exception{
		ObjectMapper mapper = new ObjectMapper();
		// Only parse errors are passed on; any other failure, such as a mapping or read error, is
		// swallowed and the method returns null.
		Map<String,Object> map = null;
		try {
			map = mapper.readValue(value,  Map.class);
		} catch (JsonParseException e) {
			throw e;
		}
		catch (Exception e) {
			int nIndex = 0;
			nIndex++;
		}
		
		return map;
	}
	
	/**
	 * Changes the maps in place and returns the same list; only values of existing keys are
	 * replaced, so the key set does not change while it is being iterated.
	 */
	public static List<Map<String,String>> clearNullMap(List<Map<String,String>> listMap){
		
		for(Map<String, String> map: listMap) {
			//한개의 중괄호단위로 체크
			Iterator<String> itr = map.keySet().iterator();//keySet 메소드를 이용해 키배열 얻기 
			while(itr.hasNext()) {
				String key = itr.next();//key값받아오기 
				
				if(map.get(key) == null) { //key의 값이 null인경우
					map.put(key, "");// 공백으로 만들어
				}
			}
		}
		return listMap; 
	}
	
	/**
	 * Map에서 해당 Key값 찾아서 Value값 받기!!
	 * @param map
	 * @param strKey
	 * @return ""
	 */
	public static String getValue(Map<String, Object> map, String strKey){		
		Object objValue = null;
		// A missing key and a null value both give ""; other values go through toString, so 5
		// becomes "5".
		if(map.containsKey(strKey)){
			objValue = map.get(strKey);
		}		
		String strValue = "";
		if(objValue != null)
			strValue =  objValue.toString();

		return strValue; 
		
	}
}
