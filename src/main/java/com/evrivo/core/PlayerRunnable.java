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
   * Marks the player as finished, so it accepts the next sound.
   */
  public final void run()
  {
    Player.finishPlaying(player);
  }
}
