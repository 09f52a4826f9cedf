package com.evrivo.core;

final class PlayerRunnable
  implements Runnable
{
  final Player player;

  PlayerRunnable(Player player)
  {
    this.player = player;
  }

  /**
   * Delegates to Player's static access$200 on the given player.
   */
  public final void run()
  {
    Player.access$200(player);
  }
}
