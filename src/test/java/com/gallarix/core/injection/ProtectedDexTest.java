package com.gallarix.core.injection;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallarix.core.common.DexUnpacker;
import com.gallarix.core.common.MockMitmUtils;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.utils.crash.TrackerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * The protected dex (asset data.dex, decrypted with the key of the native library): the app ships no
 * such asset, so unpacking fails after the key was fetched, and the MITM and root detectors fall back
 * to their mock versions.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectedDexTest {

    @Test
    public void withoutTheDexTheMockDetectorsAreUsed() throws Exception {
        CoreGraph graph = new CoreGraph();
        // The unpacker keeps the ajax client but never calls it.
        DexUnpacker unpacker = new DexUnpacker(graph.context, graph.settings, graph.vpnSettings, graph.utils, null,
                graph.nativeApi);
        try {
            unpacker.unpackDex();
            fail("there is no data.dex asset to decrypt");
        } catch (IOException expected) {
            assertNotNull("the native key is kept for the next try", graph.settings.getDexKeys());
        }

        InjectionModule module = new InjectionModule();
        assertSame(MockMitmUtils.getInstance(), module.loadMitmUtils(unpacker, graph.networkUtils,
                graph.app.connectivityManager(), new LogFacade()));
        assertTrue(module.loadRootDetection(graph.context, unpacker, graph.settings, new com.gallarix.core.common.utils
                .CommonUtils(graph.context), new LogFacade(), TrackerUtils::new).isMock());
    }
}
