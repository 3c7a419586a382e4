package com.ai47.vpn.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Converts between a node list and the JSON array string that Prefs keeps under the nodes key.
 */
public final class NodeCodec {

    public static final NodeCodec INSTANCE = new NodeCodec();

    private NodeCodec() {
    }

    /**
     * Null input, or input the g_2.S0 check accepts, returns n_2.c without parsing. Any failure,
     * even in one element, drops the whole list rather than returning the nodes decoded so far.
     */
    public final List<Node> decode(String s) {

        if (s == null ? Boolean.TRUE : Boolean.valueOf(StringsKt.isBlank(s)).booleanValue()) {
            return CollectionsKt.emptyList();
        }

        List<Node> list;

        try {

            JSONArray array = new JSONArray(s);

            list = new ArrayList<>(array.length());

            int i = 0;

            int length = array.length();

            for (; i < length; ++i) {

                list.add(
                        Node.Companion.fromJson(
                                array.getJSONObject(i)
                        )
                );
            }

        } catch (Exception ignored) {

            list = CollectionsKt.emptyList();
        }

        return list;
    }

    /**
     * Keeps list order. The keys written by toJson define the stored format.
     */
    public final String encode(List<Node> nodes) {

        JSONArray array = new JSONArray();

        for (Node node : nodes) {

            array.put(toJson(node));
        }

        String s = array.toString();

        return s;
    }

    /**
     * Booleans are stored as 1 or 0, not true or false. With org.json, a null value passed to put
     * removes the key instead of storing null.
     */
    public final JSONObject toJson(Node n) {

        JSONObject object = new JSONObject();

        try {
            object.put("id", n.getId());
            object.put("name", n.getName());
            object.put("host", n.getHost());
            object.put("port", n.getPort());
            object.put("protocol", n.getProtocol());
            object.put("country", n.getCountry());
            object.put("city", n.getCity());
            object.put("flag", n.getFlag());
            object.put("bandwidth_mbps", n.getBandwidthMbps());
            object.put("load_percent", n.getLoadPercent());
            object.put("latency_ms", n.getLatencyMs());
            object.put("is_vip", n.isVip() ? 1 : 0);
            object.put("status", n.getStatus());
            object.put("auth_user", n.getAuthUser());
            object.put("auth_pass", n.getAuthPass());
            object.put("group_id", n.getGroupId());
            object.put("group_name", n.getGroupName());
            object.put("exclusive", n.getExclusive() ? 1 : 0);
            object.put("extra", n.getExtra());
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchanged rather than wrapped.
            throw sneakyThrow(e);
        }

        return object;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
