/*
 * Checks that JSONStringer builds text through org.json's JSONWriter calls. Its toString returns
 * null until the top object is closed, and it writes a JSONString value's text unquoted.
 */
package com.baidu.chuangyi.flash.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.json.JSONWriter;
import org.junit.jupiter.api.Test;

class JSONStringerTest {

    @Test
    void writesJsonTextWithJsonStringValues() {
        JSONString x = () -> "[1,2]";
        JSONStringer stringer = new JSONStringer();
        JSONWriter writer = stringer.object().key("a").value(1).key("b").value(x);
        assertNull(writer.toString());
        assertEquals("{\"a\":1,\"b\":[1,2]}", writer.endObject().toString());
    }
}
