/*
 * Broadcast action MainActivity listens for, plus an extra key.
 */
package com.lanriza.OneSpark.actions;

public class BroadcastConstants {

    public static final String VOTED_BROADCAST = "VotedBroadcast";
    public static final String VOTED_PL_CREATORNM = "VotedForCreatorNum";
}
