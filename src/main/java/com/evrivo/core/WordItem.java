/*
 * Holds one word-list entry: its text, display forms, list type, rank or page number, direction,
 * flags and article details. Most setters go through checkMutable, which throws when the item is
 * locked, but translation, visibility, selection, baseForm, display word and the article details
 * can still change on a locked item. equals and hashCode base identity on rank or pageNumber,
 * chosen by listType, together with text, level, weight and direction. Java serialization writes
 * the non-transient fields by default, and writeObject and readObject add direction and
 * sourceListType by hand.
 */
package com.evrivo.core;

import com.evrivo.wrappers.engine.JNIEngine;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holder for searched word
 */
public class WordItem implements Serializable{
	/**
	 * Changing this value makes items serialized with the old value fail to deserialize with
	 * InvalidClassException.
	 */
	public static final long serialVersionUID = 1L;

	/**
	 * Starts at -1 until setIndex is called, and getIndex returns it as stored.
	 */
	private int index = -1;
	private int position;
	private String text;
	private String displayWord;
	private boolean expanded;
	private String baseForm;
	private int level;
	private int count;
	/**
	 * Marked transient, but writeObject still saves it as its ordinal and readObject restores it.
	 */
	private transient JNIEngine.eWordListType sourceListType;
	private int pageNumber;
	private boolean starred = false;
	private String translation = null;
	/**
	 * Marked transient; writeObject stores it as its from and to language codes and readObject
	 * rebuilds it from them.
	 */
	private transient Direction direction;
	private ArrayList alternatives;
	/**
	 * Not transient, so default serialization stores it; equals and hashCode both branch on it.
	 */
	private JNIEngine.eWordListType listType;
	private int rank;
	private boolean phrase;
	private boolean abbreviation;
	/**
	 * Transient fields get no initializers during deserialization, so a deserialized item has
	 * visible and selected false and highlighted false.
	 */
	private transient boolean visible = true;
	private int weight;
	private transient boolean needsRefresh;
	private transient boolean highlighted;
	private transient boolean selected = false;

	/**
	 * Article details with unguarded setters; they are serialized and taken over by the copy
	 * constructor.
	 */
	private String pronunciation;
	private String example;
	private String usage;
	private String note;
	private String source;

	/**
	 * Serialized and copied; markCompleted and markDismissed set them, and no method shown resets
	 * them.
	 */
	private boolean completed = false;
	private boolean dismissed = false;
	private transient boolean toggleableContent;
	// Formatting switches of the article; nothing in the app turns them on.
	private transient boolean linkDetection;
	private transient boolean textMerge;
	private transient boolean fullMode;
	private transient boolean hiding;

	/**
	 * Сделать WordItem immutable, для защиты от изменений.
	 */
	private transient boolean locked;
	
	/**
	 * Transient and left out of the copy constructor, so copies and deserialized items have no
	 * morpho state.
	 */
	private transient MorphoState morphoState;
	
	/**
	 * Leaves index at -1, visible true, starred and selected false, and every other field at its
	 * default.
	 */
	public WordItem() {
		
	}
	
	/**
	 * Makes a shallow copy
	 * @param item
	 */
	public WordItem(WordItem item) {
		// locked, morphoState, toggleableContent, linkDetection, textMerge, fullMode and hiding
		// are not taken over, so the copy starts unlocked. alternatives is the same list object,
		// so a change to that list shows in both items.
		this.index = item.index;
		this.position = item.position;
		this.text = item.text;
		this.displayWord = item.displayWord;
		this.expanded = item.expanded;
		this.level = item.level;
		this.count = item.count;
		this.sourceListType = item.sourceListType;
		this.pageNumber = item.pageNumber;
		this.starred = item.starred;
		this.translation = item.translation;
		this.direction = item.direction;
		this.alternatives = item.alternatives;
		this.listType = item.listType;
		this.rank = item.rank;
		this.phrase = item.phrase;
		this.abbreviation = item.abbreviation;
		this.visible = item.visible;
		this.weight = item.weight;
		this.rank = item.rank;
		this.needsRefresh = item.needsRefresh;
		this.highlighted = item.highlighted;
		this.selected = item.selected;
		
		this.pronunciation = item.pronunciation;
		this.example = item.example;
		this.usage = item.usage;
		this.note = item.note;
		this.baseForm = item.baseForm;
		this.source = item.source;
		this.completed = item.completed;
		this.dismissed = item.dismissed;
	}
	
	/**
	 * Throws if the item is locked against changes
	 */
	private void checkMutable() {
		// Each guarded setter calls this before assigning, so on a locked item the throw leaves
		// the field unchanged.
		if (locked)
			throw new IllegalArgumentException();
	}
	
