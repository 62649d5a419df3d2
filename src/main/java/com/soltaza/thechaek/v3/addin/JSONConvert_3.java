/*
 * Converts between Java objects and JSON text with Jackson. It can serialize to pretty-printed or
 * single-line text, parse JSON into a map, and replace null values in a list of string maps.
 */
package com.soltaza.thechaek.v3.addin;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.util.DefaultPrettyPrinter;

public class JSONConvert_3 {

    public static String maptoJson(Object object) throws Exception {
        StringWriter writer = new StringWriter();
        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonGenerator jsonGenerator = mapper.getJsonFactory()
                    .createJsonGenerator(writer);
            // The pretty printer adds line breaks and indentation, which maptoJsonClrea strips
            // again.
            jsonGenerator.setPrettyPrinter(new DefaultPrettyPrinter());
            mapper.writeValue(jsonGenerator, object);
        } catch (IOException e) {
            throw e;
        }
        return writer.toString();
    }

    public static String maptoJsonClrea(Object object) throws Exception {
        // All CR and LF characters are removed, then one "\n" is appended, so the result is a
        // single line ending in a newline.
        return maptoJson(object).replaceAll("\\n", "").replaceAll("\\r", "") + "\n";
    }

    public static Map<String, Object> jsonToMap(String jsonString)
            throws Exception {
        jsonString = jsonString.replaceAll("\"", "\\\"");
        ObjectMapper mapper = new ObjectMapper();

        Map<String, Object> map = null;
        try {
            // Parses into a raw Map, so nested objects come back as maps and arrays as lists.
            map = mapper.readValue(jsonString, Map.class);
        } catch (JsonParseException e) {
            throw e;
        }
        return map;
    }

    public static List<Map<String, String>> clearNullMap(
            List<Map<String, String>> list) {
        for (Map<String, String> map : list) {
            Iterator<String> itr = map.keySet().iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                // Only the value of an existing key changes, so the key set keeps its size during
                // iteration. The maps are changed in place and the same list is returned.
                if (map.get(key) == null) {
                    map.put(key, "");
                }
            }
        }

        return list;
    }
}
