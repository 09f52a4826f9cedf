/*
 * Declares an empty interface with no methods.
 */
package com.evrivo.translation;

public abstract interface ITranslationProgress
{
}
