/*
 * Wraps a PollView in a fragment. The poll travels as a serializable argument, so it is restored
 * together with the fragment, and an answer is reported to the parent fragment's PollListener.
 */
package com.garrilin.streannott.campaign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.garrilin.streannott.campaign.inside_poll.PollView;
import com.garrilin.streannott.campaign.inside_poll.model.Poll;

/**
 * Shows one poll; an answer completes it for the parent fragment.
 */
public class PollFragment extends Fragment {
    private static final String ARG_POLL = "poll";

    public interface PollListener {
        void pollCompleted();
    }

    /**
     * Use this factory so that the poll is in the arguments that onCreateView reads.
     */
    public static PollFragment newInstance(Poll poll) {
        PollFragment fragment = new PollFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_POLL, poll);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PollView pollView = new PollView(getContext());
        pollView.loadPoll((Poll) requireArguments().getSerializable(ARG_POLL));
        // The parent fragment must implement PollListener, or the first answer throws
        // ClassCastException, and with no parent fragment it throws NullPointerException; the
        // chosen answer itself is not passed on.
        pollView.setOnAnswerListener(answer -> ((PollListener) getParentFragment()).pollCompleted());
        return pollView;
    }
}
