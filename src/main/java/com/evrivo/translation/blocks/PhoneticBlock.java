/*
 * Carries only the base fields; the no-arg constructor leaves type and text null.
 */
package com.evrivo.translation.blocks;

public class PhoneticBlock extends BaseBlockAbstract {

    public PhoneticBlock() {
	}
}
