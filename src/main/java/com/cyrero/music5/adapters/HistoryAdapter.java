/*
 * Backs a list of past search strings, one row per string, each row with a text view and a delete
 * icon. Rows are inflated from history_search_item and reused through a HistoryHolder stored in
 * the view tag. Taps on the text or the icon go to the DeleteSearch listener with the row
 * position. The whole list is replaced through updateData, which also refreshes the view.
 */
package com.cyrero.music5.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.music5.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter{
    private List<String> mData = new ArrayList<String>();
    private Context mContext;
    private DeleteSearch deleteListener;

    public HistoryAdapter(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * Must be called before any row is tapped, because both click handlers call the listener
     * without a null check.
     */
    public void setOnClickLinsiner(DeleteSearch deleteListener){
        this.deleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes when entries before it are
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HistoryHolder holder ;
        // Views are inflated and looked up only for a new row; a recycled row reuses the holder
        // kept in its tag.
        if (convertView == null) {

            holder = new HistoryHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.history_search_item, parent, false);
            holder.history = (TextView) convertView.findViewById(R.id.history_view);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete_history);

            convertView.setTag(holder);

        } else {
            holder = (HistoryHolder) convertView.getTag();
        }

        // Listeners are bound on every call so recycled rows report their current position
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDelete(position);
            }
        });

        holder.history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onSearch(position);
            }
        });

        holder.history.setText(mData.get(position));

        return convertView;
    }

    /**
     * Copies the given entries into the adapter's own list, replacing all old ones, then tells the
     * list view to redraw.
     */
    public void updateData(List<String> list){
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list; changes made through it are not shown until
     * notifyDataSetChanged is called.
     */
    public List<String> getData(){
        return mData;
    }

    static final class HistoryHolder {
        TextView history;
        ImageView delete;
    }

    public interface DeleteSearch {
        void onDelete(int position);
        void onSearch(int position);
    }
}
