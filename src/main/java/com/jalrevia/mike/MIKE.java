package com.jalrevia.mike;

/**
 * The initialization of M.I.K.E. 
 * handles the functions of ear, hand, mouth and brain
 */
public class MIKE
{ 
    public static void main(String[] args) throws Exception
    {
        Ear ear = new Ear();
        Hand hand = new Hand("M.I.K.E.");
        Mouth mouth = new Mouth();
        Brain brain = new Brain(ear, hand, mouth);
        // think never returns; the process ends through System.exit or by closing the window.
        brain.think();
    }
}
