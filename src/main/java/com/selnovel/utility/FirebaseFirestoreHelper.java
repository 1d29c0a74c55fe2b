/*
 * Connects native code to Cloud Firestore. Native code builds a write payload in the shared static
 * inputData map through the Add methods, then calls a create or save method. The read, query and
 * listener methods fetch documents, turn them into JSON text and pass it back through the native
 * callbacks declared at the end. Every Firestore call is asynchronous, so each public method
 * returns at once, and any result it reports arrives later through a callback. JSON sent to
 * Firestore goes through toMap, which turns seconds into Date values and certain keys into server
 * timestamps. Profile reads go the other way through verifyDataMap, which turns Timestamps into
 * seconds.
 */
package com.selnovel.utility;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class FirebaseFirestoreHelper
{
	private static String TAG = "FirebaseFirestoreHelper";

	/**
	 * Shared write payload. It is null until ResetInputData runs, so ResetInputData must come
	 * before any Add method and before any write that sends the payload. A write does not clear
	 * it, so a later write resends the same entries unless the payload is reset first.
	 */
	private static Map<String, Object> inputData;
	/**
	 * Registrations of the two snapshot listeners. Each is non-null while its listener is active
	 * and is set back to null by the matching UnListen method.
	 */
	private static ListenerRegistration onUserIdChangedListenerRegistration;
	private static ListenerRegistration onServerTimeChangedListenerRegistration;
	/**
	 * Document id of the most recent SaveUserProfile call, read later by its callbacks. A second
	 * call before the first completes makes both callbacks report the newer id.
	 */
	private static String currentUserId;
	private static final String FIRESTORE_USERPROFILES_KEY_USERID = "userID";
	private static final String FIRESTORE_USERPROFILES_KEY_LAST_SAVED_DATE = "_lastModifiedDate";
	/**
	 * Kinds returned by getKeySpecialType and checked in toMap; a plain key gets 0.
	 */
	private static final int KEY_TYPE_DATE = 1;
	private static final int KEY_TYPE_SERVER_TIMESTAMP = 2;

	/**
	 * A set without merge replaces the whole document with inputData, dropping any field not in
	 * the payload. Success or failure is reported through onCreateNewProfileCallback.
	 */
	public static void CreateNewUserProfile(String collectionName, String documentName)
	{
		FirebaseCrashlytics.getInstance().log("firestoreCreateNewUserProfile");

		FirebaseFirestore db = FirebaseFirestore.getInstance();
		db.collection(collectionName).document(documentName).set(inputData)
			.addOnSuccessListener(new OnSuccessListener<Void>()
			{
				@Override
				public void onSuccess(Void nothing)
				{
					onCreateNewProfileCallback(true);
				}
			})
			.addOnFailureListener(new OnFailureListener()
			{
				@Override
				public void onFailure(@NonNull Exception e)
				{
					Log.w(TAG, "CreateNewUserProfile Error writing document", e);
					FirebaseCrashlytics.getInstance().recordException(e);

					onCreateNewProfileCallback(false);
				}
			});
	}

	/**
	 * With allowToCreate, set() with merge creates a missing document and keeps an existing one's
	 * other fields, reporting nothing. Otherwise update() fails if the document does not exist. The
	 * id is stored statically so the asynchronous callbacks can report it.
	 */
	public static void SaveUserProfile(String collectionName, String documentName, boolean allowToCreate)
	{
		FirebaseFirestoreHelper.currentUserId = documentName;

		FirebaseCrashlytics.getInstance().log("firestoreSaveUserdata");

		FirebaseFirestore db = FirebaseFirestore.getInstance();
		if (allowToCreate)
		{
			db.collection(collectionName).document(documentName).set(inputData, SetOptions.merge());
		}
		else
		{
			db.collection(collectionName).document(documentName).update(inputData)
					.addOnSuccessListener(new OnSuccessListener<Void>()
					{
						@Override
						public void onSuccess(Void nothing)
						{
							onSaveUserProfileCallback(true, currentUserId);
						}
					})
					.addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(@NonNull Exception e)
						{
							Log.w(TAG, "SaveUserProfile Error writing document", e);
							FirebaseCrashlytics.getInstance().recordException(e);

							onSaveUserProfileCallback(false, currentUserId);
						}
					});
		}
	}

	/**
	 * Reports (true, exists) after a successful read and (false, false) when the read fails. A
	 * false exist flag alone therefore does not mean the document is missing; check the success
	 * flag too.
	 */
	public static void CheckUserProfile(String collectionName, String documentName)
	{
		FirebaseFirestore db = FirebaseFirestore.getInstance();
		DocumentReference docRef  = db.collection(collectionName).document(documentName);
		docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>()
		{
			@Override
			public void onComplete(@NonNull Task<DocumentSnapshot> task)
			{
				if (task.isSuccessful())
				{
					DocumentSnapshot document = task.getResult();
					if (document.exists())
					{
						onCheckUserProfileCallback(true, true);
					}
					else
					{
						onCheckUserProfileCallback(true, false);
					}
				}
				else
				{
					FirebaseCrashlytics.getInstance().recordException(task.getException());
					Log.d(TAG, "CheckUserProfile get failed with ", task.getException());

					onCheckUserProfileCallback(false, false);
				}
			}
		});
	}

	/**
	 * A merged set creates the document if it is missing and keeps any existing fields that the
	 * payload does not name.
	 */
	public static void SaveNoAdInfo(String collectionName, String documentName)
	{
		FirebaseFirestore db = FirebaseFirestore.getInstance();
		db.collection(collectionName).document(documentName).set(inputData, SetOptions.merge())
				.addOnSuccessListener(new OnSuccessListener<Void>()
				{
					@Override
					public void onSuccess(Void nothing)
					{
						onSaveNoAdInfoCallback(true);
					}
				})
				.addOnFailureListener(new OnFailureListener()
				{
					@Override
					public void onFailure(@NonNull Exception e)
					{
						Log.w(TAG, "SaveNoAdInfo Error writing document", e);
						FirebaseCrashlytics.getInstance().recordException(e);

						onSaveNoAdInfoCallback(false);
					}
				});
	}

	/**
	 * A missing document gives (true, "", false) and a failed read gives (false, "", false). Only
	 * an existing document produces JSON text.
	 */
	public static void RequestUserProfile(String collectionName, String documentName)
	{
		FirebaseFirestore db = FirebaseFirestore.getInstance();
		DocumentReference docRef  = db.collection(collectionName).document(documentName);
		docRef.get()
			.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>()
			{
				@Override
				public void onComplete(@NonNull Task<DocumentSnapshot> task)
				{
					if (task.isSuccessful())
					{
						DocumentSnapshot document = task.getResult();
						if (document.exists())
						{
							Map<String, Object> docData = document.getData();
							// Runs before the JSONObject is built, so Timestamp values appear as
							// plain numbers of seconds in the JSON text.
							verifyDataMap(docData);

							JSONObject json = new JSONObject(docData);
							String jsonData = json.toString();

							onReceivedUserProfileCallback(true, jsonData, true);
						}
						else
						{
							onReceivedUserProfileCallback(true, "", false);
						}
					}
					else
					{
						FirebaseCrashlytics.getInstance().recordException(task.getException());
						Log.d(TAG, "RequestUserProfile get failed with ", task.getException());

						onReceivedUserProfileCallback(false, "", false);
					}
				}
			});
	}

	/**
	 * Finds profiles whose field named by facebookIdKeyWord equals facebookId. Only the first
	 * document of the result is converted and reported. No match is reported like a missing
	 * document, as (true, "", false).
	 */
	public static void RequestFacebookProfile(String collectionName, String facebookId, String facebookIdKeyWord)
	{
		FirebaseFirestore db = FirebaseFirestore.getInstance();
		CollectionReference colRef  = db.collection(collectionName);
		colRef.whereEqualTo(facebookIdKeyWord, facebookId)
			.get()
			.addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
			{
				@Override
				public void onComplete(@NonNull Task<QuerySnapshot> task)
				{
					if (task.isSuccessful())
					{
						if (task.getResult().getDocuments().size() > 0)
						{
							DocumentSnapshot document = task.getResult().getDocuments().get(0);
							if (document.exists())
							{
								Map<String, Object> docData = document.getData();
								verifyDataMap(docData);

								JSONObject json = new JSONObject(docData);
								String jsonData = json.toString();

								onReceivedFacebookProfileCallback(true, jsonData, true);
							}
							else
							{
								onReceivedFacebookProfileCallback(true, "", false);
							}
						}
						else
						{
							onReceivedFacebookProfileCallback(true, "", false);
						}
					}
					else
					{
						Log.d(TAG, "Error getting documents: ", task.getException());
						FirebaseCrashlytics.getInstance().recordException(task.getException());

						onReceivedFacebookProfileCallback(false, "", false);
					}

				}
			});
	}

	/**
	 * True while the registration from ListenToUserChange is held and has not been removed through
	 * UnListenToUserChange.
	 */
	public static boolean CheckOnChangedUserIdListener()
	{
		return onUserIdChangedListenerRegistration != null;
	}

	/**
	 * Every snapshot event, including an error, ends in onUserIdChangedCallback. It sends (true,
	 * id) when the document exists and has a userID field, and (false, "") otherwise. The id is
	 * converted with toString, so a non-string value arrives as its text.
	 */
	public static void ListenToUserChange(String collectionName, String documentName)
	{
		onUserIdChangedListenerRegistration = FirebaseFirestore.getInstance().collection(collectionName).document(documentName)
			.addSnapshotListener(new EventListener<DocumentSnapshot>()
			{
				@Override
				public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e)
				{
					// On an error Firestore passes a null snapshot, so the code falls through and
					// reports (false, "").
					if (e != null)
					{
						Log.w(TAG, "Listen failed.", e);
					}
					else if (snapshot != null)
					{
						snapshot.getMetadata().hasPendingWrites();
					}

					boolean hasUserIdUpdate = false;
					String userId = "";
					if (snapshot != null && snapshot.exists())
					{
						Map<String, Object> data = snapshot.getData();
						if (data.containsKey(FIRESTORE_USERPROFILES_KEY_USERID))
						{
							hasUserIdUpdate = true;
							userId = data.get(FIRESTORE_USERPROFILES_KEY_USERID).toString();
						}
					}

					onUserIdChangedCallback(hasUserIdUpdate, userId);
				}
			});
	}

	/**
	 * Removing the registration stops further events. Clearing the field makes
	 * CheckOnChangedUserIdListener return false and turns a repeated call into a no-op.
	 */
	public static void UnListenToUserChange()
	{
		if (onUserIdChangedListenerRegistration != null)
		{
			onUserIdChangedListenerRegistration.remove();
			onUserIdChangedListenerRegistration = null;
		}
	}

	/**
	 * Reports the document's _lastModifiedDate as Unix seconds together with its userID. If userID
	 * is present but the time is not, the result is (false, userId, 0). A missing document or an
	 * error gives (false, "", 0).
	 */
	public static void ListenToServerTime(String collectionName, String documentName)
	{
		onServerTimeChangedListenerRegistration = FirebaseFirestore.getInstance().collection(collectionName).document(documentName)
				.addSnapshotListener(new EventListener<DocumentSnapshot>()
				{
					@Override
					public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e)
					{
						if (e != null)
						{
							Log.w(TAG, "Listen failed.", e);
						}
						else if (snapshot != null)
						{
							snapshot.getMetadata().hasPendingWrites();
						}

						boolean hasServerTime = false;
						String userId = "";
						long serverTime = 0;
						if (snapshot != null && snapshot.exists())
						{
							Map<String, Object> data = snapshot.getData();

							boolean hasUserId = false;
							if (data.containsKey(FIRESTORE_USERPROFILES_KEY_USERID))
							{
								userId = data.get(FIRESTORE_USERPROFILES_KEY_USERID).toString();
								hasUserId = true;
							}

							// The time is only taken when userID was also found, so a time is
							// never reported without its user.
							if (data.containsKey(FIRESTORE_USERPROFILES_KEY_LAST_SAVED_DATE) && hasUserId)
							{
								Timestamp ts = (Timestamp)data.get(FIRESTORE_USERPROFILES_KEY_LAST_SAVED_DATE);
								// While a server timestamp write is still pending locally,
								// Firestore reports the field as null by default. This check skips
								// that snapshot, and the server-confirmed snapshot follows.
								if (ts != null)
								{
									Date date = ts.toDate();
									// Milliseconds to whole seconds, truncating; for example, 1500
									// ms gives 1.
									serverTime = date.getTime() / 1000;
									hasServerTime = true;
								}
							}
						}

						onServerTimeReceivedCallback(hasServerTime, userId, serverTime);
					}
				});
	}

	public static void UnListenToServerTime()
	{
		if (onServerTimeChangedListenerRegistration != null)
		{
			onServerTimeChangedListenerRegistration.remove();
			onServerTimeChangedListenerRegistration = null;
		}
	}

	/**
	 * Merges userID and a server-assigned _lastModifiedDate into the document. Success has no
	 * callback here; when ListenToServerTime watches the same document, the stored time reaches
	 * native code through that listener. A failed write reports (false, "", 0) through the same
	 * callback the listener uses.
	 */
	public static void UpdateServerTime(String collectionName, String documentName, String userId)
	{
		Map<String, Object> data = new HashMap<>();
		data.put(FIRESTORE_USERPROFILES_KEY_USERID, userId);
		data.put(FIRESTORE_USERPROFILES_KEY_LAST_SAVED_DATE, FieldValue.serverTimestamp());

		FirebaseFirestore db = FirebaseFirestore.getInstance();
		db.collection(collectionName).document(documentName).set(data, SetOptions.merge())
				.addOnFailureListener(new OnFailureListener()
				{
					@Override
					public void onFailure(@NonNull Exception e)
					{
						Log.w(TAG, "UpdateServerTime Error writing document", e);
						FirebaseCrashlytics.getInstance().recordException(e);

						onServerTimeReceivedCallback(false, "", 0);
					}
				});
	}

	/**
	 * Mode names accepted by QueryMonthlyLeaderboardByMode. Each is also the name of the field
	 * that the leaderboard is ordered by.
	 */
	private static final String FIRESTORE_LEADERBOARD_MONTHLY_CLASSIC = "classic";
	private static final String FIRESTORE_LEADERBOARD_MONTHLY_TIME = "time";
	private static final String FIRESTORE_LEADERBOARD_MONTHLY_BOMB = "bomb";
	private static final String FIRESTORE_LEADERBOARD_MONTHLY_PLUS = "plus";

	/**
	 * Parses dataString with toMap, so its date and server timestamp keys are converted. The
	 * result is merged into the document, which is created if needed. This path uses its own map,
	 * not inputData. Malformed JSON throws JSONException before any write starts.
	 */
	public static void CreateMonthlyLeaderboardProfile(String collectionName, String documentName, String dataString) throws JSONException
	{
		FirebaseCrashlytics.getInstance().log("firestoreCreateMonthlyLeadeboardProfile");

		JSONObject json = new JSONObject(dataString);
		Map<String, Object> data = toMap(json);

		FirebaseFirestore db = FirebaseFirestore.getInstance();
		db.collection(collectionName).document(documentName).set(data, SetOptions.merge())
				.addOnSuccessListener(new OnSuccessListener<Void>()
				{
					@Override
					public void onSuccess(Void nothing)
					{
						onCreateNewLeaderboardProfileCallback(true);
					}
				})
				.addOnFailureListener(new OnFailureListener()
				{
					@Override
					public void onFailure(@NonNull Exception e)
					{
						Log.w(TAG, "CreateMonthlyLeaderboardProfile Error writing document", e);
						FirebaseCrashlytics.getInstance().recordException(e);

						onCreateNewLeaderboardProfileCallback(false);
					}
				});
	}

	/**
	 * update fails when the document does not exist, and that failure reaches
	 * onSaveLeaderboardProfileCallback(false). Fields not named in dataString keep their stored
	 * values.
	 */
	public static void SaveMonthlyLeaderboardProfile(String collectionName, String documentName, String dataString) throws JSONException
	{
		FirebaseCrashlytics.getInstance().log("firestoreSaveMonthlyLeadeboardProfile");

		JSONObject json = new JSONObject(dataString);
		Map<String, Object> data = toMap(json);

		FirebaseFirestore db = FirebaseFirestore.getInstance();
		final DocumentReference docRef  = db.collection(collectionName).document(documentName);
		docRef.update(data).addOnSuccessListener(new OnSuccessListener<Void>()
		{
			@Override
			public void onSuccess(Void nothing)
			{
				onSaveLeaderboardProfileCallback(true);
			}
		})
		.addOnFailureListener(new OnFailureListener()
		{
			@Override
			public void onFailure(@NonNull Exception e)
			{
				Log.w(TAG, "SaveMonthlyLeaderboardProfile Error writing document", e);
				FirebaseCrashlytics.getInstance().recordException(e);

				onSaveLeaderboardProfileCallback(false);
			}
		});
	}

	/**
	 * Unlike RequestUserProfile, this path turns the document map into JSON without verifyDataMap,
	 * so Timestamp values are not converted to seconds.
	 */
	public static void RequestMonthlyLeadeboardProfile(String collectionName, String documentName)
	{
		FirebaseCrashlytics.getInstance().log("firestoreRequestMonthlyLeadeboardProfile");

		FirebaseFirestore db = FirebaseFirestore.getInstance();
		DocumentReference docRef  = db.collection(collectionName).document(documentName);
		docRef.get()
			.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>()
			{
				@Override
				public void onComplete(@NonNull Task<DocumentSnapshot> task)
				{
					if (task.isSuccessful())
					{
						DocumentSnapshot document = task.getResult();
						if (document.exists())
						{
							Map<String, Object> docData = document.getData();
							JSONObject json = new JSONObject(docData);
							String jsonData = json.toString();

							onReceivedLeaderboardProfileCallback(true, jsonData, true);
						}
						else
						{
							onReceivedLeaderboardProfileCallback(true, "", false);
						}
					}
					else
					{
						FirebaseCrashlytics.getInstance().recordException(task.getException());
						Log.d(TAG, "RequestUserProfile get failed with ", task.getException());

						onReceivedLeaderboardProfileCallback(false, "", false);
					}
				}
			});

	}

	/**
	 * queryField both selects the mode and names the field to sort on. It must exactly match one
	 * of the four constants; any other value starts no query and gets no callback.
	 */
	public static void QueryMonthlyLeaderboardByMode(String collectionName, String queryField, int rank)
	{
		FirebaseCrashlytics.getInstance().log("firestoreQueryMonthlyLeadeboardByMode");

		if (queryField.compareTo(FIRESTORE_LEADERBOARD_MONTHLY_CLASSIC) == 0)
		{
			QueryMonthlyClassicLeaderboard(collectionName, queryField, rank);
		}
		else if (queryField.compareTo(FIRESTORE_LEADERBOARD_MONTHLY_TIME) == 0)
		{
			QueryMonthlyTimeLeaderboard(collectionName, queryField, rank);
		}
		else if (queryField.compareTo(FIRESTORE_LEADERBOARD_MONTHLY_BOMB) == 0)
		{
			QueryMonthlyBombLeaderboard(collectionName, queryField, rank);
		}
		else if (queryField.compareTo(FIRESTORE_LEADERBOARD_MONTHLY_PLUS) == 0)
		{
			QueryMonthlyPlusLeaderboard(collectionName, queryField, rank);
		}
	}

	/**
	 * Busy flag for the classic query. It is set before the request and cleared when the request
	 * completes, whether it succeeded or failed. A call made while a query is running returns
	 * without starting a query or making a callback.
	 */
	private static boolean isQueryingClassicLeaderboard = false;
	public static void QueryMonthlyClassicLeaderboard(String collectionName, String queryField, int rank)
	{
		if (isQueryingClassicLeaderboard)
			return;

		isQueryingClassicLeaderboard = true;
		// Clears the native buffer before new rows are pushed, so the rows of separate runs never
		// mix.
		resetClassicLeaderboardData();

		FirebaseFirestore db = FirebaseFirestore.getInstance();
		CollectionReference colRef  = db.collection(collectionName);

		// Fetches the top rows by the mode field, highest first. For example, rank 10 returns at
		// most 10 documents, or fewer if the collection is smaller. Firestore leaves out documents
		// that lack the ordered field.
		colRef.orderBy(queryField, Query.Direction.DESCENDING)
		.limit(rank)
		.get()
		.addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
		{
			@Override
			public void onComplete(@NonNull Task<QuerySnapshot> task)
			{
				if (task.isSuccessful())
				{
					if (task.getResult().getDocuments().size() > 0)
					{
						for (DocumentSnapshot document : task.getResult().getDocuments())
						{
							if (document.exists())
							{
								Map<String, Object> docData = document.getData();
								JSONObject json = new JSONObject(docData);
								String jsonData = json.toString();

								pushClassicLeaderboardData(jsonData);
							}
						}
					}

					// Sent after all rows have been pushed, and reported as success even when no
					// rows came back.
					onReceivedClassicLeaderboardCallback(true);
				}
				else
				{
					Log.d(TAG, "Error getting documents: ", task.getException());
					FirebaseCrashlytics.getInstance().recordException(task.getException());

					onReceivedClassicLeaderboardCallback(false);
				}

				isQueryingClassicLeaderboard = false;
			}
		});
	}

	/**
	 * Busy flag for the time mode, used the same way as the classic flag; each mode has its own
	 * flag, so different modes can run at once.
	 */
	private static boolean isQueryingTimeLeaderboard = false;
	public static void QueryMonthlyTimeLeaderboard(String collectionName, String queryField, int rank)
	{
		if (isQueryingTimeLeaderboard)
			return;

		isQueryingTimeLeaderboard = true;
		// Clears the native time rows before the new ones are pushed.
		resetTimeLeaderboardData();

		FirebaseFirestore db = FirebaseFirestore.getInstance();
		CollectionReference colRef  = db.collection(collectionName);

		colRef.orderBy(queryField, Query.Direction.DESCENDING)
			.limit(rank)
			.get()
			.addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
			{
				@Override
				public void onComplete(@NonNull Task<QuerySnapshot> task)
				{
					if (task.isSuccessful())
					{
						if (task.getResult().getDocuments().size() > 0)
						{
							for (DocumentSnapshot document : task.getResult().getDocuments())
							{
								if (document.exists())
								{
									Map<String, Object> docData = document.getData();
									JSONObject json = new JSONObject(docData);
									String jsonData = json.toString();

									pushTimeLeaderboardData(jsonData);
								}
							}
						}

						// Sent after every time row has been pushed; an empty result still counts
						// as success.
						onReceivedTimeLeaderboardCallback(true);
					}
					else
					{
						Log.d(TAG, "Error getting documents: ", task.getException());
						FirebaseCrashlytics.getInstance().recordException(task.getException());

						onReceivedTimeLeaderboardCallback(false);
					}

					isQueryingTimeLeaderboard = false;
				}
			});
	}

	/**
	 * Busy flag for the bomb mode. A call made while this mode's query is running returns
	 * silently.
	 */
	private static boolean isQueryingBombLeaderboard = false;
	public static void QueryMonthlyBombLeaderboard(String collectionName, String queryField, int rank)
	{
		if (isQueryingBombLeaderboard)
			return;

		isQueryingBombLeaderboard = true;
		// Clears the native bomb rows before the new ones are pushed.
		resetBombLeaderboardData();

		FirebaseFirestore db = FirebaseFirestore.getInstance();
		CollectionReference colRef  = db.collection(collectionName);

		colRef.orderBy(queryField, Query.Direction.DESCENDING)
				.limit(rank)
				.get()
				.addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
				{
					@Override
					public void onComplete(@NonNull Task<QuerySnapshot> task)
					{
						if (task.isSuccessful())
						{
							if (task.getResult().getDocuments().size() > 0)
							{
								for (DocumentSnapshot document : task.getResult().getDocuments())
								{
									if (document.exists())
									{
										Map<String, Object> docData = document.getData();
										JSONObject json = new JSONObject(docData);
										String jsonData = json.toString();

										pushBombLeaderboardData(jsonData);
									}
								}
							}

							// Sent after every bomb row has been pushed; an empty result still
							// counts as success.
							onReceivedBombLeaderboardCallback(true);
						}
						else
						{
							Log.d(TAG, "Error getting documents: ", task.getException());
							FirebaseCrashlytics.getInstance().recordException(task.getException());

							onReceivedBombLeaderboardCallback(false);
						}

						isQueryingBombLeaderboard = false;
					}
				});
	}

	/**
	 * Busy flag for the plus mode. It is cleared at the end of the completion listener on both
	 * branches.
	 */
	private static boolean isQueryingPlusLeaderboard = false;
	public static void QueryMonthlyPlusLeaderboard(String collectionName, String queryField, int rank)
	{
		if (isQueryingPlusLeaderboard)
			return;

		isQueryingPlusLeaderboard = true;
		// Clears the native plus rows before the new ones are pushed.
		resetPlusLeaderboardData();		

		FirebaseFirestore db = FirebaseFirestore.getInstance();
		CollectionReference colRef  = db.collection(collectionName);

		colRef.orderBy(queryField, Query.Direction.DESCENDING)
				.limit(rank)
				.get()
				.addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
				{
					@Override
					public void onComplete(@NonNull Task<QuerySnapshot> task)
					{
						if (task.isSuccessful())
						{
							if (task.getResult().getDocuments().size() > 0)
							{
								for (DocumentSnapshot document : task.getResult().getDocuments())
								{
									if (document.exists())
									{
										Map<String, Object> docData = document.getData();
										JSONObject json = new JSONObject(docData);
										String jsonData = json.toString();

										pushPlusLeaderboardData(jsonData);
									}
								}
							}

							// Sent after every plus row has been pushed; an empty result still
							// counts as success.
							onReceivedPlusLeaderboardCallback(true);
						}
						else
						{
							Log.d(TAG, "Error getting documents: ", task.getException());
							FirebaseCrashlytics.getInstance().recordException(task.getException());

							onReceivedPlusLeaderboardCallback(false);
						}

						isQueryingPlusLeaderboard = false;
					}
				});
	}
    
    /**
     * Starts a fresh payload. The previous map is replaced rather than cleared, and no reference
     * to it is kept here.
     */
    public static void ResetInputData()
    {
        inputData = new HashMap<>();
    }
    
    public static void AddIntToInputData(String key, int value)
    {
        inputData.put(key, value);
    }
	
	public static void AddStringToInputData(String key, String value)
    {
        inputData.put(key, value);
    }

    /**
     * Converts seconds to milliseconds for Date; for example, 60 gives 60000 ms. timeInSecond is a
     * long, so the multiplication is done in long arithmetic.
     */
    public static void AddTimeStampToInputData(String key, long timeInSecond)
    {
        Date date = new Date(timeInSecond*1000);
        inputData.put(key, date);
    }

    /**
     * Stores a placeholder that Firestore replaces with its own time when the write reaches the
     * server.
     */
    public static void AddFireStoreServerTimeToInputData(String key)
	{
		inputData.put(key, FieldValue.serverTimestamp());
	}

	/**
	 * value must be a JSON object. It is converted with toMap and stored as a nested map under
	 * key.
	 */
	public static void AddJsonObjectToInputData(String key, String value) throws JSONException
	{
		JSONObject json = new JSONObject(value);
		Map<String, Object> data = toMap(json);
		inputData.put(key, data);
	}

	/**
	 * value must be a JSON object that holds the array under the same key. For example, key
	 * "items" with {"items":[1,2]} stores the list [1,2]. If that entry is missing, null is
	 * stored.
	 */
	public static void AddJsonArrayToInputData(String key, String value) throws JSONException
	{
		JSONObject json = new JSONObject(value);
		Map<String, Object> data = toMap(json);
		inputData.put(key, data.get(key));
	}
    
    /**
     * Rewrites every Timestamp in place, at any depth of nested HashMaps and Lists, to a long of
     * whole seconds. Writing to the map during the loop only replaces the value of an existing
     * key, which does not change the map's structure.
     */
    public static void verifyDataMap(Map<String, Object> data)
    {
        Set<String> keys = data.keySet();
        for (String key : keys)
        {
            Object value = data.get(key);
            // Nested maps are only recursed into when they are HashMap instances; other Map types
            // are left as they are.
            if (value instanceof HashMap)
            {
                verifyDataMap((HashMap<String, Object>)value);
            }
            else if (value instanceof List)
            {
                verifyDataList((List<Object>)value);
            }
            else if (value instanceof Timestamp)
            {
                Timestamp timestamp = (Timestamp)value;
                long timeValue = timestamp.toDate().getTime();
                timeValue = timeValue/1000;
                data.put(key, timeValue);
            }
        }
    }

    /**
     * Applies the same conversion to list elements. Removing and then adding at index i keeps the
     * element's position and the list's size, so the loop index stays aligned.
     */
    public static void verifyDataList(List<Object> data)
    {
        for (int i = 0; i < data.size(); i++)
        {
            Object value = data.get(i);
            if (value instanceof HashMap<?, ?>)
            {
                verifyDataMap((HashMap<String, Object>)value);
            }
            else if (value instanceof List<?>)
            {
                verifyDataList((List<Object>)value);
            }
            else if (value instanceof Timestamp)
            {
                Timestamp timestamp = (Timestamp)value;
                long timeValue = timestamp.toDate().getTime();
                timeValue = timeValue/1000;
                data.remove(i);
                data.add(i, timeValue);
            }
        }
    }

    /**
     * Arrays and objects are converted recursively first; only other values are checked against
     * getKeySpecialType. A localTime value is read as seconds and becomes a Date; for example, 90
     * gives 90000 ms. _lastModifiedDate and serverTime get a server timestamp whatever their JSON
     * value was.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException
    {
        Map<String, Object> map = new HashMap<>();
    
        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext())
		{
			String key = keysItr.next();
			Object value = object.get(key);
			int keyType = getKeySpecialType(key);

			if (value instanceof JSONArray)
			{
				value = toList((JSONArray) value);
			}

			else if (value instanceof JSONObject)
			{
				value = toMap((JSONObject) value);
			}

			else if (keyType == KEY_TYPE_DATE)
			{
				// getLong throws JSONException when the value cannot be read as a number, which
				// aborts the whole conversion.
				value = new Date(object.getLong(key)*1000);
			}

			else if (keyType == KEY_TYPE_SERVER_TIMESTAMP)
			{
				value = FieldValue.serverTimestamp();
			}

			map.put(key, value);
        }
        return map;
    }

    /**
     * Nested arrays and objects become Lists and Maps. Elements have no key, so they get no
     * key-based date or timestamp conversion.
     */
    public static List<Object> toList(JSONArray array) throws JSONException
    {
        List<Object> list = new ArrayList<>();
        for(int i = 0; i < array.length(); i++)
        {
            Object value = array.get(i);
            if(value instanceof JSONArray)
            {
                value = toList((JSONArray) value);
            }
    
            else if(value instanceof JSONObject)
            {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

	/**
	 * Matches the key exactly, case-sensitive, against fixed lists. localTime gives KEY_TYPE_DATE,
	 * _lastModifiedDate or serverTime gives KEY_TYPE_SERVER_TIMESTAMP, and any other key gives 0.
	 */
	public static int getKeySpecialType(String key)
	{
		String[] date_keys = {"localTime"};
		if (Arrays.asList(date_keys).contains(key))
		{
			return KEY_TYPE_DATE;
		}

		String[] timestamp_keys = {"_lastModifiedDate", "serverTime"};
		if  (Arrays.asList(timestamp_keys).contains(key))
		{
			return KEY_TYPE_SERVER_TIMESTAMP;
		}

		return 0;
	}

	/**
	 * Implemented in native code through JNI; the library providing them must be loaded before any
	 * result arrives, or the call throws UnsatisfiedLinkError. Task and snapshot listeners
	 * registered without an executor run on the Android main thread, so these callbacks are made
	 * there.
	 */
	public static native void onCreateNewLeaderboardProfileCallback(boolean success);
	public static native void onCreateNewProfileCallback(boolean success);
	public static native void onCheckUserProfileCallback(boolean success, boolean exist);
	public static native void onSaveNoAdInfoCallback(boolean success);
	public static native void onSaveUserProfileCallback(boolean success, String userId);
	public static native void onReceivedUserProfileCallback(boolean success, String userProfile, boolean exist);
	public static native void onReceivedFacebookProfileCallback(boolean success, String userProfile, boolean exist);
	public static native void onSaveLeaderboardProfileCallback(boolean success);
	public static native void onUserIdChangedCallback(boolean success, String userId);
	public static native void onReceivedLeaderboardProfileCallback(boolean success, String userProfile, boolean exist);
	/**
	 * Each leaderboard mode uses three calls: reset before the query, push once per row as a JSON
	 * string, then the received callback with the overall result.
	 */
	public static native void resetClassicLeaderboardData();
	public static native void pushClassicLeaderboardData(String data);
	public static native void onReceivedClassicLeaderboardCallback(boolean success);
	public static native void resetTimeLeaderboardData();
	public static native void pushTimeLeaderboardData(String data);
	public static native void onReceivedTimeLeaderboardCallback(boolean success);
	public static native void resetBombLeaderboardData();
	public static native void pushBombLeaderboardData(String data);
	public static native void onReceivedBombLeaderboardCallback(boolean success);
	public static native void resetPlusLeaderboardData();
	public static native void pushPlusLeaderboardData(String data);
	public static native void onReceivedPlusLeaderboardCallback(boolean success);
	public static native void onServerTimeReceivedCallback(boolean success, String userId, long serverTime);
}
