// Stand-in for the process engine (com.tmall.pokemon.bulbasaur), which can't be had here.
package com.tmall.pokemon.bulbasaur.core.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The bizInfo ext node of a process: its info elements, grouped by their key attribute. */
public class BizInfo {

    private final Map<String, List<BizInfoElement>> bizInfoList = new LinkedHashMap<String, List<BizInfoElement>>();

    public void add(BizInfoElement element) {
        String key = element.getAttribute("key");
        if (!bizInfoList.containsKey(key)) {
            bizInfoList.put(key, new ArrayList<BizInfoElement>());
        }
        bizInfoList.get(key).add(element);
    }

    public Map<String, List<BizInfoElement>> getBizInfoList() {
        return bizInfoList;
    }

    @Override
    public String toString() {
        return "BizInfo" + bizInfoList;
    }

    public static class BizInfoElement {

        private final Map<String, String> attributes;

        public BizInfoElement(Map<String, String> attributes) {
            this.attributes = attributes;
        }

        public String getAttribute(String name) {
            return attributes.get(name);
        }

        @Override
        public String toString() {
            return attributes.toString();
        }
    }
}
