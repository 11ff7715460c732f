/*
 * Shows one body-measurement row: the date, the value, an optional parameter name, an optional
 * comment, and a line comparing the value with the previous measurement in size and days. Click
 * and long click report only the adapter position, leaving the caller to look up the item.
 * bindView resets every optional view before deciding to show it, since recycled holders still
 * carry the previous row's state.
 */
package com.torlaria.gymup.bparam.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.bparam.model.BParam;
import com.torlaria.gymup.common.ui.base.activity.My3Activity;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;

public class BParamHolder extends RecyclerView.ViewHolder {
    private final View mViewRoot;
    private final TextView mTvDate; // общая информация
    private final TextView mTvParameter;
    private final TextView mTvSize;
    private final TextView mTvSizeDiff;
    private final TextView mTvComment;
    private final My3Activity mAct;

    public BParamHolder(View view, BParamListener bParamListener) {
        super(view);
        // The inflating context must be a My3Activity; its primary text colour is used for the
        // unchanged-diff case.
        mAct = (My3Activity) view.getContext();
        mViewRoot = view;
        mTvDate = view.findViewById(R.id.tv_title);
        mTvParameter = view.findViewById(R.id.tv_parameter);
        mTvSize = view.findViewById(R.id.tv_size);
        mTvSizeDiff = view.findViewById(R.id.tv_diff);
        mTvComment = view.findViewById(R.id.tv_comment);
        // Without a listener the row gets no click handlers at all.
        if (bParamListener != null) {
            view.setOnClickListener(v -> bParamListener.OnBParamClick(getAdapterPosition()));
            view.setOnLongClickListener(v -> {
                // Returning true consumes the long press, so no ordinary click follows it.
                bParamListener.OnBParamLongClick(getAdapterPosition());
                return true;
            });
        }
    }

    public void bindView(BParam bParam) {
        // Selected rows get a half-transparent grey background; others are set back to
        // transparent, so a recycled row loses an earlier highlight.
        mViewRoot.setBackgroundColor(bParam.isSelected() ? Color.parseColor("#7F7F7F7F") : Color.TRANSPARENT);
        mTvSize.setText(MyLib.getWLN(bParam.size));
        mTvDate.setText(DateUtils.getMyDate1(mAct, bParam.fixDateTime));

        // Если измерение привязано к  параметру
        mTvParameter.setVisibility(View.GONE);
        // -1 marks a measurement with no parameter attached.
        if (bParam.thBParamId != -1) {
            mTvParameter.setVisibility(View.VISIBLE);
            mTvParameter.setText(bParam.getThBParam().name);
        }

        // Если это не первое измерение, то показываем дополнительную информацию (размер изменения)
        mTvSizeDiff.setVisibility(View.GONE);
        // prevSize -1 marks the first measurement, which has nothing to compare against.
        if (bParam.prevSize != -1) {
            mTvSizeDiff.setVisibility(View.VISIBLE);
            float diffMili = bParam.fixDateTime - bParam.prevFixDateTime;
            // Milliseconds are divided by 86,400,000 and truncated on display: a gap of 3 days 5
            // hours gives 3.21 and is shown as 3.
            float diffDays = diffMili / (1000 * 60 * 60 * 24);
            float delta = bParam.size - bParam.prevSize;
            String diffMsg = "";
            // Example: 82 after 80.5 gives delta 1.5, shown as "+" plus the formatted 1.5 in
            // green. A fall gets no added sign and is red, and equal values show "=" in the
            // primary text colour.
            if (delta > 0) {
                diffMsg = "+" + MyLib.getWLN(delta);
                mTvSizeDiff.setTextColor(ContextCompat.getColor(mAct, R.color.green));
            }
            if (delta == 0) {
                diffMsg = "=";
                mTvSizeDiff.setTextColor(mAct.textColorPrimaryColor);
            }
            if (delta < 0) {
                diffMsg = MyLib.getWLN(delta);
                mTvSizeDiff.setTextColor(ContextCompat.getColor(mAct, R.color.red));
            }
            mTvSizeDiff.setText(String.format(mAct.getString(R.string.bParam_diff_msg), diffMsg, String.valueOf((int) diffDays)));
        }

        mTvComment.setVisibility(View.GONE);
        // A null comment hides the line.
        if (bParam.comment != null) {
            mTvComment.setVisibility(View.VISIBLE);
            mTvComment.setText(bParam.comment);
        }
    }

    public interface BParamListener {
        void OnBParamClick(int position);

        void OnBParamLongClick(int position);
    }
}
