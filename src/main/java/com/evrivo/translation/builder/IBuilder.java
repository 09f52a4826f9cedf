/*
 * Declares no methods; BaseBuilder implements it.
 */
package com.evrivo.translation.builder;

public interface IBuilder {

}
