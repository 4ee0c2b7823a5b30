package com.velrino.resources;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The string ids written into ResourceIds point at the same strings in the app's resource table. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void writtenIdsResolveToTheirStrings() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.string.onp_category_31, ResourceIds.Strings.onp_category_31);
        assertEquals("Phishing", context.getString(ResourceIds.Strings.onp_category_31));
        assertEquals(ru.megafon.antivzlom.R.string.ssl_blocked_blacklisted, ResourceIds.Strings.ssl_blocked_blacklisted);
    }
}
