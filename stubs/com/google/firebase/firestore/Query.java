// Stand-in for Cloud Firestore (a server that cannot be had here): equality filters, an order over the
// documents that have the field, and a limit, run when get is called.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String collection;
    private final Map<String, Object> filters = new HashMap<>();
    private String orderField;
    private Direction direction;
    private long limit = Long.MAX_VALUE;

    Query(FirebaseFirestore firestore, String collection) {
        this.firestore = firestore;
        this.collection = collection;
    }

    private Query copy() {
        Query query = new Query(firestore, collection);
        query.filters.putAll(filters);
        query.orderField = orderField;
        query.direction = direction;
        query.limit = limit;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.filters.put(field, FirebaseFirestore.copy(value));
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    public Query limit(long limit) {
        if (limit < 1) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        Query query = copy();
        query.limit = limit;
        return query;
    }

    public Task<QuerySnapshot> get() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, new Callable<QuerySnapshot>() {
            @Override
            public QuerySnapshot call() {
                return new QuerySnapshot(run());
            }
        });
    }

    private List<DocumentSnapshot> run() {
        List<Map<String, Object>> found = new ArrayList<>();
        // Unordered results keep insertion order here, unlike Firestore, which sorts by document
        // id.
        for (Map<String, Object> document : firestore.documents(collection).values()) {
            boolean matches = orderField == null || document.containsKey(orderField);
            for (Map.Entry<String, Object> filter : filters.entrySet()) {
                // Objects.equals makes Integer 1 differ from Long 1 here, unlike Firestore, which
                // matches equal numbers of any type.
                matches &= document.containsKey(filter.getKey()) && Objects.equals(document.get(filter.getKey()), filter.getValue());
            }
            if (matches) {
                found.add(document);
            }
        }
        if (orderField != null) {
            Collections.sort(found, new Comparator<Map<String, Object>>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    Object x = a.get(orderField), y = b.get(orderField);
                    // Mixed non-number types throw ClassCastException here, unlike Firestore,
                    // which orders values by type.
                    int order = x instanceof Number && y instanceof Number
                            ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
                            : ((Comparable<Object>) x).compareTo(y);
                    return direction == Direction.DESCENDING ? -order : order;
                }
            });
        }
        List<DocumentSnapshot> documents = new ArrayList<>();
        for (Map<String, Object> document : found) {
            if (documents.size() >= limit) {
                break;
            }
            documents.add(new DocumentSnapshot(document));
        }
        return documents;
    }
}
