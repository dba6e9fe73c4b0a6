package com.jalrevia.mike;

import com.sun.speech.freetts.Voice;
import com.sun.speech.freetts.VoiceManager;

/**
 * The Mouth of our Virtual Assistant
 * says each sentence aloud on the default audio output with the FreeTTS voice kevin16.
 */
public class Mouth
{
    private final Voice voice;

    public Mouth()
    {
        System.setProperty("freetts.voices", "com.sun.speech.freetts.en.us.cmu_us_kal.KevinVoiceDirectory");
        voice = VoiceManager.getInstance().getVoice("kevin16");
        voice.allocate();
    }
    /**
     * Returns when the sentence has been said.
     */
    public void speak(String sentence)
    {
        voice.speak(sentence);
    }
}
