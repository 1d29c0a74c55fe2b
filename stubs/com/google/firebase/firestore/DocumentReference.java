// Stand-in for Cloud Firestore (a server that cannot be had here): one document. set replaces it, set
// with merge keeps its other fields and creates it, update fails when it doesn't exist. The data
// is taken at the call; results come on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Any id is kept as given here, while Cloud Firestore rejects an empty path and reads slashes in
 * one as nested collections and documents; each write's task finishes after the local change, not
 * after a server confirms it as in Firestore.
 */
public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public Task<Void> set(Map<String, Object> data) {
        return write(data, true, false);
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        return write(data, !options.merge, false);
    }

    public Task<Void> update(Map<String, Object> data) {
        return write(data, false, true);
    }

    @SuppressWarnings("unchecked")
    private Task<Void> write(Map<String, Object> data, final boolean replace, final boolean mustExist) {
        final Map<String, Object> stored = (Map<String, Object>) FirebaseFirestore.copy(data);
        return Tasks.call(TaskExecutors.MAIN_THREAD, new Callable<Void>() {
            @Override
            public Void call() throws FirebaseFirestoreException {
                firestore.write(collection, id, stored, replace, mustExist);
                return null;
            }
        });
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, new Callable<DocumentSnapshot>() {
            @Override
            public DocumentSnapshot call() {
                return snapshot();
            }
        });
    }

    private DocumentSnapshot snapshot() {
        return new DocumentSnapshot(firestore.documents(collection).get(id));
    }

    public ListenerRegistration addSnapshotListener(final EventListener<DocumentSnapshot> listener) {
        final String path = collection + "/" + id;
        List<EventListener<DocumentSnapshot>> documentListeners = firestore.listeners.get(path);
        if (documentListeners == null) {
            documentListeners = new ArrayList<>();
            firestore.listeners.put(path, documentListeners);
        }
        documentListeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (firestore.listeners.get(path).contains(listener)) {
                    listener.onEvent(snapshot(), null);
                }
            }
        });
        return new ListenerRegistration() {
            @Override
            public void remove() {
                firestore.listeners.get(path).remove(listener);
            }
        };
    }
}
