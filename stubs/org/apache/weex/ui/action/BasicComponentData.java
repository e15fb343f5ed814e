// Stand-in for the Weex SDK class org.apache.weex.ui.action.BasicComponentData (a node's ref, type and attrs).
package org.apache.weex.ui.action;

import java.util.HashMap;
import java.util.Map;

public class BasicComponentData {
    public final String mRef;
    public final String mComponentType;
    public final String mParentRef;
    private final Map<String, Object> mAttrs = new HashMap<>();

    public BasicComponentData(String ref, String componentType, String parentRef) {
        mRef = ref;
        mComponentType = componentType;
        mParentRef = parentRef;
    }

    public Map<String, Object> getAttrs() {
        return mAttrs;
    }

    public void addAttr(Map<String, Object> attrs) {
        if (attrs != null) {
            mAttrs.putAll(attrs);
        }
    }
}
