/*
 * Adds playback and source fields to the base block; url and format start null, and length starts
 * at 0.
 */
package com.evrivo.translation.blocks;

public class SoundBlock extends BaseBlockAbstract {
    
    public int duration = 0;
    public int volume = 0;
    public boolean autoplay = false;
    public String url;
    public String format;
    public int soundIndex;

    public SoundBlock(int start, StyledBlockType type) {
        super(start, null, type);
    }
}
