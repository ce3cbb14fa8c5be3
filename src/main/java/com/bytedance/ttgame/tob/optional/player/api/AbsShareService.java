/*
 * The host subclasses this and passes it to IPlayerService.setShareAbility.
 */
package com.bytedance.ttgame.tob.optional.player.api;

/**
 * A share the host hands to the player; the player's share icon calls it with the video file.
 */
public abstract class AbsShareService {

    public abstract void share(String videoPath);
}
