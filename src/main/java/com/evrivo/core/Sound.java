/*
 * Declares the empty nested classes Player and SoundBase.
 */
package com.evrivo.core;

public class Sound {

    public static class Player {
    }

    public static class SoundBase {
    }
}
