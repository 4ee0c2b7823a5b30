/*
 * Turns a list of ThreatAction values into JSON text and back with Gson. Each element is written
 * and read by ThreatActionAdapter, registered once on the shared builder when the class loads.
 * Null passes through as null both ways.
 */
package com.gallarix.core.model.type_converters;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.gallarix.core.json.ThreatActionAdapter;
import com.gallarix.core.policy.enums.ThreatAction;

import java.util.ArrayList;

public class ThreatActionsListTypeConverter {
    private static GsonBuilder sGsonBuilder = new GsonBuilder();

    static {
        sGsonBuilder.registerTypeAdapter(ThreatAction.class, new ThreatActionAdapter());
    }

    public static String threatActionListToString(ArrayList<ThreatAction> actionList) {
        if (actionList == null) {
            return null;
        }
        return sGsonBuilder.create().toJson(actionList);
    }


    public static ArrayList<ThreatAction> stringToThreatActionList(String data) {
        if (data == null) {
            return null;
        }
        // The TypeToken carries the element type so Gson builds ThreatAction elements through the
        // adapter.
        return sGsonBuilder.create().fromJson(data, new TypeToken<ArrayList<ThreatAction>>() {}.getType());
    }

}
