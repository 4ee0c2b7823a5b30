package com.velrino.odd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** On-device APK detection: the rule sets in use are loaded once, then each APK is analysed natively. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnDeviceDetectionTest {
    /** Rule files as the SDK's settings store hands them out. */
    static class RuleFiles implements AssetSource {
        final Map<String, String> files = new HashMap<>();
        Boolean copied;

        public String loadFile(String name) { return files.get(name); }
        public boolean isFileExists(String name) { return files.containsKey(name); }
        public void setOddAssetsCopied(boolean c) { copied = c; }
    }

    static class Log implements Logger {
        final List<String> lines = new ArrayList<>();
        public void verbose(String m) { lines.add(m); }
        public void error(String m) { lines.add(m); }
        public void error(String m, Throwable t) { lines.add(m + " " + t); }
        public void info(String m) { lines.add(m); }
        public void warning(String m) { lines.add(m); }
    }

    @Test
    public void apksAreAnalysedOnceTheRulesInUseAreLoaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File stale = new File(app.getDir("odd", Context.MODE_PRIVATE), "aapt");
        Files.write(stale.toPath(), new byte[]{1});
        File apk = File.createTempFile("app", ".apk");
        Files.write(apk.toPath(), "PK classes.dex dropper".getBytes(StandardCharsets.UTF_8));
        RuleFiles rules = new RuleFiles();
        rules.files.put("base.v2.yara", "rule base { condition: false }");
        Log log = new Log();
        OnDeviceDetection odd = new OnDeviceDetection(app, log, rules);

        // dex.v2.yara, also in use, is missing: not ready, and each scan tries again
        assertFalse(odd.initialize());
        assertFalse(odd.scanApk(apk.getPath(), "com.example", new HashSet<>(), new StringBuilder()));
        assertFalse(stale.exists());
        assertEquals(Boolean.FALSE, rules.copied);
        rules.files.put("dex.v2.yara", "");
        assertFalse(odd.initialize());
        assertTrue(log.lines.contains("Empty yara file provided: dex.v2.yara"));

        rules.files.put("dex.v2.yara", "rule DROPPER { strings: $a = \"dropper\" condition: $a }\n"
                + "rule SPY { strings: $a = \"classes.dex\" $b = \"spy\" condition: all of them }");
        Set<String> threatFactors = new HashSet<>();
        StringBuilder result = new StringBuilder();
        assertTrue(odd.scanApk(apk.getPath(), "com.example", threatFactors, result));
        assertEquals(Collections.singleton("DROPPER"), threatFactors);
        assertEquals("{\"matches\":[\"DROPPER\"]}", result.toString());

        // a rule text that doesn't compile is logged with YARA's message, and the set keeps no rules
        rules.files.put("dex.v2.yara", "rule DROPPER { strings: $a = \"dropper\" condition: $b }");
        assertFalse(odd.loadRuleFile(YaraRuleSet.DEX));
        assertTrue(log.lines.toString(), log.lines.stream().anyMatch(l -> l.startsWith("ON_DEVICE_NATIVE: yara error in line 1: ") && l.contains("$b")));
        result.setLength(0);
        assertTrue(odd.scanApk(apk.getPath(), "com.example", threatFactors = new HashSet<>(), result));
        assertEquals("{\"matches\":[]}", result.toString());

        assertFalse(odd.scanApk(new File(apk.getParent(), "missing.apk").getPath(), "com.example", threatFactors, result));
        assertFalse(odd.loadRuleFile(YaraRuleSet.APK));
    }
}
