/*
 * Keeps the saved places and alert contacts as two in-memory lists, loaded from JSON files in the
 * app's files directory and rewritten in full after changes. init posts the load to a handler on a
 * background looper, and the getters block on mLock until that load sets mLoaded, then return
 * copies. Mutators change the lists under mLock and post a save to the same handler, so loads,
 * photo copying, saves and photo deletions run in the order posted. mLock guards both lists and
 * the loaded flag.
 */
package com.motorola.bodyguard.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.motorola.bodyguard.R;
import com.motorola.bodyguard.util.BackgroundLooper;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DataManager {
    private static final String LOGTAG = DataManager.class.getSimpleName();

    /**
     * The first getInstance call creates it, and the Context passed then is the one every later
     * caller uses.
     */
    private static DataManager sInstance;

    private boolean mLoaded = false;

    private final Object mLock = new Object();
    private final Context mContext;
    private final Handler mBkgHandler;

    private List<Place> mPlaceList;
    private List<AlertContact> mPeopleList;

    private DataManager(Context c) {
        mContext = c;
        mBkgHandler = new Handler(BackgroundLooper.getInstance());
    }

    /**
     * Synchronized so two threads calling at once still create only one instance; Context
     * arguments after the first are ignored.
     */
    public static synchronized DataManager getInstance(Context c){
        if(sInstance == null) {
            sInstance = new DataManager(c);
        }

        return sInstance;
    }

    /**
     * Must be called before getPlaceList or getAlertContacts, which wait for this task and would
     * block forever without it. Both lists are assigned before the flag is set under the lock, so
     * a woken reader sees both.
     */
    public void init() {
        mBkgHandler.post(new Runnable() {
            @Override
            public void run() {
                mPlaceList = readPlaceList();
                mPeopleList = readAlertContacts();

                synchronized (mLock) {
                    mLoaded = true;
                    mLock.notifyAll();
                }

            }
        });
    }

    /**
     * Returns the parsed places, or an empty list if the file does not exist; on an IOException it
     * returns whatever ret held, which is the empty list unless parsing had already finished. Must
     * run off the main thread, as the next line asserts.
     */
    private List<Place> readPlaceList() {
        Utils.assertNotInMainThread();
        List<Place> ret = new ArrayList<Place>();
        Resources r = mContext.getResources();
        try {
            String fileName = r.getString(R.string.places_file);
            File f = new File(mContext.getFilesDir(), fileName);
            if(f == null ||!f.exists())
                return ret;

            BufferedReader br =
                new BufferedReader(new FileReader(f));

            Gson gson = new GsonBuilder().create();
            // The anonymous TypeToken subclass keeps the generic type ArrayList<Place>, so Gson
            // builds Place objects rather than untyped maps.
            Type listType = new TypeToken<ArrayList<Place>>() {
            }.getType();
            ret = gson.fromJson(br, listType);
            br.close();
            // An empty file gives null from Gson: it holds no places.
            if (ret == null)
                ret = new ArrayList<Place>();
            if (ret.size() > 0)
                Log.v(LOGTAG, "Found " + ret.size() + " places in json");

        } catch(IOException e) {
            Log.e(LOGTAG, "Failed to read from saved places json - " +
                          e.getStackTrace());
        }

        return ret;
    }

    /**
     * Same steps as readPlaceList, for the contacts file and AlertContact elements.
     */
    private List<AlertContact> readAlertContacts() {
        Utils.assertNotInMainThread();
        List<AlertContact> ret = new ArrayList<AlertContact>();
        Resources r = mContext.getResources();
        try {
            String fileName = r.getString(R.string.emergency_contacts_file);
            File f = new File(mContext.getFilesDir(), fileName);
            if(f == null ||!f.exists())
                return ret;

            BufferedReader br =
                new BufferedReader(new FileReader(f));

            Gson gson = new GsonBuilder().create();
            Type listType = new TypeToken<ArrayList<AlertContact>>() {
            }.getType();
            ret = gson.fromJson(br, listType);
            br.close();
            // An empty file gives null from Gson: it holds no contacts.
            if (ret == null)
                ret = new ArrayList<AlertContact>();
            if (ret.size() > 0)
                Log.v(LOGTAG, "Found " + ret.size() + " in json");

        } catch(IOException e) {
            Log.e(LOGTAG, "Failed to read from saved contacts json - " +
                          e.getStackTrace());
        }

        return ret;
    }

    /**
     * The while loop rechecks mLoaded after every wake-up, and an interrupt is only printed, so
     * the caller waits until loading has really ended.
     */
    private void awaitLoadCompletion() {
        synchronized (mLock) {
            while (!mLoaded) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns a copy made under the lock, so the caller can iterate or change it while a
     * background save serializes the shared list.
     */
    public List<Place> getPlaceList() {
        awaitLoadCompletion();

        synchronized (mLock) {
            return new ArrayList<Place>(mPlaceList);
        }
    }

    /**
     * The save serializes the list as it is when the task runs, so quick successive changes may
     * all be written by the first task and again by the next.
     */
    public void addPlace(Place place) {
        synchronized (mLock) {
            mPlaceList.add(place);
        }

        savePlacesAsync();
    }

    public void addPlaces(List<Place> places) {
        synchronized (mLock) {
            mPlaceList.addAll(places);
        }

        savePlacesAsync();
    }

    public void removePlace(Place place) {
        synchronized (mLock) {
            mPlaceList.remove(place);
        }

        savePlacesAsync();
    }

    /**
     * Only the in-memory list is emptied; no save is posted, so the places file keeps its old
     * contents until a later add or remove writes the list.
     */
    public void clearPlaces() {
        Log.w(LOGTAG, "Clearing places!");
        synchronized (mLock) {
            mPlaceList.clear();
        }
    }

    /**
     * Replaces the file with the whole list as JSON. The list becomes a string inside the lock so
     * no other thread changes it mid-serialization, while the slower file write happens outside
     * the lock. Failures are only logged.
     */
    private void savePlacesAsync() {
        mBkgHandler.post(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                String json;
                synchronized (mLock) {
                    json = gson.toJson(mPlaceList);
                }
                Resources r = mContext.getResources();
                String fileName = r.getString(R.string.places_file);
                File f = new File(mContext.getFilesDir(), fileName);
                try (FileOutputStream os = new FileOutputStream(f)) {
                    os.write(json.getBytes());
                } catch(FileNotFoundException e) {
                    Log.e(LOGTAG, "Failed to save places json " +
                                  Log.getStackTraceString(e));
                } catch (IOException e) {
                    Log.e(LOGTAG, "Failed to save places json " +
                                  Log.getStackTraceString(e));
                }

                Log.v(LOGTAG, "Wrote into places json");
            }
        });
    }

    /**
     * Like getPlaceList: waits for loading, then returns a copy of the contacts list.
     */
    public List<AlertContact> getAlertContacts() {
        awaitLoadCompletion();

        synchronized (mLock) {
            return new ArrayList<AlertContact>(mPeopleList);
        }
    }

    /**
     * The photo copy and the insertion at index 0 run on the background handler; the save posted
     * afterwards to the same handler runs after them and includes the new contact. The contact
     * object is changed: its photo URI becomes the local copy's.
     */
    public void addAlertContact(final AlertContact contact) {
        mBkgHandler.post(new Runnable() {
            @Override
            public void run() {
                String newUri = Utils.getLocalCopyUri(mContext,
                        contact.getPhotoUri());
                contact.setPhotoUri(newUri);

                synchronized (mLock) {
                    mPeopleList.add(0, contact);
                }
            }
        });

        saveContactsAsync();
    }

    /**
     * Contacts are stored in the order given. Each contact's photo URI is replaced by its local
     * copy.
     */
    public void replaceAlertContacts(final List<AlertContact> contacts) {
        // The clear and each add take the lock separately, so a reader on another thread may see
        // the list empty or partly filled while this task runs. The save, posted after this task,
        // runs once all contacts are in.
        mBkgHandler.post(new Runnable() {
            @Override
            public void run() {

                synchronized (mLock) {
                    mPeopleList.clear();
                }

                for (final AlertContact c : contacts) {
                    String newUri = Utils.getLocalCopyUri(mContext,
                                c.getPhotoUri());
                    c.setPhotoUri(newUri);

                    synchronized (mLock) {
                        mPeopleList.add(c);
                    }
                }
            }
        });

        saveContactsAsync();
    }

    /**
     * The contact is removed at once on the calling thread. The photo deletion is posted after the
     * save, so it runs once the list without this contact is written; it deletes the URI the
     * contact holds, which the add and replace methods set to the local copy.
     */
    public void removeAlertContact(final AlertContact contact) {
        Log.v(LOGTAG, "Removing " + contact.getName());
        synchronized (mLock) {
            mPeopleList.remove(contact);
        }

        saveContactsAsync();

        mBkgHandler.post(new Runnable() {
            @Override
            public void run() {
                String localUri = contact.getPhotoUri();
                boolean deleted = Utils.deleteFile(localUri);
                if (!deleted)
                    Log.w(LOGTAG, "Failed to delete local image file!");
            }
        });
    }

    /**
     * As with clearPlaces, only memory changes and nothing is saved.
     */
    public void clearAlertContacts() {
        Log.w(LOGTAG, "Clearing contacts!");
        synchronized (mLock) {
            mPeopleList.clear();
        }
    }

    private void saveContactsAsync() {
        mBkgHandler.post(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                String json;
                synchronized (mLock) {
                    json = gson.toJson(mPeopleList);
                }
                Resources r = mContext.getResources();
                String fileName = r.getString(R.string.emergency_contacts_file);
                File f = new File(mContext.getFilesDir(), fileName);
                try (FileOutputStream os = new FileOutputStream(f)) {
                    os.write(json.getBytes());
                    Log.v(LOGTAG, "saved contacts");
                } catch(FileNotFoundException e) {
                    Log.e(LOGTAG, "Failed to save contacts json " +
                                  Log.getStackTraceString(e));
                } catch (IOException e) {
                    Log.e(LOGTAG, "Failed to save contacts json " +
                                  Log.getStackTraceString(e));
                }

                Log.v(LOGTAG, "Wrote into people json");
            }
        });
    }
}
