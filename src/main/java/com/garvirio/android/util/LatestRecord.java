/*
 * Keeps one shared, lazily created log of the last 50 category visits, oldest first. record()
 * appends a time-stamped visit and drops the oldest once 50 are held. toString() merges the queue
 * by catId and renders it as a JSON array of visit time, count and id, or null when nothing was
 * recorded.
 */
package com.garvirio.android.util;

import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class LatestRecord {
    private static final ILogger logger = LoggerFactory.getLogger("LatestRecord");
    /**
     * Cap on queued visits. Once 50 are held, the head is polled before each add, so the size
     * stays at 50.
     */
    private final int mTotalNum = 50;
    private static LatestRecord mLatestRecord = null;

    private Queue<Record> mRecord;

    private LatestRecord() {
        // ArrayBlockingQueue need init capacity, LinkedList not need;
        mRecord = new LinkedList<Record>();
    }

    public static LatestRecord getInstance() {
        if (mLatestRecord == null) {
            mLatestRecord = new LatestRecord();
        }

        return mLatestRecord;
    }

    /**
     * Returns false only for a null or empty id. Any other id returns true, even when a catch
     * branch ran.
     */
    public boolean record(String catId) {
        if (catId == null || catId.length() == 0) {
            return false;
        }
        Record record = new Record(catId);

        try {
            if (mRecord.size() < mTotalNum) {
                mRecord.add(record);
            } else {
                mRecord.poll();
                mRecord.add(record);
            }
        } catch (IllegalStateException e) {
            logger.w("Item " + catId + " cannot be added at this time due to capacity restrictions");
        } catch (NullPointerException e) {
            logger.w("Item " + catId + " is null");
        }

        return true;
    }

    @Override
    public String toString() {
        // Stays null when the queue is empty, so callers get null rather than an empty array.
        String ret = null;

        if (!mRecord.isEmpty()) {
            HashMap<String, Record> records = parse();
            StringBuffer sb = new StringBuffer("[");
            // Entries come out in HashMap iteration order, not in visit order.
            for (Record record : records.values()) {
                sb.append(String.format("{\"visitTime\":%d,\"times\":%d,\"catId\":\"%s\"},",
                        record.visitTime, record.times, record.catId));
            }
            // The map has at least one entry here, so the last character is the comma after the
            // final object and becomes the closing bracket; one visit yields [{...}].
            sb.setCharAt(sb.length() - 1, ']');
            ret = sb.toString();
        }
        return ret;
    }

    /**
     * Merges visits by catId into copies, so the queued Records stay as they were: each id's copy
     * gets the latest visitTime and counts its visits in times.
     */
    private HashMap<String, Record> parse() {
        HashMap<String, Record> records = new HashMap<String, Record>();

        for (Record r_new : mRecord) {
            if (records.containsKey(r_new.catId)) {
                Record r_old = records.get(r_new.catId);
                // The queue runs from oldest to newest, so the later time wins: visits a, b, a
                // give a's copy times 2 and the second visit's time.
                r_old.visitTime = r_new.visitTime;
                r_old.times++;
            } else {
                Record r_copy = new Record(r_new.catId);
                r_copy.visitTime = r_new.visitTime;
                records.put(r_new.catId, r_copy);
            }
        }

        return records;
    }

    private class Record {
        String catId;
        long visitTime;
        int times;

        public Record(String catId) {
            this.catId = catId;
            visitTime = System.currentTimeMillis();
            times = 1;
            logger.d("new a record category " + catId + " at " + visitTime);
        }
    }
}
