/*
 * Adds nothing to the base block and has only the implicit constructor.
 */
package com.evrivo.translation.blocks;

public class UrlBlock extends BaseBlockAbstract {

}
