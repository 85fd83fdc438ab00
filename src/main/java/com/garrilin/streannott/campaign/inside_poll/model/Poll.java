/*
 * Serializable poll made of a question, its answers in display order and a weight; the constructor
 * sets all three and there are no setters.
 */
package com.garrilin.streannott.campaign.inside_poll.model;

import java.io.Serializable;
import java.util.List;

public class Poll implements Serializable {
    private String question;
    private List<String> answers;
    private int adLoadbalancingWeight;

    public Poll(String question, List<String> answers, int adLoadbalancingWeight) {
        this.question = question;
        // The list is stored as given rather than copied, so later changes made by the caller show
        // through.
        this.answers = answers;
        this.adLoadbalancingWeight = adLoadbalancingWeight;
    }

    public String getQuestion() {
        return question;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public int getAdLoadbalancingWeight() {
        return adLoadbalancingWeight;
    }
}
