/*
 * Fills one fact row: the question text goes into one TextView and the answer into the other.
 */
package com.torlaria.gymup.presentation.handbooks.fact;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.handbooks.fact.Fact;

/** Holder for {@link FactsAdapter} */
public class FactHolder extends RecyclerView.ViewHolder {
    @NonNull
    private final TextView mTvQuestion;
    @NonNull
    private final TextView mTvAnswer;

    public FactHolder(@NonNull View itemView) {
        super(itemView);
        mTvQuestion = itemView.findViewById(R.id.elv_tv_question);
        mTvAnswer = itemView.findViewById(R.id.elv_tv_answer);

    }

    /**
     * The text views are looked up once in the constructor, so binding only swaps their text.
     */
    public void bindView(@NonNull Fact fact) {
        mTvQuestion.setText(fact.question);
        mTvAnswer.setText(fact.answer);
    }
}
