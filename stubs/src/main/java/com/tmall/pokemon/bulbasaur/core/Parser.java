// Stand-in for the process engine (com.tmall.pokemon.bulbasaur), which can't be had here.
package com.tmall.pokemon.bulbasaur.core;

import com.tmall.pokemon.bulbasaur.core.model.BizInfo;
import com.tmall.pokemon.bulbasaur.core.model.Definition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

/** Builds a Definition from a process xml: the start and state elements, and bizInfo as an ext node. */
public class Parser {

    /** The status flag is taken and not used by this stand-in. */
    public Definition parser0(String processName, int version, Document document, boolean status) {
        Definition definition = new Definition(processName, version);
        for (Element node : document.getRootElement().elements()) {
            if ("bizInfo".equals(node.getName())) {
                BizInfo bizInfo = new BizInfo();
                for (Element info : node.elements()) {
                    Map<String, String> attributes = new LinkedHashMap<String, String>();
                    for (Attribute attribute : info.attributes()) {
                        attributes.put(attribute.getName(), attribute.getValue());
                    }
                    bizInfo.add(new BizInfo.BizInfoElement(attributes));
                }
                definition.putExtNode(bizInfo);
                continue;
            }
            List<String> paths = new ArrayList<String>();
            if (node.element("paths") != null) {
                for (Element path : node.element("paths").elements("path")) {
                    paths.add(path.attributeValue("to"));
                }
            }
            definition.addState(node.attributeValue("name"), paths, "start".equals(node.getName()));
        }
        return definition;
    }
}
