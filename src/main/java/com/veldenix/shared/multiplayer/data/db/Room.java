/*
 * Room record in which every field except playerOpponentDisplayName carries RequiredForShow, an
 * annotation kept at runtime so reflection can read it.
 */
package com.veldenix.shared.multiplayer.data.db;

import com.veldenix.shared.multiplayer.data.RequiredForShow;
import com.veldenix.shared.multiplayer.data.Seed;
import com.veldenix.shared.multiplayer.data.Status;

public class Room {
    @RequiredForShow
    public Status status;
    public String playerOpponentDisplayName;
    @RequiredForShow
    public String playerCreatorDisplayName;
    @RequiredForShow
    public Seed playerCreatorSeed;
    @RequiredForShow
    public Long timestampCreated;
    @RequiredForShow
    public int totalRounds;
    @RequiredForShow
    public int turnTimeout;
    @RequiredForShow
    public String serverKey;
}
