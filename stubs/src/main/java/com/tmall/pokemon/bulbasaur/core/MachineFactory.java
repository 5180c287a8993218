// Stand-in for the process engine (com.tmall.pokemon.bulbasaur), which can't be had here.
package com.tmall.pokemon.bulbasaur.core;

import com.tmall.pokemon.bulbasaur.core.model.Definition;

/** Creates machines on the definitions that the Place holds. */
public class MachineFactory {

    private final Place place;

    public MachineFactory(Place place) {
        this.place = place;
    }

    /** The bizId is taken and not used by this stand-in. */
    public Machine newInstance(String processName, Object bizId) {
        Definition definition = place.getDefinition(processName);
        if (definition == null) {
            throw new IllegalStateException("no definition in place for process " + processName);
        }
        return new Machine(definition);
    }
}
