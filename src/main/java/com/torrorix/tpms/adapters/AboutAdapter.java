/*
 * Shows an About list with a header at position 0, text rows taken from items shifted down by one,
 * and a footer at position 4. Touching a row highlights it. Lifting the finger inside the row
 * reports the row's item index to cellSelectedListener. The header's logo gets an
 * OnMultiTouchListener with this adapter as its multiTouchListener. When onTouchCount receives 5,
 * the adapter either opens FactoryActivity directly or first asks for a code through a
 * NameInputDialog, whose answer comes back through didOutputText. updateItems must be called
 * before text rows bind, because onBindViewHolder reads items.
 */
package com.torrorix.tpms.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.FactoryActivity;
import com.torrorix.tpms.R;
import com.torrorix.tpms.customViews.dialogs.NameInputDialog;
import com.torrorix.tpms.customViews.viewHolders.HeaderFooterViewHolder;
import com.torrorix.tpms.interfaces.CellSelectedListener;
import com.torrorix.tpms.interfaces.TextOutputListener;
import com.torrorix.tpms.managers.SettingManager;
import com.torrorix.tpms.tools.CommonUtil;
import com.torrorix.tpms.tools.OnMultiTouchListener;

import java.util.List;

public class AboutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnTouchListener, OnMultiTouchListener.MultiTouchListener, TextOutputListener {

    private Context mContext;

    /**
     * View type codes returned by getItemViewType, which chooses them by position alone.
     */
    static final int VIEW_TYPE_HEADER = 0;

    static final int VIEW_TYPE_NORMLA = 1;

    static final int VIEW_TYPE_FOOTER = 2;

    private List<String> items;

    public AboutAdapter(Context context) {
        this.mContext = context;
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleTV;

        public ViewHolder(View itemView) {
            super(itemView);

            titleTV = itemView.findViewById(R.id.title_tv);
        }
    }

    /**
     * Returning true consumes the whole gesture, so this view still receives ACTION_UP. The bounds
     * check means a finger dragged off the row before lifting only restores the color. For
     * example, with width 300, lifting at x=310 selects nothing. The checks are strict, so lifting
     * exactly at x=0 also selects nothing.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            view.setBackgroundResource(R.color.cell_highlight_color);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            view.setBackgroundResource(R.color.black);
        }

        if (action == MotionEvent.ACTION_UP) {
            view.setBackgroundResource(R.color.black);
            float touchX = event.getX();
            float touchY = event.getY();

            int width = view.getWidth();
            int height = view.getHeight();
            if (touchX > 0 && touchX < width && touchY > 0 && touchY < height) {
                didSelectedWithCellView(view);
            }
        }

        return true;
    }

    /**
     * The tag is the Integer set in onBindViewHolder as position - 1, so the row at adapter
     * position 2 reports index 1.
     */
    private void didSelectedWithCellView(View cellView) {
        int index = (Integer) cellView.getTag();

        if (cellSelectedListener != null) {
            cellSelectedListener.didSelectedAtIndex(index);
        }
    }

    /**
     * Header and footer share HeaderFooterViewHolder but use different layouts. Text rows use
     * CommonListAdapter's holder with cell_common. The touch listener is attached once here, not
     * on every bind.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_about_header, parent, false);
            return new HeaderFooterViewHolder(view);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_about_footer, parent, false);
            return new HeaderFooterViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_common, parent, false);
            CommonListAdapter.ViewHolder holder = new CommonListAdapter.ViewHolder(view);
            holder.itemView.setOnTouchListener(this);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The version line is the app_version string followed directly by the version name. A new
        // OnMultiTouchListener is attached each time the header binds.
        if (position == 0) {
            HeaderFooterViewHolder holder1 = (HeaderFooterViewHolder)holder;
            TextView versionTV = holder1.itemView.findViewById(R.id.version_tv);
            String versionName = CommonUtil.getVersionName(mContext);
            versionTV.setText(mContext.getString(R.string.app_version) + versionName);

            ImageView logoView = holder1.itemView.findViewById(R.id.logo_view);
            OnMultiTouchListener listener = new OnMultiTouchListener();
            listener.multiTouchListener = this;
            logoView.setOnClickListener(listener);

        } else if (position != 4) {
            CommonListAdapter.ViewHolder holder1 = (CommonListAdapter.ViewHolder)holder;
            holder1.titleTV.setText(items.get(position - 1));
            holder1.itemView.setTag(position - 1);
        }
    }


    public CellSelectedListener cellSelectedListener;

    /**
     * With null items only the header is counted. Otherwise the count adds a header and a footer,
     * so 3 items give 5 positions: header 0, rows 1 to 3, footer 4.
     */
    @Override
    public int getItemCount() {
        if (this.items == null) {
            return 1;
        } else {
            return this.items.size() + 2;
        }
    }

    /**
     * Any touch count other than 5 is ignored. Once hasFactoryPsw is set on SettingManager's
     * singleton, the dialog is skipped and FactoryActivity opens at once.
     */
    @Override
    public void onTouchCount(int touchCount) {
        if (touchCount == 5) {
            if (!SettingManager.getInstance().hasFactoryPsw) {
                NameInputDialog inputDiaog = new NameInputDialog();
                inputDiaog.showDialog(mContext, "请输入密码", "");
                inputDiaog.textOutputListener = this;
                inputDiaog.setCanceledOnTouchOutside(false);
            } else {
                Intent intent = new Intent(mContext, FactoryActivity.class);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Input is compared with a fixed code. A match sets hasFactoryPsw so later five-count taps
     * skip the dialog, then opens FactoryActivity. Any other text shows a long toast instead.
     */
    @Override
    public void didOutputText(String outputText) {
        if (outputText.equals("66668888")) {
            SettingManager.getInstance().hasFactoryPsw = true;

            Intent intent = new Intent(mContext, FactoryActivity.class);
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, "密码不正确，请联系商家", Toast.LENGTH_LONG).show();
        }
    }

    //Call this when update items.
    public void updateItems(List<String> items) {
        // The list reference is kept as given, and notifyDataSetChanged rebinds every position,
        // header included.
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Header and footer sit at fixed positions 0 and 4, and every other position is a text row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else if (position == 4) {
            return VIEW_TYPE_FOOTER;
        } else {
            return VIEW_TYPE_NORMLA;
        }
    }
}
