/*
 * Reads one word list's header from the native engine on demand, using the owning engine's
 * instance id and the list index fixed at construction. Nothing is cached, so every getter makes a
 * fresh native call.
 */
package com.evrivo.wrappers.engine;

    final class JNIListInfo extends ListInfo
    {

        // list header field 11: variant count
        @Override
        public final int getVariantCount()
        {
            return engine.nativeEngine.getListHeaderInt(engine.getHandle(), index, 11);
        }

        // list header field 12: word list type
        @Override
        public final JNIEngine.eWordListType getType()
        {
        	return JNIEngine.eWordListType.fromCode(engine.nativeEngine.getListHeaderInt(engine.getHandle(), index, 12));
        }

        @Override
        public final String getWord(int i)
        {
        	// Unlike the other getters, this header lookup passes only the list index and the
        	// position, with no instance id.
        	return engine.nativeEngine.getListHeader(index, i);
        }

        // list header field 10: word count
        @Override
        public final int getWordCount()
        {
        	return engine.nativeEngine.getListHeaderInt(engine.getHandle(), index, 10);
        }

        @Override
        public final boolean isFullTextSearch()
        {
        	return engine.nativeEngine.isFullTextSearchList(engine.getHandle(), index);
        }

        /**
         * Package access to the engine's native field lets this view call the native object
         * directly.
         */
        final JNIEngine engine;
        final int index;

        JNIListInfo(JNIEngine engine, int index)
        {
            super();
            this.engine = engine;
            this.index = index;
        }
    }
