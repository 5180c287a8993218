// Stand-in for the process engine (com.tmall.pokemon.bulbasaur), which can't be had here.
package com.tmall.pokemon.bulbasaur.core;

import com.tmall.pokemon.bulbasaur.core.model.Definition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/** Runs one definition: from the start state along the first path of each state, until a state has none. */
public class Machine {

    private static final Logger log = Logger.getLogger(Machine.class.getName());

    private final Definition definition;
    private final Map<String, Object> context = new HashMap<String, Object>();

    public Machine(Definition definition) {
        this.definition = definition;
    }

    public Definition getDefinition() {
        return definition;
    }

    public void addContext(String key, Object value) {
        context.put(key, value);
    }

    public void run() {
        for (String state = definition.getStartState(); state != null;) {
            List<String> paths = definition.getPaths(state);
            if (paths == null) {
                throw new IllegalStateException("process " + definition.getName() + " has no state " + state);
            }
            log.info("process " + definition.getName() + " state " + state + ", context keys "
                + context.keySet());
            state = paths.isEmpty() ? null : paths.get(0);
        }
    }
}
