/*
 * Keeps the app's persisted state in two SharedPreferences stores held in static fields. The login
 * token goes in an encrypted store, with private plain preferences as a fallback, and everything
 * else, such as the base URL, user, cached nodes and announcements, node selection, routing
 * settings and sync timestamps, goes in a private plain store. init must run before any accessor,
 * because every getter and setter dereferences those fields. Lists and maps are saved as JSON
 * strings and read back leniently, giving empty or null values when they are missing or
 * unparsable. The selection helpers tie the stored selected node id to the cached node list.
 */
package com.ai47.vpn.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

public final class Prefs {
    private Prefs(){}
    public static final Prefs INSTANCE = new Prefs();

    /**
     * This is null until init runs, and it is set only once because init does nothing when it is
     * already set.
     */
    private static SharedPreferences sp;
    /**
     * This holds only the token, in either the encrypted store or the fallback file.
     */
    private static SharedPreferences secure;

    private static final String FILE = "ai47_vpn";
    private static final String FILE_SECURE = "ai47_vpn_secure";

    private static final String K_BASE_URL = "base_url";
    private static final String K_TOKEN = "token";
    private static final String K_TOKEN_EXPIRE = "token_expire";
    private static final String K_USER = "user";
    private static final String K_NODES = "nodes";
    private static final String K_NEWS = "announcements";
    private static final String K_SELECTED = "selected_node_id";
    private static final String K_LAST_SYNC = "last_sync";
    private static final String K_DEVICE_ID = "device_id";
    private static final String K_PROXY_APPS = "proxy_apps";
    private static final String K_ROUTING_MODE = "routing_mode";
    private static final String K_LAST_UPDATE_CHECK = "last_update_check";
    private static final String K_USERNAME = "last_username";

