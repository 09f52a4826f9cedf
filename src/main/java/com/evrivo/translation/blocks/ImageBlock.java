package com.evrivo.translation.blocks;

public class ImageBlock extends BaseBlockAbstract {

    public String altText;
    public String imageUrl = null;
    public int width = 0;
    public int height = 0;
    /**
     * Defaults of -1, unlike the 0 defaults of the other size and offset fields.
     */
    public int anchorX = -1;
    public int anchorY = -1;

    public int originalWidth = 0;
    public int originalHeight = 0;

    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * For a picture from an image base: the base id and the list index passed to getImageData.
     */
    public int paddingLeft = 0;
    public int paddingTop = 0;
    public int scaledWidth = 0;
    public int scaledHeight = 0;
    public boolean inline = false;

    /**
     * Passes null text, so length starts at 0.
     */
    public ImageBlock(int start, StyledBlockType type) {
        super(start, null, type);
    }
}