	public final JNIEngine.eWordListType getListType() {
		return listType;
	}

	public final void setListType(JNIEngine.eWordListType listType) {
		checkMutable();
		this.listType = listType;
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		checkMutable();
		this.text = text;
	}
	
	/**
	 * A RegularSearch item is compared by rank and any other list type by pageNumber, so the two
	 * kinds can be matched against each other.
	 */
	public boolean equals (Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (getClass() != o.getClass()) return false;
		
		WordItem item = (WordItem) o;
		
		//compare rank or page number depending on list type
		if (listType == JNIEngine.eWordListType.eWordListType_RegularSearch) {
			// Example: a RegularSearch item with rank 12 matches an item of another list type with
			// pageNumber 12, provided the later checks also pass.
			if (item.listType == JNIEngine.eWordListType.eWordListType_RegularSearch) {
				if (rank != item.rank) return false;
			} else {
				if (rank != item.pageNumber) return false;
			}
		} else {
			if (item.listType == JNIEngine.eWordListType.eWordListType_RegularSearch) {
				if (pageNumber != item.rank) return false;
			} else {
				if (pageNumber != item.pageNumber) return false;
			}
		}
		
		// After the rank or page check, weight, level, direction, text and baseForm must also
		// match; for the object fields, null matches only null.
		if (weight != item.weight) return false;
		if (level != item.level) return false;
		if (direction == null) {
			if (item.direction != null) return false;
		} else {
			if (!direction.equals(item.direction)) return false;
		}
		if (text == null) {
			if (item.text != null) return false;
		} else {
			if (!text.equals(item.text)) return false;
		}
		if (baseForm == null) {
			if (item.baseForm != null) return false;
		} else {
			if (!baseForm.equals(item.baseForm)) return false;
		}
		
		return true;
	}

	public String toString () {
		return super.toString();
	}

	/**
	 * direction is hashed through its toString; rank or pageNumber as equals compares them.
	 */
	public int hashCode () {
		final int prime = 31;
		int result = 1;
	    // The choice between rank and pageNumber follows this item's own listType, and baseForm is
	    // not hashed. Example: a RegularSearch item with rank 12, null text, level 0, weight 0 and
	    // null direction gives 43, 1333, 41323, 1281013 and finally 39711403.
	    result = prime * result + (listType == JNIEngine.eWordListType.eWordListType_RegularSearch ? rank : pageNumber);
	    result = prime * result + ((text == null) ? 0 : text.hashCode());
	    result = prime * result + level;
		result = prime * result + weight;
		result = prime * result + ((direction == null) ? 0 : direction.toString().hashCode());
	    return result;
	}

	public final boolean isStarred() {
		return starred;
	}

	public final void setStarred(boolean starred) {
		checkMutable();
		this.starred = starred;
	}

	public final String getTranslation() {
		return translation;
	}

	/**
	 * Not guarded by checkMutable, so the translation can be set on a locked item.
	 */
	public final void setTranslation(String translation) {
		this.translation = translation;
	}

	public final Direction getDirection() {
		return direction;
	}

	public final void setDirection(Direction direction) {
		checkMutable();
		this.direction = direction;
	}

	public final void setAlternatives(ArrayList alternatives) {
		checkMutable();
		this.alternatives = alternatives;
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		checkMutable();
		this.count = count;
	}
	
	/**
	 * The direction is written as its from and to language codes, with -1 when it is null, followed
	 * by the ordinal of sourceListType or -1. readObject must read these three ints in the same
	 * order.
	 */
	private void writeObject (ObjectOutputStream stream) throws IOException {
		// defaultWriteObject runs first, so the three extra ints follow the regular fields in the
		// stream.
		stream.defaultWriteObject();
		stream.writeInt(direction != null ? direction.getFrom().getCode() : -1);
		stream.writeInt(direction != null ? direction.getTo().getCode() : -1);
		// Stored by ordinal, so reordering the eWordListType constants changes which type a stored
		// item reads back as.
		stream.writeInt(sourceListType != null ? sourceListType.ordinal() : -1);
	}
	
	private void readObject (ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		int from = stream.readInt();
		int to = stream.readInt();
		
		// A -1 in either code gives a null direction. Otherwise a new Direction is built from the
		// two codes in from, to order.
		if (from == -1 || to == -1) {
			direction = null;
		} else {
			direction = new Direction(from, to);
		}
		
		int sourceType = stream.readInt();
		
		if (sourceType != -1) {
			// An ordinal that is not below values().length throws ArrayIndexOutOfBoundsException.
			sourceListType = JNIEngine.eWordListType.values()[sourceType];
		} else {
			sourceListType = null;
		}
	}

