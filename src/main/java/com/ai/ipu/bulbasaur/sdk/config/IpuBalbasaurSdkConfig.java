/*
 * Spring configuration that scans the SDK package for its services and defines the engine's
 * Parser, Place and MachineFactory beans. The settings read in setEnvironment go into static
 * fields, so the static getters (IpuCacheService reads connName this way) only hold values after
 * Spring has created this configuration. Each new context overwrites them for the whole JVM.
 */
package com.ai.ipu.bulbasaur.sdk.config;

import com.ai.ipu.bulbasaur.sdk.util.BulbasaurSdkConstant.PersistType;
import com.tmall.pokemon.bulbasaur.core.MachineFactory;
import com.tmall.pokemon.bulbasaur.core.Parser;
import com.tmall.pokemon.bulbasaur.core.Place;

import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * The Spring configuration that the host application builds its context from. It takes the
 * settings ipu.bulbasaur.persistType (default jvm), ipu.bulbasaur.directory and
 * ipu.bulbasaur.connName from the host's environment.
 */
@Configuration
@ComponentScan("com.ai.ipu.bulbasaur.sdk")
public class IpuBalbasaurSdkConfig implements EnvironmentAware {
    
    /**
     * Static, so all contexts in one JVM share it, and the most recently created context decides
     * its value.
     */
    private static String persistType;
    
    private static String directory;
    
    private static String connName;
    
    @Override
    public void setEnvironment(Environment environment) {
        // A missing persistType falls back to PersistType.IPU_MAP. directory and connName stay
        // null when they are unset.
        persistType = environment.getProperty("ipu.bulbasaur.persistType", PersistType.IPU_MAP);
        directory = environment.getProperty("ipu.bulbasaur.directory");
        connName = environment.getProperty("ipu.bulbasaur.connName");
    }
    
    @Bean
    public Parser parser() {
        return new Parser();
    }
    
    @Bean
    public Place place() {
        return new Place();
    }
    
    @Bean
    public MachineFactory machineFactory(Place place) {
        return new MachineFactory(place);
    }
    
    public static String getPersistType() {
        return persistType;
    }
    
    public static String getDirectory() {
        return directory;
    }
    
    public static String getConnName() {
        return connName;
    }
}
