/*
 * Holds a token's order, group, text and closed flag; toString renders them as one line.
 */
package com.evrivo.translation.blocks;

public class TestTokenBlock extends BaseBlockAbstract {
	
	public int order;
    public String group;
    public String tokenText;
    public boolean closed;

    public TestTokenBlock() {
	}

    /**
     * Null strings print as "null", e.g. "order = 0, group = null,tokenText = null, closeFlag =
     * false".
     */
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("order = ").append(order).append(", group = ").append(group)
    	.append(",tokenText = ").append(tokenText)
    	.append(", closeFlag = ").append(closed);	
    	return sb.toString();
    }
}
