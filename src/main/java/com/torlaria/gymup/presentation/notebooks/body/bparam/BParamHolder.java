/*
 * Displays one stored body measurement as a list row: its date, value, optional parameter name and
 * optional comment. When an earlier value exists, it also shows the change from that value and the
 * whole days between the two readings. Clicks are reported upward as adapter positions, not as
 * BParam objects.
 */
package com.torlaria.gymup.presentation.notebooks.body.bparam;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParam;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

public class BParamHolder extends RecyclerView.ViewHolder {

    private final View mViewRoot;
    private final TextView
            mTvDate,
            mTvSize,
            mTvSizeDiff,
            mTvParameter,
            mTvComment;
    private final My3Activity mAct;

    /**
     * With a null listener the row gets no click handlers at all. Callbacks receive
     * getAdapterPosition(), so the listener must look the item up itself.
     */
    public BParamHolder(View viewRoot, BParamListener listener) {
        super(viewRoot);
        this.mAct = ((My3Activity) viewRoot.getContext());
        this.mViewRoot = viewRoot;
        mTvDate = viewRoot.findViewById(R.id.tv_title);
        mTvParameter = viewRoot.findViewById(R.id.tv_parameter);
        mTvSize = viewRoot.findViewById(R.id.tv_size);
        this.mTvSizeDiff = viewRoot.findViewById(R.id.tv_diff);
        this.mTvComment = viewRoot.findViewById(R.id.tv_comment);

        if (listener != null) {
            viewRoot.setOnClickListener(view -> listener.OnBParamClick(getAdapterPosition()));
            viewRoot.setOnLongClickListener(view -> {
                listener.OnBParamLongClick(getAdapterPosition());
                return true;
            });
        }
    }

    public void bindView(BParam bParam) {
        // Holders are reused for other rows, so the background and every visibility below are
        // reset on each bind instead of only being set when needed.
        mViewRoot.setBackgroundColor(bParam.isSelected() ? Color.parseColor("#7F7F7F7F") : Color.TRANSPARENT);
        mTvSize.setText(MyLib.getWLN(bParam.size));
        mTvDate.setText(DateUtils.getMyDate1(mAct, bParam.fixDateTime));
        mTvParameter.setVisibility(View.GONE);
        // A thBParamId of -1 leaves the parameter name hidden. Otherwise the name is read through
        // getThBParam().
        if (bParam.thBParamId != -1) {
            mTvParameter.setVisibility(View.VISIBLE);
            mTvParameter.setText(bParam.getThBParam().name);
        }

        // show diff
        mTvSizeDiff.setVisibility(View.GONE);
        // A prevSize of -1 keeps the difference line hidden.
        if (bParam.prevSize != -1) {
            mTvSizeDiff.setVisibility(View.VISIBLE);
            // milliseconds in a day
            float days = (float)(bParam.fixDateTime - bParam.prevFixDateTime) / 8.64E07F;
            // Worked example: size 80.5 with prevSize 81.0 gives -0.5, shown in red with the sign
            // produced by getWLN. A rise of +0.5 gets an explicit "+" and green. No change shows
            // "=" in the primary text colour.
            float diff = bParam.size - bParam.prevSize;
            String str = "";
            if (diff > 0) {
                str = "+" + MyLib.getWLN(diff);
                mTvSizeDiff.setTextColor(ContextCompat.getColor(mAct, R.color.green));
            }
            if (diff == 0.0f) {
                str = "=";
                mTvSizeDiff.setTextColor(mAct.color_textColorPrimary);
            }
            if (diff < 0) {
                str = MyLib.getWLN(diff);
                mTvSizeDiff.setTextColor(ContextCompat.getColor(mAct, R.color.red));
            }
            // The string resource takes two arguments: the signed change text and the whole-day
            // count.
            mTvSizeDiff.setText(String.format(mAct.getString(R.string.bParam_diff_msg), str, String.valueOf((int) days)));
        }

        // Only a null comment hides the line; an empty string still makes it visible.
        mTvComment.setVisibility(View.GONE);
        if (bParam.comment != null) {
            mTvComment.setVisibility(View.VISIBLE);
            mTvComment.setText(bParam.comment);
        }
    }

    public interface BParamListener {
        public void OnBParamClick(int position);

        public void OnBParamLongClick(int position);
    }
}
