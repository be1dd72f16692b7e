package com.oblerex.jst.json;

import java.io.IOException;
import java.io.Writer;

/**
 * Beans that support customized output of JSON text to a writer shall implement this interface.
 */
public interface JSONStreamAware {
	/**
	 * Writes this object's JSON text to out; writer failures surface as IOException.
	 */
	void writeJSONString(Writer out) throws IOException;
}
