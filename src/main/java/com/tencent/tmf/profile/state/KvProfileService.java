/*
 * Keeps profile values in two small in-memory caches, one keyed by int and one by String, backed
 * by ProfileDiskStore for reads that miss the cache, and batches changes for upload. Each setter
 * first reads the current value and, only when it differs, writes a new record into the matching
 * cache, appends a TagRequest to a concurrent queue and posts a 10 ms delayed message to a
 * main-thread Handler. When that message runs, the handler drains the queue and collapses repeated
 * writes to one key so only the latest survives. It then hands the result to uploadProfile, which
 * splits it into indexed changes, string additions and string deletions for ProfileUploader.
 */
package com.tencent.tmf.profile.state;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.tmf.profile.api.IKeyValueProfileService;
import com.tencent.tmf.profile.cache.SizeLimitedCache;
import protocol.profile.IndexedProfileRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class KvProfileService implements TagProtocol, IKeyValueProfileService {
    /**
     * Filled by queueSetAsync and queueStringSet from any thread and drained only inside the
     * main-thread handler; each entry carries an IndexedProfileRecord with tags 1 or a
     * StringProfileRecord with tags 3.
     */
    private ConcurrentLinkedQueue<TagRequest> pendingOperations = new ConcurrentLinkedQueue();
    /**
     * Cache for int-keyed records, built with a size of 20; the getters and setters reach it only
     * under indexLock, and each set stores its record here before the upload runs.
     */
    public SizeLimitedCache<Integer, IndexedProfileRecord> intCache = new SizeLimitedCache(20);
    private SizeLimitedCache<String, StringProfileRecord> stringCache = new SizeLimitedCache(20);
    /**
     * Empty arrays used only as monitors: indexLock guards intCache and stringLock guards
     * stringCache, so work on one cache never waits on the other.
     */
    private final byte[] indexLock = new byte[0];
    private final byte[] stringLock = new byte[0];
    private Handler handler = null;

    /**
     * Returns the cached record or null on a miss; the callers then fall back to the disk store.
     */
    private IndexedProfileRecord getIndexedRecord(int key) {
        synchronized(this.indexLock) {
            return (IndexedProfileRecord)this.intCache.get(key);
        }
    }

    /**
     * Delegates to the holder class, so the single instance and its Handler are created the first
     * time this is called.
     */
    public static KvProfileService getInstance() {
        return KvProfileService.InstanceHolder.getInstance();
    }

    private StringProfileRecord getStringRecord(String key) {
        synchronized(this.stringLock) {
            return (StringProfileRecord)this.stringCache.get(key);
        }
    }

    /**
     * Private so only InstanceHolder builds the service. The Handler is bound to the main Looper,
     * so the batching below runs on the main thread whichever thread posted the message.
     */
    private KvProfileService() {
        this.handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Clears the other pending flush messages: a burst of sets posts one message
                    // each, and this lets the first one that fires drain them all in one pass
                    // instead of once per set.
                    KvProfileService.getHandler(KvProfileService.this).removeMessages(1);
                    Log.d("TMF_ProfileKVService", "MSG_SET_KV|queue.size():" + KvProfileService.getPendingQueue(KvProfileService.this).size());
                    if (KvProfileService.getPendingQueue(KvProfileService.this).size() > 0) {
                        ArrayList queueArr = new ArrayList();
                        // Each request is removed as it is read, so a request added during the
                        // drain is either taken here or left for the message its own set posts
                        // afterwards.
                        Iterator queueItor = KvProfileService.getPendingQueue(KvProfileService.this).iterator();
                        while(queueItor.hasNext()) {
                            TagRequest request = (TagRequest)queueItor.next();
                            queueItor.remove();
                            if (request != null) {
                                queueArr.add(request);
                            }
                        }
                        ArrayList result = KvProfileService.dedupeOperations(KvProfileService.this, queueArr);
                        Log.d("TMF_ProfileKVService", "MSG_SET_KV arr.size|" + result.size());
                        // This path only uploads; the disk image is written separately through
                        // updateImage2.
                        KvProfileService.this.uploadProfile(result);
                    }
                }
            }
        };
    }

    private void putIndexedRecord(IndexedProfileRecord indexedRecord) {
        synchronized(this.indexLock) {
            this.intCache.put(indexedRecord.key, indexedRecord);
        }
    }

    private void putStringRecord(StringProfileRecord stringRecord) {
        synchronized(this.stringLock) {
            this.stringCache.put(stringRecord.key, stringRecord);
        }
    }

    /**
     * Builds an IndexedProfileRecord holding only the value field that matches type (1 int, 2
     * long, 3 String, 4 bytes, 5 boolean, 6 short) and ignores the other arguments; an unknown
     * type returns before anything is cached or queued.
     */
    private void queueSetAsync(int type, int key, boolean boolValue, int intValue, long longValue, String stringValue, byte[] bytesValue, short shortValue) {
        IndexedProfileRecord record = new IndexedProfileRecord();
        switch(type) {
            case 1:
                record.key = key;
                record.type = type;
                record.intValue = intValue;
                break;
            case 2:
                record.key = key;
                record.type = type;
                record.longValue = longValue;
                break;
            case 3:
                record.key = key;
                record.type = type;
                record.stringValue = stringValue;
                break;
            case 4:
                record.key = key;
                record.type = type;
                record.bytesValue = bytesValue;
                break;
            case 5:
                record.key = key;
                record.type = type;
                record.boolValue = boolValue;
                break;
            case 6:
                record.key = key;
                record.type = type;
                record.shortValue = shortValue;
                break;
            default:
                return;
        }

        // Timestamp in whole seconds, truncated: for example 12,345 ms becomes 12.
        record.timestamp = System.currentTimeMillis() / 1000L;
        // Cached before queueing, so a get right after this set returns the new value even though
        // the upload runs at least 10 ms later.
        this.putIndexedRecord(record);
        TagRequest request = new TagRequest();
        request.response = record;
        // tags 1 marks an indexed request; removeDuplicates groups requests only by tags 1 and 3.
        request.tags = 1;
        this.pendingOperations.add(request);
        // Every set posts its own message; the handler removes the extra ones when the first runs.
        this.handler.sendEmptyMessageDelayed(1, 10L);
        ProfileLogger.log("TMF_ProfileKVService", record, "|setAsync()|");
    }

    /**
     * String-keyed counterpart of queueSetAsync: the record always gets mode 3, category 3,
     * version -1 and the current time in seconds, is cached in stringCache, and is queued with
     * tags 3.
     */
    private void queueStringSet(String key, String value) {
        StringProfileRecord record = new StringProfileRecord();
        record.mode = 3;
        record.key = key;
        record.category = 3;
        record.stringValue = value;
        record.timestamp = System.currentTimeMillis() / 1000L;
        record.version = -1;
        this.putStringRecord(record);
        TagRequest request = new TagRequest();
        request.response = record;
        request.tags = 3;
        this.pendingOperations.add(request);
        this.handler.sendEmptyMessageDelayed(1, 10L);
        ProfileLogger.log("TMF_ProfileKVService", record, "|setAsyncTag()|");
    }

    /**
     * Static accessors the anonymous Handler uses to reach this service's private queue, handler
     * and duplicate removal.
     */
    public static ConcurrentLinkedQueue getPendingQueue(KvProfileService service) {
        return service.pendingOperations;
    }

    public static Handler getHandler(KvProfileService service) {
        return service.handler;
    }

    public static ArrayList dedupeOperations(KvProfileService service, ArrayList queueArr) {
        return service.removeDuplicates(queueArr);
    }

    //去掉在队列中相同key的值操作，避免没有必要的多次存储
    private ArrayList<TagRequest> removeDuplicates(ArrayList<TagRequest> operations) {
        Log.d("TMF_ProfileKVService", "removeDuplicateReturnNewArr");
        // Lists of 0 or 1 requests come back unchanged. Otherwise requests are split into indexed
        // (tags 1) and string (tags 3) groups, with null entries and other tags dropped; each
        // group is sorted by key and only the last request of each run of equal keys is kept. The
        // result holds the kept indexed requests first, then the kept string requests.
        if (operations != null && operations.size() > 1) {
            ArrayList newArr = new ArrayList();
            ArrayList<TagRequest> intArr = new ArrayList();
            ArrayList<TagRequest> stringArr = new ArrayList();
            Iterator iterator = operations.iterator();
            while(true) {
                while(iterator.hasNext()) {
                    TagRequest request = (TagRequest)iterator.next();
                    if (request != null) {
                        if (request.tags == 1) {
                            intArr.add(request);
                        } else if (request.tags == 3) {
                            stringArr.add(request);
                        }
                    }
                }

                Log.d("TMF_ProfileKVService", "log report arr before remove duplicate");

                try {
                    if (stringArr.size() > 0) {
                        iterator = stringArr.iterator();

                        while(iterator.hasNext()) {
                            TagRequest request = (TagRequest)iterator.next();
                            ProfileLogger.log("TMF_ProfileKVService", (StringProfileRecord)request.response, "before remove duplicate");
                        }
                    }
                } catch (Throwable ignored) {
                }

                // The caller's list is cleared here and refilled with the kept indexed requests,
                // which are then copied into newArr.
                operations.clear();
                // Collections.sort is stable, so requests with the same key keep their queue order
                // and the newest one ends each run; non-indexed responses sort before indexed
                // ones.
                Collections.sort(intArr, new Comparator<TagRequest>() {
                    public int compareTagRequests(TagRequest a, TagRequest b) {
                        boolean aIndexRecord = a.response instanceof IndexedProfileRecord;
                        boolean bIndexRecord = b.response instanceof IndexedProfileRecord;
                        if (aIndexRecord || bIndexRecord) {
                            if (!aIndexRecord && bIndexRecord) {
                                return -1;
                            }

                            if (aIndexRecord && !bIndexRecord) {
                                return 1;
                            }

                            IndexedProfileRecord aR = (IndexedProfileRecord)a.response;
                            IndexedProfileRecord bR = (IndexedProfileRecord)b.response;
                            return aR.key - bR.key;
                        }

                        return 0;
                    }

                    @Override
                    public int compare(TagRequest p1, TagRequest p2) {
                        return this.compareTagRequests(p1, p2);
                    }
                });
                int length = intArr.size() - 1;

                TagRequest c;
                TagRequest n;
                // Skips c whenever the next request has the same key, keeping only the last of
                // each run. Example: keys queued as 5a, 3, 5b sort to 3, 5a, 5b; 3 is kept, 5a is
                // skipped because 5b follows with key 5, and 5b is added after the loop, giving 3,
                // 5b.
                for(int i = 0; i < length; ++i) {
                    c = (TagRequest)intArr.get(i);
                    n = (TagRequest)intArr.get(i + 1);
                    IndexedProfileRecord cr = c.response instanceof IndexedProfileRecord ? (IndexedProfileRecord)c.response : null;
                    IndexedProfileRecord nr = n.response instanceof IndexedProfileRecord ? (IndexedProfileRecord)n.response : null;
                    // With both records present this reduces to cr.key == nr.key; the null cases
                    // only arise when a tags 1 request carries some other response type.
                    if (cr == null && nr != null || (cr == null || nr != null) && (cr == null && nr == null || cr.key == nr.key)) {
                        continue;
                    }

                    operations.add(c);
                }

                // The last element has no successor and is always kept; length is -1 for an empty
                // group, so nothing is added then.
                if (length >= 0) {
                    operations.add(intArr.get(length));
                }

                newArr.addAll(operations);
                // intArr is emptied and reused to collect the kept string requests.
                intArr.clear();
                // Same stable ordering for the string group, comparing keys with String.compareTo.
                Collections.sort(stringArr, new Comparator<TagRequest>() {
                    public int compareTagRequests(TagRequest a, TagRequest b) {
                        boolean aStringRecord = a.response instanceof StringProfileRecord;
                        boolean bStringRecord = b.response instanceof StringProfileRecord;
                        if (!aStringRecord && !bStringRecord) {
                            return 0;
                        } else if (!aStringRecord && bStringRecord) {
                            return -1;
                        } else if (aStringRecord && !bStringRecord) {
                            return 1;
                        } else {
                            StringProfileRecord aR = (StringProfileRecord)a.response;
                            StringProfileRecord bR = (StringProfileRecord)b.response;
                            return aR.key.compareTo(bR.key);
                        }
                    }

                    @Override
                    public int compare(TagRequest p1, TagRequest p2) {
                        return this.compareTagRequests(p1, p2);
                    }
                });
                length = stringArr.size() - 1;

                // Same last-one-wins rule as the indexed loop, matching keys with equals.
                for(int i = 0; i < length; ++i) {
                    c = (TagRequest)stringArr.get(i);
                    n = (TagRequest)stringArr.get(i + 1);
                    StringProfileRecord cr = c.response instanceof StringProfileRecord ? (StringProfileRecord)c.response : null;
                    StringProfileRecord nr = n.response instanceof StringProfileRecord ? (StringProfileRecord)n.response : null;
                    if (cr == null && nr != null || (cr == null || nr != null) && (cr == null && nr == null || cr.key.equals(nr.key))) {
                        continue;
                    }

                    intArr.add(c);
                }

                if (length >= 0) {
                    intArr.add(stringArr.get(length));
                }

                Log.d("TMF_ProfileKVService", "log report arr after remove duplicate");

                // Logs each kept string request; the cast and logging sit inside the try, so a
                // failure there cannot stop the return below.
                try {
                    if (intArr.size() > 0) {
                        iterator = intArr.iterator();

                        while(iterator.hasNext()) {
                            TagRequest request = (TagRequest)iterator.next();
                            ProfileLogger.log("TMF_ProfileKVService", (StringProfileRecord)request.response, "after remove duplicate");
                        }
                    }
                } catch (Throwable ignored) {
                }

                // String requests go after the indexed ones, so the returned order is indexed by
                // key, then string by key.
                newArr.addAll(intArr);
                return newArr;
            }
        } else {
            return operations;
        }
    }


    //更新image,并写log
    public boolean updateImage2(ArrayList<TagRequest> operations) {
        // Returns false for null or empty input without touching the disk store. Otherwise the
        // whole list goes to ProfileDiskStore.updateImage, whose result is logged against each
        // indexed record and returned; string records are passed on but not logged one by one.
        if (operations != null && operations.size() > 0) {
            boolean result = ProfileDiskStore.getInstance().updateImage(operations);

            for (TagRequest request : operations) {
                if (request == null || !(request.response instanceof IndexedProfileRecord)) {
                    continue;
                }
                ProfileLogger.log("TMF_ProfileKVService", (IndexedProfileRecord)request.response, "|ret|" + result + "|updateImage()|");
            }

            Log.d("TMF_ProfileKVService", "logAllInt after updateImage");
            ProfileLogger.logAll();
            return result;
        } else {
            return false;
        }
    }

    //把修改的值上传到server
    public void uploadProfile(ArrayList<TagRequest> diff) {
        Log.d("TMF_ProfileKVService", "profileUpload");
        // Sorts the requests into three lists, each created only when its first item arrives, and
        // enqueues each non-empty list with ProfileUploader under its own pair of codes; null
        // entries are skipped.
        if (diff != null && diff.size() > 0) {
            ArrayList<IndexedProfileRecord> kvModifyList = null;
            ArrayList<StringProfileRecord> kvStrAddList = null;
            ArrayList<StringProfileRecord> kvStrDelList = null;

            Iterator iterator = diff.iterator();

            while(iterator.hasNext()) {
                TagRequest operation = (TagRequest)iterator.next();
                if (operation != null) {
                    if (operation.response instanceof IndexedProfileRecord) {
                        IndexedProfileRecord indexedProfileRecord = (IndexedProfileRecord)operation.response;
                        if (kvModifyList == null) {
                            kvModifyList = new ArrayList();
                        }

                        kvModifyList.add(indexedProfileRecord);
                    }

                    if (operation.response instanceof StringProfileRecord) {
                        StringProfileRecord stringProfileRecord = (StringProfileRecord)operation.response;
                        // A string record with an empty value goes to the delete list and any
                        // other value to the add list, so setting a string key to the empty string
                        // reaches the uploader as a deletion.
                        if (stringProfileRecord.stringValue.equals("")) {
                            if (kvStrDelList == null) {
                                kvStrDelList = new ArrayList();
                            }

                            kvStrDelList.add(stringProfileRecord);
                        } else {
                            if (kvStrAddList == null) {
                                kvStrAddList = new ArrayList();
                            }

                            kvStrAddList.add(stringProfileRecord);
                        }
                    }
                }
            }

            if (kvModifyList != null && kvModifyList.size() > 0) {
                Log.i("TMF_ProfileKVService", "profileUpload|kvModifyList size:" + kvModifyList.size());
                ProfileUploader.getInstance().enqueueProfile(3, 3, kvModifyList);
            }

            if (kvStrAddList != null && kvStrAddList.size() > 0) {
                Log.i("TMF_ProfileKVService", "profileUpload|kvStrAddList size:" + kvStrAddList.size());
                ProfileUploader.getInstance().enqueueProfile(10, 1, kvStrAddList);
            }

            if (kvStrDelList != null && kvStrDelList.size() > 0) {
                Log.i("TMF_ProfileKVService", "profileUpload|kvStrDelList size:" + kvStrDelList.size());
                ProfileUploader.getInstance().enqueueProfile(10, 2, kvStrDelList);
            }
        } else {
            Log.w("TMF_ProfileKVService", "profileUpload|diff == null || diff.size() <= 0");
        }
    }

    /**
     * Reads the cache first, then the disk store; a disk hit is put into the cache so the next
     * read skips the disk, and the default comes back only when neither has the key. The other
     * int-keyed getters follow the same path, each returning its own value field.
     */
    public boolean getKVProfileBool(int key, boolean defaultValue) {
        IndexedProfileRecord record = this.getIndexedRecord(key);
        if (record != null) {
            return record.boolValue;
        } else {
            record = ProfileDiskStore.getInstance().getIndexedRecord(key);
            if (record == null) {
                return defaultValue;
            } else {
                this.putIndexedRecord(record);
                return record.boolValue;
            }
        }
    }

    public int getKVProfileInt(int key, int defaultValue) {
        IndexedProfileRecord record = this.getIndexedRecord(key);
        if (record != null) {
            return record.intValue;
        } else {
            record = ProfileDiskStore.getInstance().getIndexedRecord(key);
            if (record == null) {
                return defaultValue;
            } else {
                this.putIndexedRecord(record);
                return record.intValue;
            }
        }
    }

    public long getKVProfileLong(int key, long defaultValue) {
        IndexedProfileRecord record = this.getIndexedRecord(key);
        if (record != null) {
            return record.longValue;
        } else {
            record = ProfileDiskStore.getInstance().getIndexedRecord(key);
            if (record == null) {
                return defaultValue;
            } else {
                this.putIndexedRecord(record);
                return record.longValue;
            }
        }
    }

    public String getKVProfileString(int key, String defaultValue) {
        IndexedProfileRecord record = this.getIndexedRecord(key);
        if (record != null) {
            return record.stringValue;
        } else {
            record = ProfileDiskStore.getInstance().getIndexedRecord(key);
            if (record == null) {
                return defaultValue;
            } else {
                this.putIndexedRecord(record);
                return record.stringValue;
            }
        }
    }

    /**
     * Same cache-then-disk path for string keys, using stringCache and ProfileDiskStore.findEntry.
     */
    public String getKVProfileString(String key, String defaultValue) {
        StringProfileRecord record = this.getStringRecord(key);
        if (record != null) {
            return record.stringValue;
        } else {
            record = ProfileDiskStore.getInstance().findEntry(key);
            if (record == null) {
                return defaultValue;
            } else {
                this.putStringRecord(record);
                return record.stringValue;
            }
        }
    }


    public void setKVProfileBool(int key, boolean value) {
        // Using !value as the default makes a missing key read as different from value, so the
        // first set of a key is queued, while a set equal to the stored value queues nothing.
        boolean current = this.getKVProfileBool(key, !value);
        if (current != value) {
            this.queueSetAsync(5, key, value, 0, 0L, null, null, (short)0);
        }
    }


    public void setKVProfileInt(int key, int value) {
        // value + 1 can never equal value, even when it wraps at Integer.MAX_VALUE. Example:
        // setting 7 on a missing key reads back the default 8, which differs, so the set is
        // queued.
        int current = this.getKVProfileInt(key, value + 1);
        if (current != value) {
            this.queueSetAsync(1, key, false, value, 0L, null, null, (short)0);
        }
    }

    public void setKVProfileLong(int key, long value) {
        // Same rule for long: the default value + 1L always differs from value.
        long current = this.getKVProfileLong(key, value + 1L);
        if (current != value) {
            this.queueSetAsync(2, key, false, 0, value, null, null, (short)0);
        }
    }


    public void setKVProfileString(int key, String value) {
        // A null value is ignored; value + "1" is a default that cannot equal value, so a missing
        // key leads to a queued set.
        if (value != null) {
            String current = this.getKVProfileString(key, value + "1");
            if (!value.equals(current)) {
                this.queueSetAsync(3, key, false, 0, 0L, value, null, (short)0);
            }
        }
    }


    /**
     * Goes through queueStringSet, so the change is cached in stringCache and uploaded with the
     * string add or delete list.
     */
    public void setKVProfileString(String key, String value) {
        if (value != null) {
            String current = this.getKVProfileString(key, value + "1");
            if (!value.equals(current)) {
                this.queueStringSet(key, value);
            }
        }
    }

    /**
     * Holder idiom: the instance is created when this class is first initialised, which happens on
     * the first getInstance call.
     */
    public static class InstanceHolder {
        private static KvProfileService instance = new KvProfileService();

        public static KvProfileService getInstance() {
            return instance;
        }
    }
}
