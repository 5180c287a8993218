/*
 * Keeps the context that Spring hands it in a static field, so static code such as
 * BulbasaurSdkManager.cachedProcess can fetch beans. A call made before any context has set the
 * field throws NullPointerException, and the latest context replaces any earlier one.
 */
package com.ai.ipu.bulbasaur.sdk.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives static access to the beans of the running Spring context.
 */
@Component
public class SpringUtil implements ApplicationContextAware {
    
    private static ApplicationContext applicationContext;
    
    @Override
    public void setApplicationContext(ApplicationContext context) {
        SpringUtil.applicationContext = context;
    }
    
    public static Object getBean(String name) {
        return applicationContext.getBean(name);
    }
    
    public static <T> T getBean(String name, Class<T> clazz) {
        return applicationContext.getBean(name, clazz);
    }
}