    public final void init(Context context) {

        SharedPreferences prefs;

        // This guard makes repeat calls do nothing, so later init calls keep the stores from the
        // first call.
        if (Prefs.sp == null) {
            Prefs.sp = prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
            try {
                // Creates or reuses an AES-256-GCM master key in the Android keystore to back the
                // encrypted file.
                String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
                prefs = EncryptedSharedPreferences.create(FILE_SECURE, masterKeyAlias, context, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            } catch (Throwable e) {
                // Encrypted storage unavailable: fall back to plain preferences
                prefs = context.getSharedPreferences(FILE_SECURE + "_fb", Context.MODE_PRIVATE);
            }
            Prefs.secure = prefs;
            // This runs after secure is assigned, because the migration reads and writes both
            // stores.
            migratePlainToken();
        }
    }

    // Moves a token left in the plain preferences into the secure store.
    private void migratePlainToken() {
        String plainToken = sp.getString(K_TOKEN, null);
        boolean plainBlank = plainToken == null || StringsKt.isBlank(plainToken);
        if (plainBlank) {
            return;
        }

        // If a token is already in the secure store, that token wins and the plain copy is left
        // where it is.
        String secureToken = secure.getString(K_TOKEN, "");
        boolean secureBlank = secureToken == null || StringsKt.isBlank(secureToken);
        if (!secureBlank) {
            return;
        }

        // The token is copied first and then removed from the plain store, so on later launches
        // the plain check above returns early.
        secure.edit().putString(K_TOKEN, plainToken).apply();
        sp.edit().remove(K_TOKEN).apply();
    }

    public final String getBaseUrl() {
        String url = sp.getString(K_BASE_URL, "");
        // Callers always receive a non-null string, and an unset URL reads as empty.
        if (url  == null) {
            url = "";
        }
        return url;
    }
    public final void setBaseUrl(String v) {
        // The value is trimmed on write, so "  abc  " is stored as "abc".
        sp.edit().putString(K_BASE_URL, StringsKt.trim(v).toString()).apply();
    }

    public final String getToken() {
        String token = secure.getString(K_TOKEN, "");
        if (token  == null) {
            token = "";
        }
        return token;
    }
    public final void setToken(String v) {
        // After init, only the secure store holds the token, and getToken and isLoggedIn read it
        // from there.
        secure.edit().putString(K_TOKEN, v).apply();
    }

    /**
     * The expiry is kept in the plain store as an opaque string, and nothing here parses it.
     */
    public final String getTokenExpire() {
        String expire = sp.getString(K_TOKEN_EXPIRE, "");
        if (expire  == null) {
            expire = "";
        }
        return expire;
    }

    public final void setTokenExpire(String v) {
        sp.edit().putString(K_TOKEN_EXPIRE, v).apply();
    }

    public final UserInfo getUser() {
        String json = sp.getString(K_USER, null);
        if (json  == null) {
            return null;
        }
        UserInfo user;
        try {
            // A malformed stored user gives null, the same as having no user.
            user = UserInfo.Companion.fromJson(new JSONObject(json));
        } catch (Exception e) {
            user = null;
        }
        return user;
    }

    public final void setUser(UserInfo info) {
        // Passing null clears the saved user rather than storing an empty object.
        if (info == null) {
            sp.edit().remove(K_USER).apply();
        } else {
            SharedPreferences.Editor editor = sp.edit();
            JSONObject object = new JSONObject();
            try {
                object.put("id", info.getId());
                object.put("username", info.getUsername());
                object.put("email", info.getEmail());
                object.put("level", info.getLevel());
                object.put("status", info.getStatus());
                String expireAt = info.getExpireAt();
                if (expireAt == null) {
                    expireAt = "";
                }
                object.put("expire_at", expireAt);
                object.put("max_devices", info.getMaxDevices());
                object.put("created_at", info.getCreatedAt());
                object.put("expire_at", info.getExpireAt());
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
            String json = object.toString();
            editor.putString(K_USER, json).apply();
        }
    }

    public final List<Node> getNodes() {
        // The list is decoded afresh on every call, and a decode failure reads as an empty list.
        return NodeCodec.INSTANCE.decode(sp.getString(K_NODES, null));
    }
    public final void setNodes(List<Node> v) {
        // Replaces the whole cached list in one write.
        sp.edit().putString(K_NODES, NodeCodec.INSTANCE.encode(v)).apply();
    }

    /**
     * Absent or unparsable data returns an empty list instead of throwing.
     */
    public final List<Announcement> getAnnouncements() {
        String json = sp.getString(K_NEWS, null);
        List result;
        if (json  == null) {
            result = CollectionsKt.emptyList();
            return result;
        } else {
            try {
                result = Announcement.Companion.fromJsonArray(new JSONArray(json));
            } catch (Exception e) {
                result = CollectionsKt.emptyList();
            }

            return result;
        }
    }
    public final void setAnnouncements(List<Announcement> v) {
        SharedPreferences.Editor editor = sp.edit();
        JSONArray array = new JSONArray();
        Iterator<Announcement> iterator = v.iterator();
        try {
            while (iterator.hasNext()) {
                Announcement announcement = iterator.next();
                JSONObject object = new JSONObject();
                object.put("id", announcement.getId());
                object.put("title", announcement.getTitle());
                object.put("content", announcement.getContent());
                object.put("level", announcement.getLevel());
                // pinned is stored as 1 or 0, the same way NodeCodec writes booleans.
                object.put("pinned", announcement.getPinned() ? 1 : 0);
                object.put("published_at", announcement.getPublishedAt());
                array.put(object);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }

        String json = array.toString();
        editor.putString(K_NEWS, json).apply();
    }

    public final int getSelectedNodeId() {
        // -1 is the "nothing selected" value; it is returned when the key was never written, and
        // validateSelection writes it when no nodes are cached.
        return sp.getInt(K_SELECTED, -1);
    }
    public final void setSelectedNodeId(int v) {
        sp.edit().putInt(K_SELECTED, v).apply();
    }

    public final boolean isLoggedIn() {
        String token = this.getToken();
        // Logged in means the token store holds a non-blank token; the expiry string is not
        // checked here.
        return !StringsKt.isBlank(token);
    }

    /**
     * Scans the cached nodes for the first one whose id equals the stored selection, reading the
     * selection again at each step, and returns null when the list is empty or no id matches. For
     * example, ids [3, 7] with selection 7 return the second node, and selection -1 returns null
     * unless some node has id -1.
     */
    public final Node selectedNode() {
        List<Node> nodes = this.getNodes();
        int index = 0;
        int size = nodes.size();
        int found = 0;

        Node node;
        while(true) {
            if (index >= size) {
                node = null;
                break;
            }

            node = nodes.get(index);
            int id = node.getId();
            int selectedId = getSelectedNodeId();
            if (id == selectedId) {
                found = 1;
            } else {
                found = 0;
            }

            if (found != 0) {
                break;
            }
            ++index;
        }
        return node;
    }

    /**
     * Does the same lookup as selectedNode, but on a miss it falls back to the first cached node
     * and saves that node's id as the selection. For example, ids [3, 7] with selection -1 return
     * node 3 and store 3, while an empty list returns null and leaves the selection unchanged.
     */
    public final Node resolveNode() {
        List<Node> nodes = this.getNodes();

        Node node = null;

        Iterator<Node> iterator = nodes.iterator();
        do {
            if (!iterator.hasNext()) {
                node = null;
                break;
            }
            node = iterator.next();
            int id = node.getId();
            int selectedId = this.getSelectedNodeId();
            if (id == selectedId) {
                break;
            }
        } while(true);

        Node selected = node;
        if (selected != null) {
            return selected;
        } else {
            // Nothing selected yet: fall back to the first node and remember it
            Node first = CollectionsKt.firstOrNull(nodes);

            if (first == null) {
                return null;
            } else {
                setSelectedNodeId(first.getId());
                return first;
            }
        }
    }

    /**
     * A value of 0 means no sync has been recorded.
     */
    public final long getLastSync() { return sp.getLong(K_LAST_SYNC, 0L); }
    public final void setLastSync(long v) { sp.edit().putLong(K_LAST_SYNC, v).apply(); }

    public final String getDeviceId() {
        String id = sp.getString(K_DEVICE_ID, null);
        boolean isEmpty = id == null || StringsKt.isBlank(id);
        if (isEmpty) {
            // A missing or blank id is replaced by a random UUID that is saved at once, so later
            // calls return the same value.
            String gen = UUID.randomUUID().toString();
            sp.edit()
                    .putString(K_DEVICE_ID, gen)
                    .apply();

            return gen;
        }
        return id;
    }

    /**
     * Stored as a JSON array of strings. A missing value or any bad element gives an empty set.
     */
    public final Set<String> getProxyApps() {
        String json = sp.getString(K_PROXY_APPS, null);
        if (json == null) {
            return SetsKt.emptySet();
        } else {
            Set apps;
            try {
                JSONArray array = new JSONArray(json);
                int length = array.length();
                List<String> list = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    list.add(array.getString(i));
                }
                // Duplicates in the stored array collapse when the list becomes a set.
                apps = CollectionsKt.toSet(list);
            } catch (Exception e) {
                apps = SetsKt.emptySet();
            }

            return apps;
        }
    }
    public final void setProxyApps(Set<String> v) {
        // The set is written as a JSON array of its strings, in the set's iteration order.
        sp.edit().putString(K_PROXY_APPS, new JSONArray(v).toString()).apply();
    }

    public final String getRoutingMode() {
        // The mode defaults to "global" when none has been chosen.
        String mode = sp.getString(K_ROUTING_MODE, "global");
        if (mode  == null) {
            mode = "global";
        }
        return mode;
    }
    public final void setRoutingMode(String v) {
        sp.edit().putString(K_ROUTING_MODE, v).apply();
    }

    public final boolean getAutoSelect() {
        return sp.getBoolean("auto_select", false);
    }
    public final void setAutoSelect(boolean v) {
        sp.edit().putBoolean("auto_select", v).apply();
    }

    public final boolean getSortByLatency() {
        return sp.getBoolean("sort_by_latency", false);
    }
    public final void setSortByLatency(boolean v) {
        sp.edit().putBoolean("sort_by_latency", v).apply();
    }

    /**
     * The map is stored as a JSON object whose keys are node ids written as decimal strings and
     * whose values are latencies, so {"3":120} reads back as 3 -> 120. A non-numeric key makes
     * parseInt throw, and then the whole map comes back empty.
     */
    public final Map<Integer, Integer> getLastLatencyMap() {
        String json = sp.getString("last_latency_map", null);
        Map latencies;
        if (json == null) {
            latencies = MapsKt.emptyMap();
            return latencies;
        } else {
            try {
                JSONObject object = new JSONObject(json);
                // LinkedHashMap keeps the order in which the JSON object's keys are iterated.
                Map<Integer, Integer> result = new LinkedHashMap<>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.put(Integer.parseInt(key), object.getInt(key));
                }
                latencies = result;
                return latencies;
            } catch (Exception e) {
            }
            latencies = MapsKt.emptyMap();
            return latencies;
        }
    }
    public final void setLastLatencyMap(Map<Integer, Integer> v) {
        SharedPreferences.Editor editor = sp.edit();
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<Integer, Integer> entry : v.entrySet()) {
                int nodeId = entry.getKey();
                int latency = entry.getValue();
                // Ids become string keys because JSON object names must be strings, and
                // getLastLatencyMap parses them back.
                object.put(String.valueOf(nodeId), latency);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }

        String json = object.toString();
        editor.putString("last_latency_map", json).apply();
    }

