/*
 * Command-line driver that reads a process xml file, turns the remaining arguments into run
 * parameters, starts a Spring context from the SDK configuration, and then validates, saves, reads
 * back and runs that process while printing each callback. The order is fixed: the xml must be
 * saved before it can be read back or run, and both of those look the process up by the name
 * inside the xml, not by the file name.
 */
package com.ai.ipu.bulbasaur.example;

import com.ai.ipu.bulbasaur.sdk.IBalbasaur;
import com.ai.ipu.bulbasaur.sdk.callback.IpuCallBack;
import com.ai.ipu.bulbasaur.sdk.config.IpuBalbasaurSdkConfig;
import com.ai.ipu.bulbasaur.sdk.util.BulbasaurSdkManager;
import com.ai.ipu.nacos.IpuNacosServiceImpl;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * A host application: builds its context from IpuBalbasaurSdkConfig, then validates, saves, reads
 * back and runs the process xml file given as the first argument, with the key=value params after it.
 */
public class BalbasaurExample {

    public static void main(String[] args) throws Exception {
        // args[0] must be a readable path, and with no arguments this throws
        // ArrayIndexOutOfBoundsException. The bytes are decoded as UTF-8.
        String xml = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        Map<String, Object> params = new HashMap<String, Object>();
        for (int i = 1; i < args.length; i++) {
            // Splits only at the first '=', so "a=b=c" gives key a and value "b=c". An argument
            // with no '=' throws ArrayIndexOutOfBoundsException. Values stay strings, and a
            // repeated key keeps its last value.
            params.put(args[i].split("=", 2)[0], args[i].split("=", 2)[1]);
        }
        // Try-with-resources closes the context only after runBalbasaurXml has returned.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // The host holds the nacos client that the ipu-spring-nacos store looks up by name.
            context.registerBean("ipuNacosServiceImpl", IpuNacosServiceImpl.class);
            context.register(IpuBalbasaurSdkConfig.class);
            // Refresh must come after both registrations, because it runs the component scan that
            // creates the IBalbasaur bean and the stores.
            context.refresh();
            IBalbasaur balbasaur = context.getBean(IBalbasaur.class);
            boolean valid = balbasaur.validBalbasaurXml(xml);
            System.out.println(args[0] + " valid: " + valid);
            if (!valid) {
                return;
            }
            balbasaur.saveBalbasaurXml(xml);
            // Reads the root element's name attribute, which is the key later passed to
            // getBalbasaurXml and runBalbasaurXml.
            String processName = BulbasaurSdkManager.getProcessName(xml);
            System.out.println("stored xml of " + processName + ": " + balbasaur.getBalbasaurXml(processName));
            // Per the tests, a good run calls beginExecute and then executeSucessed, and a failed
            // one calls beginExecute and then executeFailed.
            balbasaur.runBalbasaurXml(processName, params, new IpuCallBack() {
                public void beginExecute(Map<String, Object> data) {
                    System.out.println("beginExecute " + data);
                }

                public void executeSucessed(Map<String, Object> data) {
                    System.out.println("executeSucessed " + data);
                }

                public void executeFailed(Map<String, Object> data, Exception e) {
                    System.out.println("executeFailed " + data + ": " + e);
                }
            });
        }
    }
}
