package com.lordeno.eshore.goldeyes.util;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Maps a meeting server reply into the model class the request names.
 */
public class JsonMapperUtils {

	private static final ObjectMapper mapper = new ObjectMapper();

	static {
		// The models hold only the fields the app reads; the server may send more.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static <T> T toObject(String json, Class<T> cls) throws Exception {
		return mapper.readValue(json, cls);
	}
}
