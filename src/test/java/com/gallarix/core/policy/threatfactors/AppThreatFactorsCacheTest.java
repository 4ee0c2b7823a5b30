package com.gallarix.core.policy.threatfactors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gallarix.core.common.features.FeatureFlagsImpl;
import com.gallarix.core.common.utils.crash.TrackerUtils;
import com.gallarix.core.db.DatabaseHolder;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The apps' threat factors from the gateway, kept in app_threat_factors until their time to live ends. */
@RunWith(RobolectricTestRunner.class)
public class AppThreatFactorsCacheTest {

    private static AppThreatFactorsDetails details(String hash, String threatFactor) {
        AppThreatFactorsDetails details = new AppThreatFactorsDetails(hash);
        details.setThreatFactors(new String[]{threatFactor});
        return details;
    }

    @Test
    public void threatFactorsAreServedUntilTheirTimeToLiveEnds() {
        DatabaseHolder db = new DatabaseHolder(RuntimeEnvironment.getApplication(), TrackerUtils::new,
                FeatureFlagsImpl::new);
        AppThreatFactorsCache cache = AppThreatFactorsCacheFactory.newFactory(db::getAppThreatFactorsDao).get();

        cache.cacheThreatFactors(details("hash-1", "TF_SMS_SENDER"), "com.app.one", cache.getRandomTtl());
        cache.cacheThreatFactors(details("hash-2", "TF_ADWARE"), "com.app.two", -1L);

        assertArrayEquals(new String[]{"TF_SMS_SENDER"},
                cache.getThreatFactors("hash-1").toAppThreatFactorsDetails().getThreatFactors());
        assertNull(cache.getThreatFactors("hash-2"));
        assertEquals(Collections.singleton("hash-1"), cache.getAllThreatFactors().keySet());
        assertEquals("the expired entry is gone", 1, db.getAppThreatFactorsDao().findAll().size());
    }
}
