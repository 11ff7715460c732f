/*
 * Keeps the question and answer text views of one fact row, found once when the row is created, so
 * bindView only copies a Fact's two texts into them on each reuse.
 */
package com.torlaria.gymup.fact.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.fact.model.Fact;

public class FactHolder extends RecyclerView.ViewHolder {
    private final TextView mTvQuestion, mTvAnswer;

    public FactHolder( View itemView) {
        super(itemView);
        mTvQuestion = itemView.findViewById(R.id.elv_tv_question);
        mTvAnswer = itemView.findViewById(R.id.elv_tv_answer);
    }

    public void bindView(Fact fact) {
        mTvQuestion.setText(fact.question);
        mTvAnswer.setText(fact.answer);
    }
}
