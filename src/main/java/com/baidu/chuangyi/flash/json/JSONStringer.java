/*
 * Collects JSONWriter output in an in-memory StringWriter.
 */
package com.baidu.chuangyi.flash.json;

import java.io.StringWriter;

import org.json.JSONWriter;

/**
 * JSONStringer 利用{@link JSONWriter}进行文本编码
 *
 */
public class JSONStringer extends JSONWriter {
    /**
     * 利用一个新的StringWriter输出编码文本
     */
    public JSONStringer(){
        super(new StringWriter());
    }

    /**
     * 返回JSON文本。
     * @return 编码完成时的JSON文本，否则返回null
     */
    @Override
    public String toString() {
        // Mode 'd' is JSONWriter's done state, set once the top-level value closes; before that
        // null is returned.
        return this.mode == 'd' ? this.writer.toString() : null;
    }
}
