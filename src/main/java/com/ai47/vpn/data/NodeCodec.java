/*
 * Converts between a list of Node values and the JSON array text kept in preferences. decode
 * parses the array and builds each element through Node.Companion.fromJson. encode runs each node
 * through toJson, which writes snake_case keys and stores the two booleans as 1 or 0.
 */
package com.ai47.vpn.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class NodeCodec {

    public static final NodeCodec INSTANCE = new NodeCodec();

    private NodeCodec() {
    }

    /**
     * Null or blank input returns an empty list without parsing. Any failure,
     * even in one element, drops the whole list rather than returning the nodes decoded so far.
     */
    public final List<Node> decode(String json) {

        if (json == null || StringsKt.isBlank(json)) {
            return CollectionsKt.emptyList();
        }

        List<Node> list;

        try {

            JSONArray array = new JSONArray(json);

            list = new ArrayList<>(array.length());

            int i = 0;

            int length = array.length();

            for (; i < length; ++i) {

                // A non-object element makes getJSONObject throw, and the catch below turns that
                // into an empty result, so "[{...}, 5]" decodes to an empty list.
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

    public final String encode(List<Node> nodes) {

        JSONArray array = new JSONArray();

        for (Node node : nodes) {

            // The array order follows the list order.
            array.put(toJson(node));
        }

        return array.toString();
    }

    public final JSONObject toJson(Node node) {

        JSONObject object = new JSONObject();

        try {
            object.put("id", node.getId());
            object.put("name", node.getName());
            object.put("host", node.getHost());
            object.put("port", node.getPort());
            object.put("protocol", node.getProtocol());
            object.put("country", node.getCountry());
            object.put("city", node.getCity());
            object.put("flag", node.getFlag());
            object.put("bandwidth_mbps", node.getBandwidthMbps());
            object.put("load_percent", node.getLoadPercent());
            object.put("latency_ms", node.getLatencyMs());
            // Booleans are written as integers, so isVip true becomes 1 and false becomes 0;
            // exclusive below follows the same rule.
            object.put("is_vip", node.isVip() ? 1 : 0);
            object.put("status", node.getStatus());
            object.put("auth_user", node.getAuthUser());
            object.put("auth_pass", node.getAuthPass());
            object.put("group_id", node.getGroupId());
            object.put("group_name", node.getGroupName());
            object.put("exclusive", node.getExclusive() ? 1 : 0);
            object.put("extra", node.getExtra());
        } catch (JSONException e) {
            // The exception is rethrown unchecked so that toJson and encode need no throws clause.
            throw sneakyThrow(e);
        }

        return object;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original JSONException propagates as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e) so the
        // compiler treats that branch as ending.
        throw (T) thrown;
    }
}
