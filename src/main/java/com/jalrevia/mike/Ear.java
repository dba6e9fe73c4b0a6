package com.jalrevia.mike;

import edu.cmu.sphinx.api.Configuration;
import edu.cmu.sphinx.api.LiveSpeechRecognizer;
import edu.cmu.sphinx.api.SpeechResult;

/**
 * The Ear of our Virtual Assistant
 * listens to the default microphone and turns what it hears into sentences,
 * recognised against the phrases in the grammar grammars/mike.gram.
 */
public class Ear
{
    private final LiveSpeechRecognizer recognizer;

    public Ear() throws Exception
    {
        Configuration configuration = new Configuration();
        configuration.setAcousticModelPath("resource:/edu/cmu/sphinx/models/en-us/en-us");
        configuration.setDictionaryPath("resource:/edu/cmu/sphinx/models/en-us/cmudict-en-us.dict");
        configuration.setGrammarPath("resource:/grammars");
        configuration.setGrammarName("mike");
        configuration.setUseGrammar(true);
        recognizer = new LiveSpeechRecognizer(configuration);
        recognizer.startRecognition(true);
    }
    /**
     * Blocks until the next sentence is heard and returns it in lower case, never null.
     */
    public String getLastSentence()
    {
        SpeechResult result;
        do
        {
            result = recognizer.getResult();
        }
        while(result == null);
        return result.getHypothesis().toLowerCase();
    }
}
