// Stand-in for the process engine (com.tmall.pokemon.bulbasaur), which can't be had here.
package com.tmall.pokemon.bulbasaur.core.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A parsed process: its states, each with the states its paths lead to, and its ext nodes. */
public class Definition {

    private final String name;
    private final int version;
    private final Map<String, List<String>> states = new LinkedHashMap<String, List<String>>();
    private final Map<Class<?>, Object> extNodes = new HashMap<Class<?>, Object>();
    private String startState;

    public Definition(String name, int version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getStartState() {
        return startState;
    }

    /** The states that the paths of this state lead to, or null when there is no such state. */
    public List<String> getPaths(String state) {
        return states.get(state);
    }

    public void addState(String state, List<String> paths, boolean start) {
        states.put(state, paths);
        if (start) {
            startState = state;
        }
    }

    public void putExtNode(Object node) {
        extNodes.put(node.getClass(), node);
    }

    public <T> T getExtNode(Class<T> type) {
        return type.cast(extNodes.get(type));
    }

    @Override
    public String toString() {
        return "Definition{name=" + name + ", version=" + version + ", start=" + startState + ", states=" + states
            + ", extNodes=" + extNodes.values() + "}";
    }
}
