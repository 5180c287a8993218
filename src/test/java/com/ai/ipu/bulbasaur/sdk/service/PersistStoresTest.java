/*
 * Runs the same save, read-back and run sequence through the file, ipu-s3, ipu-nosql,
 * ipu-spring-nacos and ipu-cache settings of persistType, each in its own context that is closed
 * afterwards. It also checks that the file store refuses a process name leading out of its folder,
 * and that after two saves of one name the nosql store reads and runs the second.
 */
package com.ai.ipu.bulbasaur.sdk.service;

import static com.ai.ipu.bulbasaur.sdk.service.BalbasaurServiceTest.context;
import static com.ai.ipu.bulbasaur.sdk.service.BalbasaurServiceTest.process;
import static org.junit.Assert.assertEquals;

import com.ai.ipu.bulbasaur.sdk.IBalbasaur;
import com.ai.ipu.bulbasaur.sdk.service.BalbasaurServiceTest.Recorder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class PersistStoresTest {

    /**
     * JUnit creates a new folder for each test and deletes it afterwards, so file-store runs never
     * see each other's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Saves, reads back and runs a process through the store of the settings. */
    private void saveReadAndRun(String processName, String... settings) throws Exception {
        // Each call builds and closes its own context, so the static settings in
        // IpuBalbasaurSdkConfig match the settings passed here.
        try (AnnotationConfigApplicationContext context = context(settings)) {
            IBalbasaur balbasaur = context.getBean(IBalbasaur.class);
            balbasaur.saveBalbasaurXml(process(processName, "done"));
            assertEquals(process(processName, "done"), balbasaur.getBalbasaurXml(processName));
            Recorder recorder = new Recorder();
            balbasaur.runBalbasaurXml(processName, null, recorder);
            // Expects success with no failed event, using null params.
            assertEquals(Arrays.asList("begin", "success"), recorder.events);
        }
    }

    private String directory() {
        return folder.getRoot().getPath() + File.separator;
    }

    @Test
    public void fileStore() throws Exception {
        // The file store also needs ipu.bulbasaur.directory. The temporary folder keeps the
        // written files out of the working tree.
        saveReadAndRun("fileOrder", "ipu.bulbasaur.persistType=file", "ipu.bulbasaur.directory=" + directory());
    }

    @Test(expected = IOException.class)
    public void fileStoreRefusesANameLeadingOutOfItsFolder() throws Exception {
        try (AnnotationConfigApplicationContext context = context("ipu.bulbasaur.persistType=file",
            "ipu.bulbasaur.directory=" + directory())) {
            // The process name comes from the xml root, so "../escape" is expected to be refused
            // with an IOException instead of being written above the temporary folder.
            context.getBean(IBalbasaur.class).saveBalbasaurXml(process("../escape", "done"));
        }
    }

    @Test
    public void s3Store() throws Exception {
        saveReadAndRun("s3Order", "ipu.bulbasaur.persistType=ipu-s3", "ipu.bulbasaur.directory=/flows/",
            "ipu.bulbasaur.connName=s3");
    }

    @Test
    public void nosqlStore() throws Exception {
        // The nosql store is given only connName here, with no directory.
        saveReadAndRun("nosqlOrder", "ipu.bulbasaur.persistType=ipu-nosql", "ipu.bulbasaur.connName=mongo");
    }

    @Test
    public void nosqlStoreReadsAndRunsTheNewestSave() throws Exception {
        try (AnnotationConfigApplicationContext context = context("ipu.bulbasaur.persistType=ipu-nosql",
            "ipu.bulbasaur.connName=mongo")) {
            IBalbasaur balbasaur = context.getBean(IBalbasaur.class);
            // The first version leads to a missing state, so a successful run shows that the
            // second save is the one read and run.
            balbasaur.saveBalbasaurXml(process("resaved", "missing"));
            balbasaur.saveBalbasaurXml(process("resaved", "done"));
            assertEquals(process("resaved", "done"), balbasaur.getBalbasaurXml("resaved"));
            Recorder recorder = new Recorder();
            balbasaur.runBalbasaurXml("resaved", null, recorder);
            assertEquals(Arrays.asList("begin", "success"), recorder.events);
        }
    }

    @Test
    public void nacosStore() throws Exception {
        // No connName is given. The store relies on the ipuNacosServiceImpl bean that context()
        // registers.
        saveReadAndRun("nacosOrder", "ipu.bulbasaur.persistType=ipu-spring-nacos");
    }

    @Test
    public void cacheStore() throws Exception {
        // connName names the cache that IpuCacheService fetches through CacheFactory for every
        // read and write.
        saveReadAndRun("cacheOrder", "ipu.bulbasaur.persistType=ipu-cache", "ipu.bulbasaur.connName=cache");
    }
}
