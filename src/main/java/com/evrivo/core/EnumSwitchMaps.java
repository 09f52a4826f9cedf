/*
 * Holds lookup tables from the ordinals of StartThread.Error and SearchQueryAbstract.SearchType to
 * case numbers starting at 1, so a switch over these enums can index an int array. Slots that are
 * never assigned keep the default 0. Each assignment sits in its own try block catching
 * NoSuchFieldError, so a constant missing at run time leaves only its own slot at 0 and class
 * initialization still completes.
 */
package com.evrivo.core;

import com.evrivo.core.search.SearchQueryAbstract;

final class EnumSwitchMaps
{
  /**
   * Sized from values().length, so every ordinal has a slot; e.g. the slot at ERROR_JNI's ordinal
   * receives 3.
   */
  static final int[] $SwitchMap$com$evrivo$core$StartThread$Error = new int[StartThread.Error.values().length];
  /**
   * Left unassigned here and created in the static block, after the Error table has been filled.
   */
  static final int[] $SwitchMap$com$evrivo$core$search$SearchQueryAbstract$SearchType;

  static
  {
    try
    {
      $SwitchMap$com$evrivo$core$StartThread$Error[StartThread.Error.ERROR_COMMON.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError1)
    {
    }
    try
    {
      $SwitchMap$com$evrivo$core$StartThread$Error[StartThread.Error.ERROR_NO.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError2)
    {
    }
    try
    {
      $SwitchMap$com$evrivo$core$StartThread$Error[StartThread.Error.ERROR_JNI.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError3)
    {
    }
    $SwitchMap$com$evrivo$core$search$SearchQueryAbstract$SearchType = new int[SearchQueryAbstract.SearchType.values().length];
    try
    {
      // WILL_CARD through FULL_TEXT receive 1 to 5 in the order they are assigned below.
      $SwitchMap$com$evrivo$core$search$SearchQueryAbstract$SearchType[SearchQueryAbstract.SearchType.WILL_CARD.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError4)
    {
    }
    try
    {
      $SwitchMap$com$evrivo$core$search$SearchQueryAbstract$SearchType[SearchQueryAbstract.SearchType.FUZZY.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError5)
    {
    }
    try
    {
      $SwitchMap$com$evrivo$core$search$SearchQueryAbstract$SearchType[SearchQueryAbstract.SearchType.ANAGRAM.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError6)
    {
    }
    try
    {
      $SwitchMap$com$evrivo$core$search$SearchQueryAbstract$SearchType[SearchQueryAbstract.SearchType.SPELLING.ordinal()] = 4;
    }
    catch (NoSuchFieldError localNoSuchFieldError7)
    {
    }
    try
    {
      $SwitchMap$com$evrivo$core$search$SearchQueryAbstract$SearchType[SearchQueryAbstract.SearchType.FULL_TEXT.ordinal()] = 5;
    }
    catch (NoSuchFieldError localNoSuchFieldError8)
    {
    }
  }
}
