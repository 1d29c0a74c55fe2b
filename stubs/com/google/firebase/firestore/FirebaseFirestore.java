// Stand-in for Cloud Firestore (a server that cannot be had here): a small working in-memory database for
// the process. Collections hold documents; writes store dates and server timestamps as Timestamp
// and notify the document's snapshot listeners.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    Map<String, Map<String, Object>> documents(String collection) {
        Map<String, Map<String, Object>> documents = collections.get(collection);
        if (documents == null) {
            documents = new LinkedHashMap<>();
            collections.put(collection, documents);
        }
        return documents;
    }

    void write(String collection, String id, Map<String, Object> data, boolean replace, boolean mustExist)
            throws FirebaseFirestoreException {
        Map<String, Object> document = documents(collection).get(id);
        if (document == null && mustExist) {
            throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + collection + "/" + id);
        }
        if (document == null || replace) {
            document = new HashMap<>();
            documents(collection).put(id, document);
        }
        document.putAll(data);
        List<EventListener<DocumentSnapshot>> documentListeners = listeners.get(collection + "/" + id);
        if (documentListeners != null) {
            for (EventListener<DocumentSnapshot> listener : new ArrayList<>(documentListeners)) {
                // Listeners run here at once on the writing thread, unlike Firestore, which
                // delivers snapshots later on the main thread by default.
                listener.onEvent(new DocumentSnapshot(document), null);
            }
        }
    }

    /**
     * A copy in the stored form: HashMap and ArrayList, with Date and server timestamps as Timestamp.
     */
    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                map.put(entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                list.add(copy(item));
            }
            return list;
        }
        if (value instanceof Date) {
            return new Timestamp((Date) value);
        }
        if (value instanceof FieldValue) {
            return new Timestamp(new Date());
        }
        // Numbers keep their boxed type here, unlike Firestore, which reads whole numbers back as
        // Long and others as Double.
        return value;
    }
}