    public final int getLastCriticalShown() {
        // The value stays -1 until one is stored.
        return sp.getInt("last_critical_shown", -1);
    }
    public final void setLastCriticalShown(int v) {
        sp.edit().putInt("last_critical_shown", v).apply();
    }

    public final long getLastReportedUp() {
        // The up and down counters are stored as separate longs and both default to 0.
        return sp.getLong("last_reported_up", 0L);
    }
    public final void setLastReportedUp(long v) {
        sp.edit().putLong("last_reported_up", v).apply();
    }

    public final long getLastReportedDown() {
        return sp.getLong("last_reported_down", 0L);
    }
    public final void setLastReportedDown(long v) {
        sp.edit().putLong("last_reported_down", v).apply();
    }

    public final long getLastUpdateCheck() {
        return sp.getLong("last_update_check", 0L);
    }
    public final void setLastUpdateCheck(long v) {
        sp.edit().putLong("last_update_check", v).apply();
    }

    public final String getLastUsername() {
        String username = sp.getString(K_USERNAME, "");
        if (username == null) username = "";
        return username;
    }

    public final void setLastUsername(String v) {
        sp.edit().putString(K_USERNAME, v).apply();
    }

    /**
     * Logs out by removing the token from both stores, plus the expiry, user, cached nodes,
     * announcements and selection. The base URL, device id, last username, routing and proxy-app
     * settings, latency map and timestamps are kept.
     */
    public final void clearSession() {
        // The token is also removed from the plain store below, which covers a plain token that
        // the migration left in place.
        secure.edit().remove(K_TOKEN).apply();
        sp.edit()
                .remove(K_TOKEN)
                .remove(K_TOKEN_EXPIRE)
                .remove(K_USER)
                .remove(K_NODES)
                .remove(K_NEWS)
                .remove(K_SELECTED)
                .apply();
    }

    /**
     * Repairs a stale selection after the node list changes: if the stored id is not among the
     * cached ids, it becomes the first id, or -1 when no nodes are cached. For example, ids [3, 7]
     * with selection 9 become 3, and a valid selection is left untouched.
     */
    public final void validateSelection() {
        List<Node> nodes = this.getNodes();
        // The list is presized to the node count; the default of 10 applies only to iterables that
        // are not collections.
        List<Integer> ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(nodes, 10));
        Iterator<Node> iterator = nodes.iterator();

        while(iterator.hasNext()) {
            Node node = iterator.next();
            ids.add(node.getId());
        }

        int selectedId = getSelectedNodeId();
        if (!ids.contains(selectedId)) {
            Integer first = CollectionsKt.firstOrNull(ids);
            this.setSelectedNodeId(first != null ? first : -1);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original exception propagates as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
