/*
 * Tests the IBalbasaur bean through a fresh context per test, built the way the host builds it.
 * With no settings, persistType takes its default. The tests cover schema validation, save and
 * read-back, callback order and data for good and failed runs, a run after the stored xml and md5
 * were replaced directly in the store, and refusal of async runs. The helpers are static and
 * package-visible so that PersistStoresTest can reuse them.
 */
package com.ai.ipu.bulbasaur.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.ipu.bulbasaur.sdk.IBalbasaur;
import com.ai.ipu.bulbasaur.sdk.IPersist;
import com.ai.ipu.bulbasaur.sdk.callback.IpuCallBack;
import com.ai.ipu.bulbasaur.sdk.config.IpuBalbasaurSdkConfig;
import com.ai.ipu.nacos.IpuNacosServiceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

public class BalbasaurServiceTest {

    private AnnotationConfigApplicationContext context;
    private IBalbasaur balbasaur;

    /** A context as the host builds it, with the settings given as key=value. */
    static AnnotationConfigApplicationContext context(String... settings) {
        Map<String, Object> properties = new HashMap<String, Object>();
        for (String setting : settings) {
            properties.put(setting.split("=", 2)[0], setting.split("=", 2)[1]);
        }
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // addFirst puts these settings ahead of system properties and environment variables. This
        // has to happen before refresh, which is when setEnvironment reads them.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("settings", properties));
        // Registered under the bean name that the ipu-spring-nacos store looks up, as in the host.
        context.registerBean("ipuNacosServiceImpl", IpuNacosServiceImpl.class);
        context.register(IpuBalbasaurSdkConfig.class);
        context.refresh();
        return context;
    }

    /** A process whose start state leads to the given state; only "done" exists. */
    static String process(String name, String next) {
        // The path target is the only part that varies. "done" leads to the one state that exists,
        // and any other target names a missing state. The stale-cache and newest-save tests use
        // this to tell two versions apart.
        return "<process name=\"" + name + "\"><bizInfo><info key=\"channel\" value=\"web\"/></bizInfo>"
            + "<start name=\"begin\"><paths><path to=\"" + next + "\"/></paths></start><state name=\"done\"/></process>";
    }

    /**
     * Records the order of events and keeps the data of the last success or failure. The data
     * passed to beginExecute is not kept.
     */
    static class Recorder implements IpuCallBack {
        final List<String> events = new ArrayList<String>();
        Map<String, Object> data;

        public void beginExecute(Map<String, Object> data) {
            events.add("begin");
        }

        public void executeSucessed(Map<String, Object> data) {
            events.add("success");
            this.data = data;
        }

        public void executeFailed(Map<String, Object> data, Exception e) {
            events.add("failed");
            this.data = data;
        }
    }

    @Before
    public void setUp() {
        // Each test gets its own context, so the map store starts empty. The static settings in
        // IpuBalbasaurSdkConfig are rewritten each time.
        context = context();
        balbasaur = context.getBean(IBalbasaur.class);
    }

    @After
    public void tearDown() {
        context.close();
    }

    @Test
    public void validatesAgainstTheSchema() throws Exception {
        assertTrue(balbasaur.validBalbasaurXml(process("valid", "done")));
        // A start element without paths is expected to come back as false rather than throw.
        assertFalse(balbasaur.validBalbasaurXml("<process name=\"broken\"><start/></process>"));
        try {
            // Empty input is expected to throw a RuntimeException instead of returning false.
            balbasaur.validBalbasaurXml("");
            fail("an empty xml must be refused");
        }
        catch (RuntimeException expected) {
        }
    }

    @Test
    public void savedXmlIsReadBack() throws Exception {
        balbasaur.saveBalbasaurXml(process("saved", "done"));
        // Read-back must return the exact saved text, not a reformatted copy.
        assertEquals(process("saved", "done"), balbasaur.getBalbasaurXml("saved"));
    }

    @Test
    public void runReportsBeginThenSuccessWithParams() throws Exception {
        balbasaur.saveBalbasaurXml(process("order", "done"));
        Recorder recorder = new Recorder();
        // Params are expected to appear in the callback data next to the keys the service adds.
        balbasaur.runBalbasaurXml("order", Collections.<String, Object>singletonMap("user", "ann"), recorder);
        assertEquals(Arrays.asList("begin", "success"), recorder.events);
        assertEquals("order", recorder.data.get("currentProcessName"));
        assertEquals("ann", recorder.data.get("user"));
        // resultInfo is expected to carry the success text.
        assertEquals("执行成功", recorder.data.get("resultInfo"));
    }

    @Test
    public void failedRunIsReportedOnlyAsFailed() throws Exception {
        Recorder recorder = new Recorder();
        try {
            // This name was never saved, and params is null. The run must throw a RuntimeException
            // after reporting begin and then failed.
            balbasaur.runBalbasaurXml("nowhere", null, recorder);
            fail("a process that no store holds must not run");
        }
        catch (RuntimeException expected) {
        }
        assertEquals(Arrays.asList("begin", "failed"), recorder.events);
        // resultInfo is expected only on success.
        assertFalse(recorder.data.containsKey("resultInfo"));
    }

    @Test
    public void staleCacheIsReloadedFromTheStore() throws Exception {
        // The first version's start path leads to a state that does not exist.
        balbasaur.saveBalbasaurXml(process("stale", "missing"));
        // Writes a working version and a different md5 straight into the map store, bypassing
        // IBalbasaur. The run below succeeds only if the service runs the stored version instead
        // of the first one it parsed.
        context.getBean("ipuMapService", IPersist.class).saveBalbasaurXml("stale", process("stale", "done"), "changed");
        Recorder recorder = new Recorder();
        balbasaur.runBalbasaurXml("stale", null, recorder);
        assertEquals(Arrays.asList("begin", "success"), recorder.events);
    }

    @Test(expected = RuntimeException.class)
    public void asyncRunIsRefused() {
        // "order" was never saved in this test's context. The async call is still expected to
        // throw at once.
        balbasaur.runBalbasaurXmlAsync("order", null, new Recorder());
    }
}
