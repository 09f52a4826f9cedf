package com.evrivo.translation.blocks;

/**
 * Block for introducing certain UI elements to the application
 */
public class UiElementBlock extends BaseBlockAbstract {
}
