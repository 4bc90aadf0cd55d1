/*
 * Queues announcement texts for text-to-speech and speaks them one at a time. addText enqueues a
 * text only while the car is not parked, skipping texts already queued, and then calls speechNext.
 * speechNext speaks the first waiting item only if no item is marked speaking and voice reports
 * are on. Each item's id doubles as its utterance id: on done or error, the item is removed one
 * second later through MainHandler, the next item starts, and the listener fires once the list is
 * empty. onInit sets the language from the current locale, records whether the country is JP, and
 * retries the queued items.
 */
package com.torrorix.tpms.managers;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.Toast;

import com.torrorix.tpms.dataModels.SpeechItem;
import com.torrorix.tpms.tools.ContextVal;
import com.torrorix.tpms.tools.LanguageHelper;
import com.torrorix.tpms.tools.MainHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class SpeechManager implements TextToSpeech.OnInitListener {
    private TextToSpeech textToSpeech;
    /**
     * Holds items in insertion order; speechNext starts an item only while none is flagged as
     * speaking, so at most one item carries the flag.
     */
    private List<SpeechItem> speechItems;
    /**
     * The field is volatile so that the double-checked creation in getInstance publishes the
     * instance safely.
     */
    private static volatile SpeechManager singleton;

    public static SpeechManager getInstance() {
        if (SpeechManager.singleton == null) {
            synchronized (SpeechManager.class) {
                if (SpeechManager.singleton == null) {
                    SpeechManager.singleton = new SpeechManager();
                }
            }
        }

        return SpeechManager.singleton;
    }

    /**
     * This method does nothing; the engine is created in the constructor, so the first getInstance
     * call is what starts initialization.
     */
    public void setup() {

    }

    SpeechManager() {
        speechItems = new ArrayList<SpeechItem>();
        Context context = ContextVal.getAppContext();
        // The engine initializes asynchronously and reports back through onInit; until then, speak
        // attempts in speechNext are not expected to succeed.
        textToSpeech = new TextToSpeech(context, this);
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
                Log.d("speech","onStart");
            }

            @Override
            public void onDone(final String s) {
                Log.d("speech","onDone");
                // The finished item keeps its speaking flag during the 1000 ms delay, so new
                // addText calls in that window queue text but start nothing, which leaves a
                // one-second gap between announcements.
                MainHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SpeechManager.this.finishedSpeech(s);
                    }
                }, 1000);
            }

            @Override
            public void onError(String s) {
                Log.d("speech","onError");
                // A failed item is dropped like a finished one, so the queue moves on.
                onDone(s);
            }
        });
        textToSpeech.setPitch(0f);
        textToSpeech.setSpeechRate(1.0f);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            Context context = ContextVal.getContext();
            Locale locale = LanguageHelper.getCurentLocal(context);
            // A country code of "JP" sets isJpan to true and any other code sets it to false; a
            // failed init leaves the flag unchanged.
            if (locale.getCountry().equals("JP")) {
                SettingManager.getInstance().isJpan = true;
            } else {
                SettingManager.getInstance().isJpan = false;
            }

            int result = textToSpeech.setLanguage(locale);
            // When the language is missing or unsupported, only a toast is shown and the queue is
            // not restarted from here.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(context, "数据丢失或不支持", Toast.LENGTH_LONG).show();
            } else {
                this.startSpeech();
            }
        } else {
            Log.d("TTS", "Initilization Failed!");
        }
    }

    public void addText(String text, int tire_id) {
        // While the car is parked, the text is dropped outright rather than kept for later.
        boolean isCarPark = SettingManager.getInstance().getIsCarPark();
        if (!isCarPark) {
            // A repeated text is not added again, but speechNext still runs, so a repeat call can
            // start an item that is waiting.
            if (!this.isContainText(text)) {
                SpeechItem item = new SpeechItem();
                item.isSpeaking = false;
                item.text = text;
                item.tire_id = tire_id;
                item.itemId = UUID.randomUUID().toString();
                speechItems.add(item);
            }

            this.speechNext();
        }
    }

    private boolean isContainText(String text) {
        boolean value = false;
        for (int i = 0; i < speechItems.size(); i++) {
            SpeechItem item = speechItems.get(i);
            if (item.text.equals(text)) {
                value = true;
                break;
            }
        }

        return value;
    }

    /**
     * Tells callers whether any item for the given tire is still waiting or being spoken.
     */
    public boolean isContainTire(int tire_id) {
        boolean value = false;
        for (int i = 0; i < speechItems.size(); i++) {
            SpeechItem item = speechItems.get(i);
            if (item.tire_id == tire_id) {
                value = true;
                break;
            }
        }

        return value;
    }

    private void startSpeech() {
        for (int i = 0; i < speechItems.size(); i++) {
            SpeechItem speechItem = speechItems.get(i);
            if (speechItem.isSpeaking) {
                // Clears flags set by attempts made before initialization finished, so those items
                // can be started again.
                speechItem.isSpeaking = false;
            }
        }

        this.speechNext();
    }

    private void speechNext() {
        SpeechItem targetSpeechItem = null;
        // Picks the first item not flagged as speaking; isSpeaking() below then stops it from
        // starting while another item is active.
        for (int i = 0; i < speechItems.size(); i++) {
            SpeechItem speechItem = speechItems.get(i);
            if (!speechItem.isSpeaking) {
                targetSpeechItem = speechItem;
                break;
            }
        }

        // The item was chosen before this check, but without an engine nothing is spoken.
        if (textToSpeech == null) {
            return;
        }

        if (targetSpeechItem != null && !this.isSpeaking() && TireSettingManager.getInstance().getIsOpenVoiceReport()) {
            // The item id is the utterance id, so onDone can find and remove this item. An item
            // the engine refuses stays waiting, since no completion will come for it.
            int result = textToSpeech.speak(targetSpeechItem.text, TextToSpeech.QUEUE_FLUSH, null, targetSpeechItem.itemId);
            targetSpeechItem.isSpeaking = result == TextToSpeech.SUCCESS;
        }
    }

    private boolean isSpeaking() {
        boolean value = false;
        for (int i = 0; i < speechItems.size(); i++) {
            SpeechItem speechItem = speechItems.get(i);
            if (speechItem.isSpeaking) {
                value = true;
                break;
            }
        }

        return value;
    }

    /**
     * Returns -1 when no item has the id, for example when resetAndStop cleared the list before a
     * delayed completion ran.
     */
    private int indexOfSpeechText(String itemId) {
        int index = -1;
        for (int i = 0; i < speechItems.size(); i++) {
            SpeechItem item = speechItems.get(i);
            if (item.itemId.equals(itemId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void finishedSpeech(String itemId) {
        int index = this.indexOfSpeechText(itemId);
        if (index != -1) {
            speechItems.remove(index);
        }
        // Traced with items A and B: when A finishes it is removed and B is spoken; when B
        // finishes the list is empty and onFinishedAllSpeech fires.
        if (speechItems.size() > 0) {
            this.speechNext();
        } else {
            //播放完成
            if (this.listener != null) {
                this.listener.onFinishedAllSpeech();
            }
        }
    }

    /**
     * A single optional listener; when it is null, finishing the queue notifies no one.
     */
    public SpeechManagerListener listener;
    public interface SpeechManagerListener {
        void onFinishedAllSpeech();
    }

    /**
     * Empties the queue and stops the engine without calling the listener; a completion that is
     * already posted finds no item and, with the list empty, then notifies the listener.
     */
    public void resetAndStop() {
        this.speechItems.clear();
        textToSpeech.stop();
    }
}
