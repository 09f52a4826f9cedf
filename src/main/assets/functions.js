/*
 * Loaded by every article page (HTMLBuilder). The page itself defines g, l, s, e, MyShowHide,
 * HasHideableElements (which reports to the "evrivo" bridge), ShowAll and HideElements.
 * This file adds word look-up by tap: a tap on plain article text marks the word under the
 * finger and passes it to the "Android" bridge (TranslateImpl.JavaScriptEvrivo.translate) with
 * the class of its styled span ("S" followed by the style index) as the alias.
 */
var evrivoMark = null;

function evrivoIsSeparator(c) {
	return /[\s.,!?;:()\[\]<>~\/"'\u00a0\u00b7\u2019\u2022\u3000-\u3020\u30fb]/.test(c);
}

/* The style class of the nearest styled span, or null when the node lies in a link or control. */
function evrivoStyleAlias(node) {
	var alias = null;
	for (var n = node; n != null && n.nodeType != 9; n = n.parentNode) {
		if (n.nodeType != 1)
			continue;
		if (n.tagName.toLowerCase() == 'a' || n.tagName.toLowerCase() == 'img' || n.getAttribute('onclick') != null)
			return null;
		if (alias == null && /^S\d+$/.test(n.className))
			alias = n.className;
	}
	return alias;
}

function evrivoClearMark() {
	if (evrivoMark != null && evrivoMark.parentNode != null) {
		var parent = evrivoMark.parentNode;
		while (evrivoMark.firstChild)
			parent.insertBefore(evrivoMark.firstChild, evrivoMark);
		parent.removeChild(evrivoMark);
		parent.normalize();
	}
	evrivoMark = null;
}

function evrivoWordTap(event) {
	if (typeof Android == 'undefined' || !document.caretRangeFromPoint)
		return;
	var range = document.caretRangeFromPoint(event.clientX, event.clientY);
	if (range == null || range.startContainer.nodeType != 3)
		return;
	var node = range.startContainer;
	var alias = evrivoStyleAlias(node);
	if (alias == null)
		return;
	var text = node.data;
	var start = range.startOffset;
	var end = start;
	while (start > 0 && !evrivoIsSeparator(text.charAt(start - 1)))
		start--;
	while (end < text.length && !evrivoIsSeparator(text.charAt(end)))
		end++;
	if (start == end)
		return;
	var word = text.substring(start, end);

	evrivoClearMark();
	var wordRange = document.createRange();
	wordRange.setStart(node, start);
	wordRange.setEnd(node, end);
	evrivoMark = document.createElement('span');
	evrivoMark.style.backgroundColor = Android.color();
	evrivoMark.style.color = Android.background();
	wordRange.surroundContents(evrivoMark);

	Android.translate(word, alias);
}

document.addEventListener('click', evrivoWordTap, false);
