/*
 * OSState keeps the app's shared state in static fields and mirrors most of it in one private
 * SharedPreferences file. Getters load lazily: a field that is null, or -1 for timestamps, is
 * filled from preferences on first use, and setters write memory and preferences together. Votes
 * are kept as pipe-joined strings, while creators, events and markers are cached as JSON arrays
 * with a per-list timestamp that goes stale after a day. The cache readers use mapper directly, so
 * init, initJackson, getUser or obj2JSON must have run first. forceLogout clears the user, status
 * flags, creator cache and votes, then opens registration.
 */
package com.lanriza.OneSpark.state;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;

import com.lanriza.OneSpark.R;
import com.lanriza.OneSpark.Service.OneSparkService;
import com.lanriza.OneSpark.Service.ServiceConstants;
import com.lanriza.OneSpark.activities.RegistrationActivity;
import com.lanriza.OneSpark.models.Creator;
import com.lanriza.OneSpark.models.Event;
import com.lanriza.OneSpark.models.EventMarker;
import com.lanriza.OneSpark.models.OSUser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import retrofit.RestAdapter;

public class OSState {


    public static final String USER_CHECKED_IN_KEY = "userCheckedInKey";
    public static final String USER_VERIFIED_KEY = "userVerifiedKey";
    /**
     * Every preference helper below opens this one file in MODE_PRIVATE, so all keys in this class
     * share a namespace.
     */
    public static final String PREF_FILE_NAME = "daPrefFile";

    public static final String LAST_FEATURE_CHECK_KEY = "lastFeatureCheck";
    /**
     * Written by setVotingFeature together with FEATURE_VOTE_KEY, so both flags change as a pair
     * there.
     */
    public static final String FEATURE_CONRIB_KEY = "contributeTurnedOn";
    public static final String FEATURE_VOTE_KEY = "votingTurnedOn";
    private static final String FEATURE_CHECKIN_KEY = "featureCheckInKey";
    /**
     * Both vote keys hold pipe-joined strings, so a vote that itself contains a pipe reads back as
     * two entries.
     */
    private static final String VOTE_QUEUE_KEY = "voteQueueKey";
    /**
     * Distinct votes, only appended here; unlike the queue, nothing in this class removes single
     * entries, only forceLogout clears it.
     */
    private static final String VOTES_KEY = "votesKey";
    public static final String CONTRIBUTE_STATUS_KEY = "isReadyToContribute";
    private static final String USER_JSON_KEY = "userJSONKey";
    private static final String CREATOR_JSON_KEY = "creatorJSONKey";
    private static final String CREATOR_CACHE_KEY = "creatorCacheKey";
    private static final String EVENT_JSON_KEY = "eventJSONKey";
    private static final String EVENT_CACHE_KEY = "eventCacheKey";
    private static final String MARKER_JSON_KEY = "markerJSONKey";
    private static final String MARKER_CACHE_KEY = "markerCacheKey";

    private static final long ONE_MINUTE = 60000;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    /**
     * 24 × 60 × 60000 = 86,400,000 ms, the staleness limit for all three caches.
     */
    private static final long ONE_DAY = 24 * ONE_HOUR;
    private static final long CREATOR_REFRESH_INTERVAL = ONE_DAY;
    private static final long EVENT_REFRESH_INTERVAL = ONE_DAY;
    private static final long MARKER_REFRESH_INTERVAL = ONE_DAY;

    private static Locale locale;

    public static final String TAG = OSState.class.getSimpleName();

    public static ObjectMapper mapper;
    public static OneSparkService service;
    public static OSUser user;
    /**
     * Starts at 0 and is never persisted, so shouldUpdateFeatures is true after each process start
     * until setFeatureUpdateTime runs.
     */
    private static long lastFeatureUpdateTime;

    /**
     * In-memory copy of VOTE_QUEUE_KEY; null means not yet read, and every write path saves the
     * whole string back.
     */
    public static String voteQueue;
    /**
     * Starts as null, so the first getVotes reads VOTES_KEY. forceLogout sets it back to null.
     */
    private static List<String> votes;
    /**
     * Set by addVote only, so it stays 0 until a vote is added in this process.
     */
    private static long lastVotedTime;
    /**
     * -1 means not yet read from preferences; getPreferenceLong also returns -1 for a missing key,
     * so an unsaved cache is re-read on each check and always counts as stale.
     */
    public static long creatorLastUpdate = -1;
    private static long eventLastUpdate = -1;
    private static long markerLastUpdate = -1;

