/*
 * Supplies the Gson setup for the SDK. It registers custom adapters for the three policy enums,
 * for the policy action, mitigation and group item models, and for BaseDeviceConfiguration. It
 * then hands the builder to the base JsonConverter configuration and returns whatever that
 * produces. The adapters go into the builder passed in, so they take effect only on the builder
 * this method returns.
 */
package com.gallarix.sdk.serialization;

import com.google.gson.GsonBuilder;
import com.gallarix.core.common.adapters.BaseDeviceConfigurationAdapter;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.json.PolicyActionParamTypeAdapter;
import com.gallarix.core.json.PolicyGroupItemAdapter;
import com.gallarix.core.json.PolicyItemTypeAdapter;
import com.gallarix.core.json.PolicyMitigationItemAdapter;
import com.gallarix.core.json.RiskLevelAdapter;
import com.gallarix.core.json.ThreatActionAdapter;
import com.gallarix.core.model.policy.PolicyActionParam;
import com.gallarix.core.model.policy.PolicyGroupItem;
import com.gallarix.core.model.policy.PolicyMitigationItem;
import com.gallarix.core.policy.enums.PolicyItemType;
import com.gallarix.core.policy.enums.RiskLevel;
import com.gallarix.core.policy.enums.ThreatAction;
import com.gallarix.core.shared.model.BaseDeviceConfiguration;

public final class SdkGsonBuilder extends JsonConverter {
   @Override
   protected GsonBuilder configureBuilder(GsonBuilder builder) {
      builder.registerTypeAdapter(ThreatAction.class, new ThreatActionAdapter()).registerTypeAdapter(RiskLevel.class, new RiskLevelAdapter()).registerTypeAdapter(PolicyItemType.class, new PolicyItemTypeAdapter()).registerTypeAdapter(PolicyActionParam.class, new PolicyActionParamTypeAdapter()).registerTypeAdapter(PolicyMitigationItem.class, new PolicyMitigationItemAdapter()).registerTypeAdapter(PolicyGroupItem.class, new PolicyGroupItemAdapter()).registerTypeAdapter(BaseDeviceConfiguration.class, new BaseDeviceConfigurationAdapter()).create();
      // The parent configuration runs after the adapters are registered, and its returned builder,
      // not the argument, is what callers receive.
      GsonBuilder result = super.configureBuilder(builder);
      return result;
   }
}
