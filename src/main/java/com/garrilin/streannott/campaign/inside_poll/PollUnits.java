/*
 * Builds a hard-coded Poll with three answers and a weight of 1; each call returns a new instance.
 */
package com.garrilin.streannott.campaign.inside_poll;

import com.garrilin.streannott.campaign.inside_poll.model.Poll;

import java.util.Arrays;

/**
 * A fixed sample poll.
 */
public class PollUnits {
    public static Poll getPoll() {
        return new Poll("Which station do you listen to most?", Arrays.asList("Radio Uno", "Jazz FM", "News Talk"), 1);
    }
}
