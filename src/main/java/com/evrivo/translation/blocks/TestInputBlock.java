/*
 * Holds input settings with an optional answer list, and toString renders them all as one readable
 * line.
 */
package com.evrivo.translation.blocks;

public class TestInputBlock extends BaseBlockAbstract {

    public int inputType;
    public String group;
    public String[] answers;
    public String initValue;
    public boolean closed;

    public TestInputBlock() {
	}

    /**
     * A null answers array is reported as length 0 and adds no entries. For example, inputType 1,
     * group "g" and answers {"a"} give "inputType = 1, group = g,answerList.len = 1, initValue =
     * null, closeFlag = false ,str = a".
     */
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("inputType = ").append(inputType).append(", group = ").append(group)
    	.append(",answerList.len = ").append((answers != null) ? answers.length  : 0)
    	.append(", initValue = ").append(initValue)
    	.append(", closeFlag = ").append(closed);
    	if (answers != null ) {
    		for (String str : answers) {
    			sb.append(" ,str = ").append(str);
    		}
    	}    	
    	return sb.toString();
    }
}
