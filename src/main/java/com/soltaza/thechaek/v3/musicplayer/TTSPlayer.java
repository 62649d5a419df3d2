/*
 * Reads a book's text aloud through Android's TextToSpeech, one line of text per utterance, and
 * remembers the line the reader reached for each book ID. The constructor splits the contents on
 * line breaks, and init creates the engine and loads the saved line index from shared preferences.
 * Once the engine is ready, its init callback installs a progress listener. seekTo flushes the
 * speech queue and enqueues a batch of lines, each tagged with its line index as the utterance ID.
 * The listener parses those IDs to track the current line, tops up the queue ahead of playback,
 * and saves the position, with queue indices guarded by queueSync.
 */
package com.soltaza.thechaek.v3.musicplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TTSPlayer implements CustomMediaPlayer {
    public String TAG = "TTSPlayer";
    private float curSpeechRate = 1.0f;
    private TextToSpeech tts;
    /**
     * One entry per line of the book; an entry's index is both the utterance ID sent to the engine
     * and the position saved in preferences and returned by getCurrentPosition.
     */
    private List<String> listWord;
    private final String PREF = "PrefOffset";
    /**
     * idxContent is the line being spoken or to be spoken next, and start() resumes from it;
     * idxQueue is the highest line index already handed to the engine, so refills continue from
     * idxQueue + 1.
     */
    private int idxContent = 0;
    private int idxQueue = 0;
    /**
     * Largest number of lines one seek or one refill enqueues.
     */
    private int queueAddCount = 20;
    Context context;
    int idxCurrent = 0;
    IMusicPlayerCallback callback;
    State mState = State.Retrieving;
    private String bookId;

    // use sync so that multiple threads can add to the queue safely.
    private Object queueSync = new Object();

    public TTSPlayer(final String bookId, String bookContents) {
        this.bookId = bookId;

        listWord = new ArrayList<String>();
        // The pattern accepts both \n and \r\n endings, and blank lines stay as empty entries,
        // which the paragraph methods treat as breaks; for example "a\r\n\r\nb" gives ["a", "",
        // "b"].
        listWord.addAll(Arrays.asList(bookContents.split("\\r?\\n")));

        // for debugging
        for (String s : listWord) {
            Log.d(TAG, s);
        }
    }

    /**
     * Runs once the engine created in init has started; on success it reports EVENT_TYPE_INIT and
     * attaches the callback that advances the position and refills the queue.
     */
    private TextToSpeech.OnInitListener ttsOnInitListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {

                callBackEvent("EVENT_TYPE_INIT");
                int result = TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE;

                // From API 15 on, UtteranceProgressListener is used; older systems only have a
                // completion callback, so the branch below both refills the queue and advances the
                // position when each line finishes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    setListener();
                } else {
                    tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                        @Override
                        public void onUtteranceCompleted(String utteranceId) {
                            Log.e(TAG, "in onInit onDone tts " + utteranceId);
                            // tts.stop() empties the engine queue on pause, and returning here
                            // keeps a late callback from enqueuing lines again or moving the saved
                            // position.
                            if (mState == State.Paused)
                                return;
                            synchronized (queueSync) {
                                int tmpPlayed = Integer.parseInt(utteranceId);
                                int tmpi;
                                {// queue the following lines ahead of playback

                                    tmpi = idxQueue + 1;
                                    int tmpStart = tmpi;
                                    if (tmpPlayed >= idxQueue - 10) { // heuristic for efficient loop walk.
                                        for (; tmpi < tmpStart + queueAddCount && tmpi < listWord.size(); tmpi++) {
                                            idxQueue = tmpi;
                                            String utteranceID = Integer.toString(tmpi);
                                            HashMap<String, String> reqMap = new HashMap<String, String>();
                                            reqMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceID);
                                            tts.speak(listWord.get(tmpi), TextToSpeech.QUEUE_ADD, reqMap);
                                            Log.e(TAG, "in onInit onDone, add tts queue " + utteranceID);
                                        }
                                    }
                                }

                                // When the last line (index size - 1) finishes, the position wraps
                                // to 0 and the state becomes Stopped, so the next start() begins
                                // the book again.
                                idxContent = tmpPlayed + 1;
                                if (idxContent > listWord.size() - 1) {
                                    idxContent = 0;
                                    mState = State.Stopped;
                                }
                            }

                            // The position is stored as a string under the book ID and written
                            // synchronously by commit(); init reads it back with Integer.parseInt.
                            SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(bookId, Integer.toString(idxContent));
                            editor.commit();

                            if (utteranceId.equalsIgnoreCase("done")) {
                                Log.e(TAG, "speak end");
                            }
                        }
                    });
                }
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e(TAG, "Language is not available.");
                }
                tts.setSpeechRate(1.0f);
            } else {
                Log.e(TAG, "Could not initialize TextToSpeech.");
            }
        }
    };

    @Override
    public void init(Context context, final IMusicPlayerCallback callback) {
        this.context = context;
        this.callback = callback;

        // The engine starts asynchronously and reports through ttsOnInitListener, while the saved
        // offset below is read right away so that start() can resume from it.
        tts = new TextToSpeech(context, ttsOnInitListener);

        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String offset = pref.getString(bookId, "0");
        idxContent = Integer.parseInt(offset);
    }

    @Override
    public void setPath(String path) {
    }

    @Override
    public void seekTo(int idx) {
        // Stopping first discards lines still queued from the old position.
        tts.stop();

        if (idx > listWord.size() - 1)
            idx = listWord.size() - 1;

        synchronized (queueSync) {
            // ready work queue
            for (int i = idx; i < queueAddCount + idx; i++) {

                if (i >= listWord.size())
                    break;
                idxQueue = i;
                String utteranceID = Integer.toString(i);
                HashMap<String, String> reqMap = new HashMap<String, String>();
                reqMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceID);
                if (i == idx) {
                    tts.speak(listWord.get(i), TextToSpeech.QUEUE_FLUSH, reqMap);
                    mState = State.Playing;
                } else
                    tts.speak(listWord.get(i), TextToSpeech.QUEUE_ADD, reqMap);
                Log.e(TAG, "in startTts, add tts queue " + utteranceID);
            }
        }
        callBackEvent("EVENT_TYPE_PLAY");

    }

    @Override
    public void start() {
        // Resumes from idxContent, which is either the value restored in init or the line the
        // listener last recorded.
        this.seekTo(idxContent);
    }

    @Override
    public void pause() {
        // Paused is set before stopping so that the listener callbacks, which return early while
        // paused, ignore utterances cut off by the stop.
        mState = State.Paused;
        tts.stop();
        callBackEvent("EVENT_TYPE_PAUSE");
    }

    @Override
    public boolean isPlaying() {
        return mState == State.Playing;
    }

    @Override
    public void reset() {

    }

    @Override
    public void onDestroy() {

        try {
            tts.stop();
            tts.shutdown();
        } catch (Exception e) {

        }
    }

    @Override
    public void stop() {
        mState = State.Stopped;
        tts.stop();
        idxCurrent = 0;
        callBackEvent("EVENT_TYPE_PAUSE");
    }

    @Override
    public void speedUp() {
        try {
            // The rate rises by 0.1 below normal speed and by 0.2 from 1.0 up to 2.0, so 1.0
            // becomes 1.2 and then 1.4; once it reaches 2.0 or more it no longer rises.
            if (curSpeechRate < 1.0f) {
                curSpeechRate += 0.1f;
            } else if (curSpeechRate < 2.0f) {
                curSpeechRate += 0.2f;
            }
            tts.setSpeechRate(curSpeechRate);
            // start() re-seeks to the current line so that the new rate is heard at once instead
            // of after the lines already queued.
            this.start();
        } catch (Exception e) {
        }
        System.out.println("sppedup " + curSpeechRate);
    }

    @Override
    public void speedDown() {
        try {
            // The rate falls by 0.2 while above 1.0 and by 0.1 while above 0.5, and stays put
            // below that.
            if (curSpeechRate > 1.0f) {
                curSpeechRate -= 0.2f;
            } else if (curSpeechRate > 0.5f) {
                curSpeechRate -= 0.1f;
            }
            tts.setSpeechRate(curSpeechRate);
            this.start();
        } catch (Exception e) {

        }
        System.out.println("sppeddown " + curSpeechRate);
    }

    @Override
    public int getDuration() {
        // Duration and position are counted in lines, not milliseconds.
        return listWord.size();
    }

    @Override
    public int getCurrentPosition() {
        return idxContent;
    }

    @Override
    public int getBufferedPosition() {
        return 0;
    }

    @Override
    public boolean isPause() {
        return mState == State.Playing;
    }

    public void callBackEvent(String event) {
        callback.event(event);
    }

    @SuppressLint("NewApi")
    public void setListener() {
        // onStart advances idxContent, refills the queue and saves the offset, while onDone only
        // detects the end of the book.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                Log.d(TAG, "in onInit onStart tts " + utteranceId);
                if (mState == State.Paused)
                    return;
                synchronized (queueSync) {
                    // The utterance ID is the line index set by seekTo or by a refill loop, so
                    // parsing it gives the line now being spoken.
                    idxContent = Integer.parseInt(utteranceId);

                    int tmpi = idxQueue + 1;
                    int tmpStart = tmpi;
                    // This uses the same refill rule as the legacy path, but it is measured when a
                    // line starts rather than when it finishes.
                    if (idxContent >= idxQueue - 10) { // heuristic for efficient loop walk.
                        for (; tmpi < tmpStart + queueAddCount && tmpi < listWord.size(); tmpi++) {
                            idxQueue = tmpi;
                            String utteranceID = Integer.toString(tmpi);
                            HashMap<String, String> reqMap = new HashMap<String, String>();
                            reqMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceID);
                            tts.speak(listWord.get(tmpi), TextToSpeech.QUEUE_ADD, reqMap);
                            Log.e(TAG, "in onInit onStart, add tts queue " + utteranceID);
                        }
                    }
                    Log.d(TAG, "idxContent>>>>:" + idxContent);
                }
                SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(bookId, Integer.toString(idxContent));
                editor.commit();
            }

            @Override
            public void onError(String utteranceId) {
                Log.e(TAG, "error tts " + utteranceId);
            }

            @Override
            public void onDone(String utteranceId) {
                Log.e(TAG, "in onInit onDone tts " + utteranceId);
                if (mState == State.Paused)
                    return;
                // tmp is the line after the finished one; when it is past the last index the book
                // has ended, so the position resets to 0, is saved, and the state becomes Stopped.
                int tmp = Integer.parseInt(utteranceId) + 1;
                if (tmp > listWord.size() - 1) {
                    idxContent = 0;
                    mState = State.Stopped;

                    SharedPreferences pref = context.getSharedPreferences(PREF,
                                Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(bookId, Integer.toString(idxContent));
                    editor.commit();

                    Log.e(TAG, "in onInit onDone, Done and idx is set to 0");

                }

            }
        });
    }

    /**
     * Scans forward from the line after idxContent for the first non-blank line that follows at
     * least one blank or whitespace-only line, and returns -1 if there is none; for ["a", "", "b"]
     * with idxContent 0 it returns 2.
     */
    public int getNextParagraph() {
        boolean isSpace = false;
        for (int i = idxContent + 1; i < listWord.size(); i++) {
            String item = listWord.get(i);
            if (item.trim().equals("") == true) {
                isSpace = true;
            } else if (isSpace == true) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans backward from the line before idxContent and returns the first non-blank line reached
     * after a blank one, which is the last line of the earlier paragraph; for ["a", "b", "", "c"]
     * with idxContent 3 it returns 1.
     */
    public int getPrevParagraph() {
        boolean isSpace = false;
        for (int i = idxContent - 1; i >= 0; i--) {
            String item = listWord.get(i);
            if (item.trim().equals("") == true) {
                isSpace = true;
            } else if (isSpace == true) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void setVolumn(float fValue) {

    }

    public float m_fCurSpeed = 1.0f;

    @Override
    public float getSpeed() {
        return curSpeechRate;
    }

    @Override
    public float setSpeed(float fSpeed) {

        // The previous rate is returned, and re-seeking to idxContent after setting the new rate
        // restarts the current line at the new speed.
        float fCur = curSpeechRate;
        this.m_fCurSpeed = fSpeed;
        curSpeechRate = fSpeed;
        getCurrentPosition();
        tts.stop();
        tts.setSpeechRate(m_fCurSpeed);
        seekTo(idxContent);
        callback.event("EVENT_TYPE_CHG_SPEED");
        return fCur;
    }

    @Override
    public boolean isLoadError() {
        return false;
    }
}
