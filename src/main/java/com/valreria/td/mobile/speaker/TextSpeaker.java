/*
 * Wraps Android TextToSpeech as a single shared instance that speaks text for the AIR app and
 * reports status back as AIR events. The constructor starts engine initialization asynchronously.
 * speak records the latest text and a rising id, and plays the text at once only if initialization
 * has finished; otherwise onInit plays the stored text later. Status goes back through post as
 * "event:value" strings: "speakInit:Success" or "speakInit:Error", and "speakEnd:<id>" when an
 * utterance finishes.
 */
package com.valreria.td.mobile.speaker;

import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.valreria.td.mobile.AIR;

import java.util.HashMap;
import java.util.Locale;

public class TextSpeaker implements TextToSpeech.OnUtteranceCompletedListener{
    private static final String TAG = "TextSpeaker";
    /**
     * getCurrent creates this lazily; AIR.getFREContext() must already be set, because the
     * constructor uses its activity.
     */
    private static TextSpeaker speaker;
    private TextToSpeech tts;
    private String text;
    private boolean initialized;
    private int id;

    public static TextSpeaker getCurrent() {
        if(speaker == null) {
            speaker = new TextSpeaker();
        }
        return speaker;
    }

    public TextSpeaker() {
        tts = new TextToSpeech(AIR.getFREContext().getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                switch (status) {
                    case TextToSpeech.SUCCESS:
                        Log.i(TAG, "Success when init text to speech.");
                        // Setting initialized before play makes later speak calls go straight to
                        // play.
                        initialized = true;
                        tts.setLanguage(Locale.ENGLISH);
                        tts.setOnUtteranceCompletedListener(TextSpeaker.this);
                        post("speakInit", "Success");
                        // Plays the text stored by the latest speak call made before
                        // initialization; if no such call was made, text is null and nothing
                        // plays.
                        play(text);
                        break;
                    case TextToSpeech.ERROR:
                        post("speakInit", "Error");
                        break;
                }
            }
        });

        id = 0;
    }

    /*
     * 播放文字，如果初始化成功会立即播放，否则会排队在初始化完成时播放。
     * 只会播放最后一次调用所传入的文本。
     * 播放结束后会在AIR系统中抛出speakEnd事件。
     * @Return: 返回带ID的字符串，播放失败时返回空字符串 (String)
     */
    public String speak(String text) {
        this.text = text;
        // The id counts calls, so the third speak returns "3" and that utterance later ends with
        // "speakEnd:3".
        id += 1;
        if(!initialized) {
            // Before initialization the id is returned even though playback is deferred.
            return "" + id;
        }
        return (play(text) ? "" + id : "");
    }

    /*
     * 如果正在播放音频，先结束播放。
     * 传入参数为空时返回false，否则播放传入文本并返回true。
     */
    private boolean play(String text) {
        if(tts.isSpeaking()) {
            tts.stop();
        }

        if(text != null && text.length() > 0) {
            HashMap<String, String> myHashRender = new HashMap<String, String>();
            // Speech is routed to the alarm audio stream.
            myHashRender.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_ALARM));
            // The utterance id links the completion callback to the id that speak returned.
            myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + id);

            // QUEUE_FLUSH drops anything still queued, so only the newest text plays.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, myHashRender);
            return true;
        }

        return false;
    }

    /*
     * 在AIR系统中抛出"speakEnd"事件。
     */
    @Override
    public void onUtteranceCompleted(String s) {
        post("speakEnd", s);
    }

    private void post(String event, String value) {
        AIR.dispatchEvent(TextSpeakerExtension.PREFIX + "post", event + ":" + value);
    }
}
