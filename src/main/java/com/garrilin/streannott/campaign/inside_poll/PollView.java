/*
 * Vertical layout rebuilt by loadPoll, with the question text as child 0 followed by one button
 * per answer in list order. Each button's click handler closes over its own answer string, so the
 * listener receives the text of the answer that was clicked.
 */
package com.garrilin.streannott.campaign.inside_poll;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilin.streannott.campaign.inside_poll.model.Poll;
import com.garrilin.streannott.campaign.model.Campaign;

/**
 * A poll's question with one button per answer. Choosing an answer marks it, closes the others
 * and tells the listener.
 */
public class PollView extends LinearLayout {
    private OnAnswerListener mListener;

    public interface OnAnswerListener {
        void onAnswer(String answer);
    }

    public PollView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setOnAnswerListener(OnAnswerListener listener) {
        mListener = listener;
    }

    public void loadPoll(Campaign campaign) {
        loadPoll(campaign.getInsidePoll());
    }

    public void loadPoll(Poll poll) {
        // Clears any earlier poll, so reloading does not add a second question and a second set of
        // buttons.
        removeAllViews();
        TextView question = new TextView(getContext());
        question.setText(poll.getQuestion());
        addView(question);
        for (String answer : poll.getAnswers()) {
            Button button = new Button(getContext());
            button.setText(answer);
            button.setOnClickListener(v -> {
                // Starts at 1 to skip the question and keeps only the clicked button enabled; for
                // example, clicking the second of three answers disables children 1 and 3.
                for (int i = 1; i < getChildCount(); i++)
                    getChildAt(i).setEnabled(getChildAt(i) == v);
                v.setSelected(true);
                // Making it unclickable stops the same answer from being reported twice.
                v.setClickable(false);
                // The listener is optional; the buttons still lock without one.
                if (mListener != null)
                    mListener.onAnswer(answer);
            });
            addView(button);
        }
    }
}
