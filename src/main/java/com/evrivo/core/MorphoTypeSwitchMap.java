/*
 * Maps TypeMorpho ordinals to switch case numbers: 1 for inflected forms, 2 for base forms, 0 for
 * any other. Each assignment catches NoSuchFieldError, so a missing constant leaves only its own
 * slot at 0.
 */
package com.evrivo.core;

final class MorphoTypeSwitchMap
{
  static final int[] $SwitchMap$com$evrivo$core$MorphoOALDHelper$TypeMorpho = new int[MorphoOALDHelper.TypeMorpho.values().length];

  static
  {
    try
    {
      $SwitchMap$com$evrivo$core$MorphoOALDHelper$TypeMorpho[MorphoOALDHelper.TypeMorpho.TYPE_INFLECTED_FORMS.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError1)
    {
    }
    try
    {
      $SwitchMap$com$evrivo$core$MorphoOALDHelper$TypeMorpho[MorphoOALDHelper.TypeMorpho.TYPE_BASE_FORMS.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError2)
    {
    }
  }
}
