/*
 * Maps file key names to ResourceInfo records. It converts the whole map to and from one JSON
 * object whose keys are the file key names and whose values are the per-resource objects that
 * ResourceInfoIO reads and writes.
 */
package com.renralia.joshige.tenka.en.download.resource;

import com.renralia.joshige.tenka.en.download.resource.io.ResourceInfoIO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * ResourceInfoのリストを表すクラスです。<br>
 */
public class ResourceList extends HashMap<String, ResourceInfo> {

    /**
     * jsonからResourceListを生成します<br>
     */
    public ResourceList(String infoListJsonString) throws Exception {

        // An empty string, which is the default the list manager reads when nothing is stored yet,
        // gives an empty map instead of a JSON parse error.
        if (infoListJsonString.equals("")) {
            return;
        }

        JSONObject infoListJson = new JSONObject(infoListJsonString);
        Iterator<String> itr = infoListJson.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            ResourceInfo info = ResourceInfoIO.createListValue(key, infoListJson.getJSONObject(key));
            this.put(key, info);
        }
    }

    public String toJsonString() throws Exception {
        JSONObject json = new JSONObject();
        Set<Entry<String, ResourceInfo>> set = this.entrySet();
        for (Entry<String, ResourceInfo> entry : set) {
            json.put(entry.getKey().toString(), ResourceInfoIO.toJsonObject(entry.getValue()));
        }
        return json.toString();
    }
}