    /**
     * The context is not used; this only builds a fresh mapper.
     */
    public static void init(final Context context) {

        // init Jackson mapper
        initJackson();

    }

    /**
     * Replaces any existing mapper, so calling it again drops earlier configuration.
     */
    public static void initJackson() {
        mapper = new ObjectMapper();

        // configure Jackson to ignore parsing JSON properties that
        //  weren't defined in the POJO
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }


    /**
     * Built once and reused. The endpoint is always the default region's base.
     */
    public static OneSparkService getService() {

        if (service == null) {
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(ServiceConstants.getRegionAPIUrlBase(ServiceConstants.DEFAULT_REGION))
                    .build();
            service = restAdapter.create(OneSparkService.class);
        }

        return service;
    }

    // app state object setters / getters
    public static OSUser getUser(final Context context) {

        // The parsed user is kept in memory; if nothing is stored or parsing fails, user stays
        // null and the next call tries again.
        if (user == null) {
            String userJSON;
            try {
                userJSON = getUserJSON(context);

                // Needed because getUser can run before init, and mapper would otherwise be null
                // here.
                if (mapper == null) {
                    init(context);
                }
                if (userJSON != null)
                    user = mapper.readValue(userJSON, OSUser.class);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return user;
    }

    /**
     * The in-memory user changes at once, so getUser returns daUser immediately, while the JSON is
     * written later on a background thread.
     */
    public static void setUser(final Context context, final OSUser daUser) {
        user = daUser;

        // persist the user JSON off the main thread
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                setUserJSON(context, obj2JSON(daUser));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    public static void setUserJSON(final Context context, String userJSON) {

        SharedPreferences settings = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(USER_JSON_KEY, userJSON);
        // commit writes synchronously and its boolean result is ignored.
        editor.commit();
    }

    public static String getUserJSON(final Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

        String userJSON = settings.getString(USER_JSON_KEY, null);

        return userJSON;
    }

    public static void putPreferenceString(final Context context, String preferenceKey, String theString) {

        SharedPreferences settings = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(preferenceKey, theString);
        editor.commit();
    }

    /**
     * A null context gives null, the same as an absent key; the long and boolean getters likewise
     * fall back to -1 and false.
     */
    public static String getPreferenceString(final Context context, String preferenceKey) {
        String pref = null;
        if (context != null ) {
            SharedPreferences settings = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

            pref = settings.getString(preferenceKey, null);
        }

        return pref;
    }

    public static void putPreferenceLong(final Context context, String preferenceKey, long theLong) {

        SharedPreferences settings = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putLong(preferenceKey, theLong);
        editor.commit();
    }

    public static long getPreferenceLong(final Context context, String preferenceKey) {
        long pref = -1;
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

             pref = settings.getLong(preferenceKey, -1);
        }

        return pref;
    }

    public static void putPreferenceBoolean(final Context context, String preferenceKey, boolean theBoolean) {

        SharedPreferences settings = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(preferenceKey, theBoolean);
        editor.commit();
    }

    public static boolean getPreferenceBoolean(final Context context, String preferenceKey) {
        boolean pref = false;
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

            pref = settings.getBoolean(preferenceKey, false);
        }

        return pref;
    }

    /**
     * True when a vote was added at or after the given time. With no vote yet (lastVotedTime 0),
     * any positive timestamp gives a negative difference and false, while an argument of 0 gives
     * true.
     */
    public static boolean shouldUpdateVotes(long lastVoteUpdateTime) {
        boolean shouldUpdate = false;

        long timeDiff = lastVotedTime - lastVoteUpdateTime;

        if (timeDiff >= 0) {
            shouldUpdate = true;
        }

        return shouldUpdate;
    }

    /**
     * The pattern escapes the pipe because split takes a regex. An empty stored string gives a
     * one-element array holding "".
     */
    public static String[] getVoteQueue(final Context context) {
        if (voteQueue == null) {
            voteQueue = getPreferenceString(context, VOTE_QUEUE_KEY);
        }

        return voteQueue == null ? null : voteQueue.split("\\|");
    }

    /**
     * Unlike addVote this does not skip duplicates; the same vote can be queued twice.
     */
    public static void queueVote(final Context context, String vote) {
        if (vote != null) {
            if (voteQueue == null) {
                voteQueue = getPreferenceString(context, VOTE_QUEUE_KEY);
            }

            // The empty check keeps a lone "" from turning into "|vote" with an empty first entry.
            if (voteQueue != null && voteQueue.length() > 0) {
                voteQueue += "|" + vote;
            } else {
                voteQueue = vote;
            }

            putPreferenceString(context, VOTE_QUEUE_KEY, voteQueue);
        }
    }

    /**
     * Returns the live static list, so callers that change it change the cache too. It is wrapped
     * in an ArrayList because Arrays.asList alone is fixed-size and addVote must add to it.
     */
    public static List<String> getVotes(final Context context) {
        if (votes == null) {
            votes = new ArrayList<String>();

            String votesStr = getPreferenceString(context, VOTES_KEY);

            if (votesStr != null) {
                try {
                    votes = new ArrayList<String>(Arrays.asList(votesStr.split("\\|")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return votes;
    }

    /**
     * lastVotedTime moves forward even for a vote already recorded, which makes shouldUpdateVotes
     * true for it.
     */
    public static void addVote(final Context context, String vote) {
        if (vote != null) {
            lastVotedTime = new Date().getTime();

            // getVotes assigns the static field itself, so votes is non-null after this call.
            if (votes == null) {
                getVotes(context);
            }

            if (!votes.contains(vote)) {
                votes.add(vote);

                // The stored string is extended from preferences rather than rebuilt from the
                // list; both skip duplicates through the contains check above.
                String votesStr = getPreferenceString(context, VOTES_KEY);

                if (votesStr != null && votesStr.length() > 0) {
                    votesStr += "|" + vote;
                } else {
                    votesStr = vote;
                }

                putPreferenceString(context, VOTES_KEY, votesStr);
            }
        }
    }

    /**
     * Records each vote, then flags every cached creator whose entry number is among newVotes and
     * saves the cache again.
     */
    public static void addVotes(final Context context, List<String> newVotes) {
        if (newVotes != null) {
            for (String vote : newVotes) {
                addVote(context, vote);
            }

            List<Creator> daCreators = getCachedCreators(context);
            if (daCreators != null) {
                for (Creator creator : daCreators) {
                    if (creator != null && creator.getEntry_number() != null) {
                        if (newVotes.contains(creator.getEntry_number())) {
                            creator.setVotedFor(true);
                        }
                    }
                }
            }
            // Saving also resets creatorLastUpdate to now, pushing the next refresh a day out. If
            // no cache was readable, daCreators is null and this clears the cache and sets its
            // time to 0 instead.
            setCachedCreators(context, daCreators);
        }
    }

    public static boolean votedFor(final Context context, String creatorId) {
        boolean voteFor = false;

        List<String> theVotes = getVotes(context);

        if (theVotes != null) {
            if (theVotes.contains(creatorId)) {
                voteFor = true;
            }
        }

        return voteFor;
    }

    /**
     * Example: cache saved at 10:00, so the check turns true at 10:00 plus one day plus 1 ms,
     * since the test is strictly greater. A saved time of 0 is always stale.
     */
    public static boolean needCreatorsRefreshed(final Context context) {
        if (creatorLastUpdate == -1) {
            creatorLastUpdate = getPreferenceLong(context, CREATOR_CACHE_KEY);
        }

        if (new Date().getTime() - creatorLastUpdate > CREATOR_REFRESH_INTERVAL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The result is a fixed-size view over the parsed array: elements can be changed, as addVotes
     * does, but add or remove throws UnsupportedOperationException.
     */
    public static List<Creator> getCachedCreators(final Context context) {
        List<Creator> creators = null;
        try {
            creators = Arrays.asList(mapper.readValue(getPreferenceString(context, CREATOR_JSON_KEY), Creator[].class));
        } catch (Exception e) {
            // Also a missing cache: addVotes reads it before the first list has been stored.
            e.printStackTrace();
        }

        return creators;
    }

    public static void setCachedCreators(final Context context, List<Creator> creators) {
        try {
            // Serialized as an array so getCachedCreators can read it back as Creator[]. A null
            // list removes the cache and its time, so the next check refreshes.
            putPreferenceString(context, CREATOR_JSON_KEY, creators == null ? null : obj2JSON(creators.toArray()));
            // 0 rather than -1 so the timestamp is not re-read from preferences, while still
            // counting as stale.
            creatorLastUpdate = creators == null ? 0 : new Date().getTime();

            putPreferenceLong(context, CREATOR_CACHE_KEY, creatorLastUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean needEventsRefreshed(final Context context) {
        if (eventLastUpdate == -1) {
            eventLastUpdate = getPreferenceLong(context, EVENT_CACHE_KEY);
        }

        if (new Date().getTime() - eventLastUpdate > EVENT_REFRESH_INTERVAL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when the JSON cannot be read; the list is fixed-size as with creators.
     */
    public static List<Event> getCachedEvents(final Context context) {
        List<Event> events = null;
        try {
            events = Arrays.asList(mapper.readValue(getPreferenceString(context, EVENT_JSON_KEY), Event[].class));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return events;
    }

    /**
     * A null list throws inside the try and is caught, so nothing is written and the old timestamp
     * stays.
     */
    public static void setCachedEvents(final Context context, List<Event> events) {
        try {
            putPreferenceString(context, EVENT_JSON_KEY, obj2JSON(events.toArray()));
            eventLastUpdate = new Date().getTime();

            putPreferenceLong(context, EVENT_CACHE_KEY, eventLastUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean needMarkersRefreshed(final Context context) {
        if (markerLastUpdate == -1) {
            markerLastUpdate = getPreferenceLong(context, MARKER_CACHE_KEY);
        }

        if (new Date().getTime() - markerLastUpdate > MARKER_REFRESH_INTERVAL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same shape as getCachedEvents, for the marker cache.
     */
    public static List<EventMarker> getCachedMarkers(final Context context) {
        List<EventMarker> markers = null;
        try {
            markers = Arrays.asList(mapper.readValue(getPreferenceString(context, MARKER_JSON_KEY), EventMarker[].class));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return markers;
    }

    /**
     * As with events, a null list writes nothing and keeps the old timestamp.
     */
    public static void setCachedMarkers(final Context context, List<EventMarker> markers) {
        try {
            putPreferenceString(context, MARKER_JSON_KEY, obj2JSON(markers.toArray()));
            markerLastUpdate = new Date().getTime();

            putPreferenceLong(context, MARKER_CACHE_KEY, markerLastUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the mapper if needed, so it can run before init. On a write failure it returns
     * whatever reached the writer, possibly an empty string.
     */
    public static String obj2JSON(final Object obj) {
        if (mapper == null) {
            initJackson();
        }

        StringBuilder jsonString = new StringBuilder();

        Writer strWriter = new StringWriter();
        try {
            mapper.writeValue(strWriter, obj);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Jackson may throw an NPE while serializing
            Log.e(TAG, "nullpointer in obj2JSON");
        }

        jsonString.append(strWriter.toString());

        return jsonString.toString();
    }

    /**
     * Steps run in order: cookies, stored and in-memory user, status flags, creator cache, votes,
     * then registration. The vote queue and feature flags are left as they are. The context should
     * be an Activity, since the intent carries no new-task flag.
     */
    public static void forceLogout(Context context) {
        try {
            CookieManager.getInstance().removeAllCookie();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // remove jsonified user
        putPreferenceString(context, USER_JSON_KEY, null);

        // null out the user so that it must be re-initialized before use
        user = null;

        // erase user status flags
        putPreferenceBoolean(context, USER_CHECKED_IN_KEY, false);
        putPreferenceBoolean(context, USER_VERIFIED_KEY, false);
        putPreferenceBoolean(context, CONTRIBUTE_STATUS_KEY, false);

        setCachedCreators(context, null);
        // Erases the stored votes, and getVotes rebuilds the list from VOTES_KEY on its next call.
        putPreferenceString(context, VOTES_KEY, null);
        votes = null;

        // start the registration activity
        Intent intent = new Intent(context, RegistrationActivity.class);
        intent.putExtra(RegistrationActivity.PHASE_KEY, RegistrationActivity.PHASE_ONE);
        context.startActivity(intent);
    }

    /**
     * Registered means a user could be loaded and has a non-null token; this may read and parse
     * the stored JSON on first call.
     */
    public static boolean isRegistered(Context context) {
        boolean isRegistered = false;

        OSUser currentUser = OSState.getUser(context);

        if (currentUser != null) {
            if (currentUser.getToken() != null) {
                isRegistered = true;
            }
        }

        return isRegistered;
    }

    public static boolean isCheckedIn(Context context) {
        boolean checkedIn = getPreferenceBoolean(context, USER_CHECKED_IN_KEY);
        return checkedIn;
    }

    public static boolean isVerified(Context context) {
        boolean verified = getPreferenceBoolean(context, USER_VERIFIED_KEY);
        return verified;
    }

    public static boolean isContributionSetup(Context context) {
        return getPreferenceBoolean(context, CONTRIBUTE_STATUS_KEY);
    }

    /**
     * Returns the configured locale's language code, or "en" if reading it fails, for example with
     * a null context.
     */
    public static String getLanguage(final Context context) {
        String language;
        Locale current;

        try {
            // get the current locale
            current = context.getResources().getConfiguration().locale;
            Log.i("OSState", "Language Code:" + current.getLanguage());
            language = current.getLanguage();

        } catch (Exception ex) {
            ex.printStackTrace();
            language = "en";
        }
        return language;
    }

    /**
     * Builds a new tracker from the XML config on every call; any failure is printed and dropped,
     * so tracking never interrupts the caller.
     */
    public static void trackEvent(Context context, String screen, String category, String action, String label) {
        try {
            Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
            tracker.setScreenName(screen);
            tracker.send(new HitBuilders.EventBuilder()
                    .setAction(action)
                    .setCategory(category)
                    .setLabel(label).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setFeatureUpdateTime() {
        lastFeatureUpdateTime = new Date().getTime();
    }

    /**
     * One switch drives both voting and contributing, so isContributingOn matches isVotingOn
     * unless FEATURE_CONRIB_KEY is written elsewhere.
     */
    public static void setVotingFeature(final Context context, boolean featureOn) {
        putPreferenceBoolean(context, FEATURE_VOTE_KEY, featureOn);
        putPreferenceBoolean(context, FEATURE_CONRIB_KEY, featureOn);
    }

    public static void setCheckinFeature(final Context context, boolean featureOn) {
        putPreferenceBoolean(context, FEATURE_CHECKIN_KEY, featureOn);
    }

    public static boolean isVotingOn(final Context context) {
        boolean votingOn = getPreferenceBoolean(context, FEATURE_VOTE_KEY);
        return votingOn;
    }

    public static boolean isContributingOn(final Context context) {
        boolean contribOn = getPreferenceBoolean(context, FEATURE_CONRIB_KEY);
        return contribOn;
    }

    public static boolean isCheckInOn(final Context context) {
        boolean checkInOn = getPreferenceBoolean(context, FEATURE_CHECKIN_KEY);
        return checkInOn;
    }

    /**
     * Five minutes is 300,000 ms; with lastFeatureUpdateTime 0 the difference is the full clock
     * value, so this is true until setFeatureUpdateTime is called.
     */
    public static boolean shouldUpdateFeatures() {
        if ((new Date().getTime() - lastFeatureUpdateTime) >= ONE_MINUTE * 5) {
            return true;
        }
        return false;
    }

    /**
     * Clears the creator cache so needCreatorsRefreshed returns true on its next call.
     */
    public static void resetData(Context context) {
        setCachedCreators(context, null);
        creatorLastUpdate = 0;
    }

    /**
     * Removes every whole entry equal to vote, with the pipe after it, so "a|b|c" minus "b" gives
     * "a|c". Minus "c" it gives "a|b|", and the trailing empty entry is dropped by split in
     * getVoteQueue.
     */
    public static void removeVoteFromQueue(Context context, String vote) {
        // Writes the queue back even when nothing matched; if nothing was ever stored it writes
        // null again.
        if (vote != null) {

            if (voteQueue == null) {
                voteQueue = getPreferenceString(context, VOTE_QUEUE_KEY);
            }

            if (voteQueue != null && voteQueue.length() > 0) {
                // The lookbehind makes a match start at the string start or just after a pipe, so
                // removing "b" leaves "ab" alone. Pattern.quote makes regex characters in vote
                // literal.
                voteQueue = voteQueue.replaceAll("(?<=^|\\|)" + Pattern.quote(vote) + "(\\||$)", "");
            }

            putPreferenceString(context, VOTE_QUEUE_KEY, voteQueue);
        }
    }
}
