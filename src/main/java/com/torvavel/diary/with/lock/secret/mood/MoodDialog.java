/*
 * A dialog that shows a vertical RecyclerView backed by MoodAdapter and scrolls to a preset
 * position. Everything is built in onCreateView, which calls loadMoodResources each time before
 * the adapter is created. setPosition must be called before the view is created, because the
 * position is read only there.
 */
package com.torvavel.diary.with.lock.secret.mood;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.adapter.MoodAdapter;
import com.torvavel.diary.with.lock.secret.callback.Marker;

public class MoodDialog extends DialogFragment {

    RecyclerView recyclerView;
    MoodAdapter adapter;
    Marker moodListener;
    /**
     * Defaults to 0, so without setPosition the list scrolls to its first item.
     */
    int position;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.row_mood, container, false);
        getDialog().setTitle("DialogFragment Tutorial");

        com.torvavel.diary.with.lock.secret.util.AppUtils.loadMoodResources(getActivity(),2);

        recyclerView = view.findViewById(R.id.rv_mood);
        adapter = new MoodAdapter(getActivity());
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // The scroll is requested after the layout manager and adapter are attached, so the
        // RecyclerView has items to scroll to.
        recyclerView.smoothScrollToPosition(position);

        return view;
    }

    public void setMoodListener(Marker moodListener) {
        this.moodListener = moodListener;

    }

    /**
     * A change after onCreateView has run has no effect on the list already shown.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
