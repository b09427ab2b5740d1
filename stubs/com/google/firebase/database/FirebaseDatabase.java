// Stands in for com.google.firebase.database.FirebaseDatabase (firebase-database, not served and
// its server not reachable here): one in-memory tree for the process. Writes are applied at once;
// listeners and task results are posted to the main thread's Looper, in order.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    // Keys that read as integers come first in numeric order, the rest in string order.
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;

    // A node is null (nothing there), a String, Long, Double or Boolean, or a non-empty TreeMap of
    // children. Nodes are never changed once in the tree: a write copies the maps along its path.
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushTime;
    private int pushCount;

    private FirebaseDatabase() {
    }

    @NonNull
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return new DatabaseReference(this, append(new String[0], path));
    }

    // ---- state, used by DatabaseReference ----

    synchronized Object read(String[] path) {
        return get(root, path);
    }

    // Applies every (path, node) pair, then tells each listener whose value changed.
    synchronized void write(List<String[]> paths, List<Object> nodes) {
        Object before = root;
        for (int i = 0; i < paths.size(); i++) {
            root = put(root, paths.get(i), 0, nodes.get(i));
        }
        for (Registration r : new ArrayList<>(registrations)) {
            Object old = get(before, r.path);
            Object now = get(root, r.path);
            if (Objects.equals(old, now)) continue;
            if (r.listener instanceof ValueEventListener) {
                postValue(r, new DataSnapshot(lastKey(r.path), now));
            } else {
                postChildren(r, old, now);
            }
        }
    }

    /**
     * No listener's onCancelled is ever called here, because nothing checks access. Firebase calls
     * it when security rules deny the read.
     */
    synchronized void listen(String[] path, Object listener) {
        Registration r = new Registration(path, listener);
        registrations.add(r);
        Object now = get(root, path);
        if (listener instanceof ValueEventListener) {
            postValue(r, new DataSnapshot(lastKey(path), now));
        } else {
            postChildren(r, null, now);
        }
    }

    synchronized void unlisten(String[] path, Object listener) {
        String key = String.join("/", path);
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.listener == listener && r.key.equals(key)) {
                r.active = false;
                registrations.remove(r);
            }
        }
    }

    /**
     * Keys here are a dash, then 11 hex digits of the time, then a 5-digit hex counter. That makes
     * 17 characters with no random part, unlike Firebase's 20-character push IDs, which end in
     * random characters.
     */
    synchronized String pushKey() {
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime);
        pushCount = (pushCount + 1) & 0xfffff;
        if (pushCount == 0) lastPushTime++;
        // Fixed width hex after '-', so a later key sorts after an earlier one.
        return String.format(Locale.US, "-%011x%05x", lastPushTime, pushCount);
    }

    private void postValue(final Registration r, final DataSnapshot snapshot) {
        post(new Runnable() {
            @Override
            public void run() {
                if (r.active) ((ValueEventListener) r.listener).onDataChange(snapshot);
            }
        });
    }

    // Removed children first (with their old values), then added and changed ones in key order.
    private void postChildren(final Registration r, Object old, Object now) {
        final ChildEventListener listener = (ChildEventListener) r.listener;
        Map<String, Object> before = children(old);
        Map<String, Object> after = children(now);
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (after.containsKey(e.getKey())) continue;
            final DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
            post(new Runnable() {
                @Override
                public void run() {
                    if (r.active) listener.onChildRemoved(snapshot);
                }
            });
        }
        String previous = null;
        for (Map.Entry<String, Object> e : after.entrySet()) {
            final DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
            final String previousKey = previous;
            previous = e.getKey();
            if (!before.containsKey(e.getKey())) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (r.active) listener.onChildAdded(snapshot, previousKey);
                    }
                });
            } else if (!Objects.equals(before.get(e.getKey()), e.getValue())) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (r.active) listener.onChildChanged(snapshot, previousKey);
                    }
                });
            }
        }
    }

    private static class Registration {
        final String[] path;
        final String key;
        final Object listener;
        boolean active = true;

        Registration(String[] path, Object listener) {
            this.path = path;
            this.key = String.join("/", path);
            this.listener = listener;
        }
    }

    // ---- tree helpers, shared with DataSnapshot, MutableData and DatabaseReference ----

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static String[] append(String[] path, String more) {
        List<String> segments = new ArrayList<>();
        Collections.addAll(segments, path);
        for (String s : more.split("/")) {
            if (!s.isEmpty()) segments.add(s);
        }
        return segments.toArray(new String[0]);
    }

    static String lastKey(String[] path) {
        return path.length == 0 ? null : path[path.length - 1];
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        if (node instanceof Map) return (Map<String, Object>) node;
        return Collections.emptyMap();
    }

    static Object get(Object node, String[] path) {
        for (String s : path) {
            node = children(node).get(s);
        }
        return node;
    }

    // Returns a copy of node with value (already a node) at path[i..]; empty maps vanish.
    static Object put(Object node, String[] path, int i, Object value) {
        if (i == path.length) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        copy.putAll(children(node));
        Object child = put(copy.get(path[i]), path, i + 1, value);
        if (child == null) {
            copy.remove(path[i]);
        } else {
            copy.put(path[i], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    // A value as the app reads it: leaves as stored, a node with children as a HashMap copy.
    static Object toValue(Object node) {
        // Children keyed 0, 1, 2 and so on still come back as a HashMap here. Firebase returns
        // them as a List when most indexes up to the largest key are present.
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> e : children(node).entrySet()) {
            copy.put(e.getKey(), toValue(e.getValue()));
        }
        return copy;
    }

    // A value as the app writes it, made into a node.
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                putChild(node, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putChild(node, String.valueOf(i), list.get(i));
            }
        } else {
            // Any other object: its public no-argument getX()/isX() methods, named x.
            for (Method m : value.getClass().getMethods()) {
                // Only getters count here. Firebase's mapper also reads public fields and honours
                // annotations such as Exclude and PropertyName, so such classes are written
                // differently.
                String name = m.getName();
                Class<?> type = m.getReturnType();
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0
                        || name.equals("getClass") || type == void.class) {
                    continue;
                }
                String property;
                if (name.startsWith("get") && name.length() > 3) {
                    property = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2
                        && (type == boolean.class || type == Boolean.class)) {
                    property = name.substring(2);
                } else {
                    continue;
                }
                property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
                try {
                    putChild(node, property, m.invoke(value));
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException("Could not read " + name + " of " + value.getClass().getName(), e);
                }
            }
        }
        // An object with no readable getters becomes null here and so deletes the path. Firebase
        // throws a DatabaseException when a class has no properties to serialize.
        return node.isEmpty() ? null : node;
    }

    private static void putChild(Map<String, Object> node, String key, Object value) {
        Object child = toNode(value);
        if (child != null) node.put(key, child);
    }

    private static Integer asInt(String key) {
        if (key.length() > 11 || !key.matches("0|-?[1-9][0-9]*")) return null;
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