	/**
	 * needsRefresh is transient, so a deserialized item starts with it false; the copy constructor
	 * does take it over.
	 */
	public final void markNeedsRefresh() {
		needsRefresh = true;
	}

	public final boolean isHighlighted() {
		return highlighted;
	}

	public final void clearHighlight() {
		highlighted = false;
	}

	public final void setExpanded(boolean expanded) {
		checkMutable();
		this.expanded = expanded;
	}
	
	/**
	 * Guarded by checkMutable, while hasMorphoState and getMorphoState only read the field.
	 */
	public final void setMorphoState(MorphoState state) {
		checkMutable();
		morphoState = state;
	}
	
	public final boolean hasMorphoState() {
		return morphoState != null;
	}
	
	public final MorphoState getMorphoState() {
		return morphoState;
	}

	public final int getWeight() {
		return weight;
	}

	public final void setWeight(int weight) {
		checkMutable();
		this.weight = weight;
	}

	public final int getRank() {
		return rank;
	}

	public final void setRank(int rank) {
		checkMutable();
		this.rank = rank;
	}

	public final boolean isVisible() {
		return visible;
	}

	/**
	 * Unguarded, so visibility can change on a locked item.
	 */
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public final void setPageNumber(int pageNumber) {
		checkMutable();
		this.pageNumber = pageNumber;
	}

	public final void setPhrase(boolean phrase) {
		checkMutable();
		this.phrase = phrase;
	}

	public final boolean isPhrase() {
		return phrase;
	}

	public final void setLevel(int level) {
		checkMutable();
		this.level = level;
	}

	/**
	 * Unguarded even though baseForm takes part in equals, so a locked item's equality can still
	 * change through this setter.
	 */
	public final void setBaseForm(String baseForm) {
		this.baseForm = baseForm;
	}

	public final void setIndex(int index) {
		checkMutable();
		this.index = index;
	}

	public final void setPosition(int position) {
		checkMutable();
		this.position = position;
	}

	public final boolean isLocked() {
		return locked;
	}

	public final JNIEngine.eWordListType getSourceListType() {
		return sourceListType;
	}

	public final void setSourceListType(JNIEngine.eWordListType sourceListType) {
		checkMutable();
		this.sourceListType = sourceListType;
	}

	public final int getPageNumber() {
		return pageNumber;
	}

	public final String getPronunciation() {
		return pronunciation;
	}

	public final void setPronunciation(String pronunciation) {
		this.pronunciation = pronunciation;
	}

	public final String getExample() {
		return example;
	}

	public final void setExample(String example) {
		this.example = example;
	}

	public final void setUsage(String usage) {
		this.usage = usage;
	}

	public final String getNote() {
		return note;
	}

	public final void setNote(String note) {
		this.note = note;
	}

	public final String getSource() {
		return source;
	}

	public final void setSource(String source) {
		this.source = source;
	}

	public final int getIndex() {
		return index;
	}

	public final String getBaseForm() {
		return baseForm;
	}

	public final String getDisplayWord() {
		final String finalWord;
		
		// displayWord wins when it is set; otherwise baseForm is used unless it is null, "*" or
		// empty; otherwise the result is null. Example: with displayWord null, baseForm "go" gives
		// "go" and baseForm "*" gives null.
		if (displayWord != null) {
			finalWord = displayWord;
		} else if (baseForm != null && !baseForm.equals("*") && !baseForm.equals("")){
			finalWord = baseForm;
		} else {
			finalWord = null;
		}
		
		return finalWord;
	}

	/**
	 * Setting null here makes getDisplayWord fall back to baseForm.
	 */
	public final void setDisplayWord(String displayWord) {
		this.displayWord = displayWord;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}	

	public final void markCompleted() {
		completed = true;
	}

	/**
	 * True for an item opened from the word list (see markCompleted).
	 */
	public final boolean isWordMode() {
		return completed;
	}

	/**
	 * toggleableContent is transient and the copy constructor leaves it out, so copies and
	 * deserialized items report false.
	 */
	public final void setHasToggleableContent() {
		toggleableContent = true;
	}

	public final boolean hasHideableElements() {
		return toggleableContent;
	}

	public final boolean isLinkDetectionEnabled() {
		return linkDetection;
	}

	public final boolean isTextMergeEnabled() {
		return textMerge;
	}

	public final boolean isFullMode() {
		return fullMode;
	}

	public final boolean isHidingEnabled() {
		return hiding;
	}

	/**
	 * dismissed is serialized and copied, so the mark survives both.
	 */
	public final void markDismissed() {
		dismissed = true;
	}

	public final boolean isDismissed() {
		return dismissed;
	}
}
