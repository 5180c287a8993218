// Stand-in for the process engine (com.tmall.pokemon.bulbasaur), which can't be had here.
package com.tmall.pokemon.bulbasaur.core;

import com.tmall.pokemon.bulbasaur.core.model.Definition;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Holds the definitions that machines run, by process name. */
public class Place {

    private final Map<String, Definition> definitions = new ConcurrentHashMap<String, Definition>();

    public void putIn(Definition definition) {
        definitions.put(definition.getName(), definition);
    }

    public Definition getDefinition(String processName) {
        return definitions.get(processName);
    }
}
