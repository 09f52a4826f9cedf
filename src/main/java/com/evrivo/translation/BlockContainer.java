/*
 * Keeps blocks in a doubly linked list through each block's next and previous fields. It tracks
 * the head, the tail and a running sum of block lengths.
 */
package com.evrivo.translation;

import com.evrivo.translation.blocks.BaseBlockAbstract;

public class BlockContainer {
  private BaseBlockAbstract head;
  private BaseBlockAbstract tail;
  private int length = 0;

  /**
   * A null block is ignored and returned unchanged.
   */
  public final BaseBlockAbstract append(BaseBlockAbstract block) {
    if (block != null) {
      if (this.head == null) {
        this.head = block;
      }
      if (this.tail != null) {
        this.tail.next = block;
      }
      block.previous = this.tail;
      this.tail = block;
      this.length += block.length;
    }
    return block;
  }

  public final void clear() {
    this.head = null;
    this.tail = null;
  }

  public final BaseBlockAbstract getHead() {
    return this.head;
  }
}
