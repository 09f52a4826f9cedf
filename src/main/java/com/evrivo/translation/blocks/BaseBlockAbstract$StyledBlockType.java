package com.evrivo.translation.blocks;

/**
 * Kind of a styled block; stored in each block's type field and compared by identity in
 * isSameStyle.
 */
public enum BaseBlockAbstract$StyledBlockType {
    BlockTypeText,
    BlockTypePhonetic,
    EBlockTypeLink,
    EBlockTypeImage,
    EBlockTypeSound,
    EBlockTypeTable,
    EBlockTypeTableRow,
    EBlockTypeTableColumn,
    EBlockTypeParagraph,
    EBlockTypeLabel,    
    EBlockTypeHide,
    EBlockTypeHideControl,
    EBlockTypeInvisibleSeparator,

    //Test
    EBlockTypeTest,
    EBlockTypeTestInput,
    EBlockTypeTestToken,

    EBlockPopupImage,
    EBlockUrl,

    EUiElement,
    EBlockPopupArticle,
};
