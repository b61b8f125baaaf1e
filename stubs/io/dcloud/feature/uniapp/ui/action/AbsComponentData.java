package io.dcloud.feature.uniapp.ui.action;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the uni-app runtime's component data: the attributes that the page gives the
 * component.
 */
public class AbsComponentData {
    private final Map<String, Object> attrs = new HashMap<>();

    public Map<String, Object> getAttrs() {
        return attrs;
    }
}
