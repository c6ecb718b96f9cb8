/*
 * Stand-in for Google+ People: answers the people visible to a signed-in account, as given by the
 * run through setVisiblePeople. Logs under the tag "Plus".
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class People {

    static final String TAG = "Plus";

    private static final Map<String, List<Person>> visiblePeople = new HashMap<>();

    private People() {
    }

    public interface LoadPeopleResult {

        PersonBuffer getPersonBuffer();
    }

    /**
     * The run: the people visible to accountId, each {"id": ..., "displayName": ..., "imageUrl": ...}.
     * Replaces what was given before for that account.
     */
    public static void setVisiblePeople(String accountId, JSONArray people) {
        List<Person> list = new ArrayList<>();
        for (int i = 0; i < people.length(); i++) {
            JSONObject entry = people.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            list.add(new Person(entry.optString("id", null),
                    entry.optString("displayName", null),
                    entry.optString("imageUrl", null)));
        }
        visiblePeople.put(accountId, list);
    }

    /** Answers callback later on the main looper with the people visible to account (maybe none). */
    public static void loadVisible(Context context, GoogleSignInAccount account,
            final ResultCallback<LoadPeopleResult> callback) {
        String accountId = account == null ? null : account.getId();
        Log.i(TAG, "loadVisible " + accountId);
        List<Person> people = visiblePeople.get(accountId);
        final PersonBuffer buffer = new PersonBuffer(people == null ? new ArrayList<Person>() : people);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(new LoadPeopleResult() {
                    @Override
                    public PersonBuffer getPersonBuffer() {
                        return buffer;
                    }
                });
            }
        });
    }
}
